/*
 * Holds the current user in memory, backed by a JSON copy in preferences. getUserInfo(Context)
 * fills memory from that copy once. Every setUserInfo writes the copy and then calls each live
 * listener with the new user. isLogin, getVipType and getMemberType derive their answers from the
 * user in memory, and getUserInfo() without a context returns only what is in memory.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.text.TextUtils;

import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户。用户信息保存在配置 imusic/userInfo 中，下次启动时读回；每次设置都通知监听者。
 * 应用启动时以getUserInfo(Context)读入。
 */
public class UserInfoManager {
    private static final String PREFS_NAME = "imusic";
    private static final String KEY_USER_INFO = "userInfo";

    private static UserInfoManager instance;

    private Context context;
    private UserInfo userInfo;
    /**
     * Held weakly, so a registered screen can still be collected; cleared entries are skipped.
     */
    private List<WeakReference<OnUserInfoChangeListener>> changeListeners = new ArrayList<WeakReference<OnUserInfoChangeListener>>();

    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 第一次调用时从配置读入保存的用户
     */
    public UserInfo getUserInfo(Context context) {
        // The context field doubles as the loaded flag: after the first call the preferences are
        // not read again. A JSON parse failure leaves userInfo null.
        if (this.context == null) {
            this.context = context.getApplicationContext();
            String json = SharedPreferencesUtil.getStringConfig(this.context, PREFS_NAME, KEY_USER_INFO, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    UserInfo saved = new UserInfo();
                    saved.fromJSON(new JSONObject(json));
                    userInfo = saved;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return userInfo;
    }

    /**
     * 保存用户并通知监听者；以当前用户再设置一次可刷新显示（如会员状态改变后）
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        SharedPreferencesUtil.setConfig(context, PREFS_NAME, KEY_USER_INFO,
                userInfo == null ? null : userInfo.toJSON(null).toString());
        synchronized (changeListeners) {
            // Iterates over a copy, so a listener may add or remove listeners during change. The
            // lock is reentrant, so such calls from the same thread do not block.
            for (WeakReference<OnUserInfoChangeListener> changeListener : new ArrayList<WeakReference<OnUserInfoChangeListener>>(changeListeners)) {
                OnUserInfoChangeListener listener = changeListener.get();
                if (listener != null) {
                    listener.change(userInfo);
                }
            }
        }
    }

    /**
     * 已登录账号：登录账号id大于0
     */
    public boolean isLogin() {
        // loginAccountId is boxed, hence the null check. For example, null or 0 gives false, and
        // 12345 gives true.
        return userInfo != null && userInfo.loginAccountId != null && userInfo.loginAccountId > 0;
    }

    /**
     * 1 为爱听VIP，2 为非VIP，-1 为没有用户（不显示VIP信息）
     */
    public int getVipType() {
        if (userInfo == null) {
            return -1;
        }
        // The VIP flag comes from NetConfig, where parserCmdUserAuthorize writes server configs,
        // not from the user. For example, itingVip 1 gives 1, and a missing value or any other
        // value gives 2.
        return NetConfig.getIntConfig("itingVip", 0) == 1 ? 1 : 2;
    }

    /**
     * 会员类型：0 非会员，1 高级会员，2 钻石会员
     */
    public int getMemberType() {
        // A missing user and a null member both give 0.
        if (userInfo == null || userInfo.member == null) {
            return 0;
        }
        return userInfo.member;
    }

    /**
     * 监听者以弱引用保存，同一个只登记一次
     */
    public void setOnUserInfoChangeListener(OnUserInfoChangeListener listener) {
        synchronized (changeListeners) {
            for (WeakReference<OnUserInfoChangeListener> changeListener : changeListeners) {
                if (changeListener.get() == listener) {
                    return;
                }
            }
            changeListeners.add(new WeakReference<OnUserInfoChangeListener>(listener));
        }
    }

    public void removeUserInfoChangeListener(OnUserInfoChangeListener listener) {
        synchronized (changeListeners) {
            for (WeakReference<OnUserInfoChangeListener> changeListener : changeListeners) {
                if (changeListener.get() == listener) {
                    // Only the first match is removed; break ends the loop right after, so the
                    // iterator is not used on the changed list.
                    changeListeners.remove(changeListener);
                    break;
                }
            }
        }
    }

    public interface OnUserInfoChangeListener {
        void change(UserInfo userInfo);
    }
}
