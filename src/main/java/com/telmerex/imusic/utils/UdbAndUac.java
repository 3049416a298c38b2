/*
 * Completes a web login in two steps. uacGetTicket pulls the ticket out of the address the login
 * page lands on. uploadUserInfo then sends that ticket with the mobile number and token to the
 * server, whose answer becomes the current user.
 */
package com.telmerex.imusic.utils;

import android.content.Context;
import android.net.Uri;

import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdUploadUserInfo;

/**
 * 电信统一认证（UAC）与天翼帐号（UDB）的网页登录：取回登录页返回的票据，交给服务器换取用户信息
 */
public final class UdbAndUac {
    /**
     * 认证方式：1 统一认证，2 天翼帐号
     */
    public static int authType = 1;

    /**
     * 登录成功页地址中的 ticket 参数，没有时为 ""
     */
    public static String uacGetTicket(String url) {
        // A missing parameter gives "" instead of null; for example, "...?ticket=abc" gives "abc".
        String ticket = Uri.parse(url).getQueryParameter("ticket");
        return ticket == null ? "" : ticket;
    }

    /**
     * 以票据登录：服务器校验票据并返回用户信息，保存为当前登录用户
     */
    public static void uploadUserInfo(final Context context, int userType, String ticket,
                                      String mobile, String accessToken) {
        CmdUploadUserInfo cmd = new CmdUploadUserInfo();
        cmd.request.userType = userType;
        cmd.request.ticket = ticket;
        cmd.request.mobile = mobile;
        cmd.request.accessToken = accessToken;
        // The request runs through the network manager. On success the handler replaces the stored
        // user info and shows a confirmation toast.
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object result) {
                CmdUploadUserInfo upload = (CmdUploadUserInfo) result;
                UserInfoManager.getInstance().setUserInfo(upload.response.userInfo);
                AppUtils.showToastOK(context, "成功登录!");
            }

            @Override
            protected void networkError(Object cmd, String code, String info) {
                // The base class handles the error first; the toast falls back to a fixed message
                // when the server sends no text.
                super.networkError(cmd, code, info);
                AppUtils.showToastWarn(context, info == null ? "登录失败" : info);
            }
        });
    }

    private UdbAndUac() {
    }
}
