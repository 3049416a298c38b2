/*
 * Keeps the user's favourite and recently played radio stations in a local table through
 * DefaultDAO, starts radio playback, and reports the device's IP address. A favourite and a recent
 * play of the same station are separate rows: favourite rows carry isRecent 0, and recent rows are
 * matched with isFav 0. Both are built from an SDK Radio by toRadioInfo, with saveDate set to the
 * current time. After a successful write, MyRadioView's handler is told to redraw. playFm ties
 * playback to storage: it hands the mini player to FM, starts the stream, records the station as
 * recent and keeps the station list in a static field.
 */
package com.telmerex.iting.musiclib.radio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.controller.MiniPlayerManager;
import com.telmerex.imusic.model.RadioInfo;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class RadioManager {

    /**
     * Used as the Message.what codes that getMyRadioList posts, so the receiving handler can tell
     * favourites (0) from recents (1).
     */
    protected static final int RADIO_MY_FAV = 0;
    protected static final int RADIO_MY_RECENTLY = 1;
    public Context context;
    private static RadioManager instance;
    /**
     * Static, so the current play list survives when getInstance replaces the instance for a new
     * Context.
     */
    private static List<Radio> playRadioList;

    public static RadioManager getInstance(Context context) {
        // One shared instance per Context: passing a different Context object builds a fresh
        // manager, while passing the same one returns the existing manager.
        if (instance == null || instance.context != context) {
            instance = new RadioManager();
            instance.context = context;
        }
        return instance;
    }

    public void setPlayRadioList(List<Radio> playlist) {
        playRadioList = playlist;
    }

    public List<Radio> getPlayRadioList() {
        return playRadioList;
    }

    /**
     * Runs the database query off the calling thread and posts the resulting list to the handler
     * as msg.obj. If the handler is null, the query still runs but its result is dropped.
     */
    public void getMyRadioList(final boolean isFav,final Handler handler) {
        new Thread() {

            @Override
            public void run() {
                List<RadioInfo> infos = getMyRadioFavList(isFav);
                if (handler!=null) {
                    if (isFav)handler.obtainMessage(RadioManager.RADIO_MY_FAV,infos).sendToTarget();
                    else handler.obtainMessage(RadioManager.RADIO_MY_RECENTLY, infos).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Favourites are rows with isFav 1 and isRecent 0, and recents are rows with isRecent 1 and
     * isFav 0. Both lists come back newest first by saveDate.
     */
    public List<RadioInfo> getMyRadioFavList( boolean isFav) {
        if (isFav) {
            return new DefaultDAO(context).queryToModel(RadioInfo.class, true, "isFav=? and isRecent=? "
                    , new String[]{"1","0"}, "saveDate desc");
        } else {
            return new DefaultDAO(context).queryToModel(RadioInfo.class, true, "isRecent=? and isFav=? "
                    , new String[]{"1","0"}, "saveDate desc");
        }

    }

    /**
     * True only when a row for this radioId is marked isFav 1 and isRecent 0, which is the shape
     * favOrCancel writes.
     */
    public boolean queryIsFav(long radioId) {
        List<RadioInfo> list = new DefaultDAO(context).queryToModel(RadioInfo.class, true, "radioId=? and isRecent=? and isFav=? "
                , new String[]{radioId + "", "0", "1"}, "id asc");
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public int favOrCancel(Radio radio) {
        // 0-操作失败，1-取消收藏成功，2-收藏成功
        int status = 1;
        RadioInfo radioInfo = toRadioInfo(radio);
        DefaultDAO dao = new DefaultDAO(context);
        // Any non-recent row for this station counts as an existing favourite, so the call toggles
        // it off. Otherwise the call adds the station.
        List<RadioInfo> list = dao.queryToModel(RadioInfo.class, true, "radioId=? and isRecent=? "
                , new String[]{radio.getDataId() + "", "0"}, "id asc");
        if (list != null && list.size() > 0) {
            // Only set on the local copy; the delete below is what actually removes the favourite.
            radioInfo.isFav = 0;
            // A non-negative result is taken as success, and that is the case in which the list
            // view is refreshed.
            long result = dao.delete(RadioInfo.class, "radioId=? and isRecent=? ",
                    new String[]{radio.getDataId() + "", "0"});
            if (result>=0){
                AppUtils.showToast(context, "取消收藏成功");
                refreshMyRadioView();
                status = 1;
            }else {
                AppUtils.showToast(context, "取消收藏失败");
                status = 0;
            }
        } else {
            radioInfo.isFav = 1;
            // Writes the listed columns for the favourite row selected by radioId with isRecent 0.
            // Because isRecent is not in the column list, a recent row for the same station is
            // left untouched.
            long result = dao.insertOrUpdate(radioInfo,
                    new String[]{"coverUrlLarge","coverUrlSmall","radioId","kind","radioDesc","radioName",
                            "rate24AacUrl","rate24TsUrl","rate64AacUrl","rate64TsUrl","saveDate","isFav"},
                    "radioId=?  and isRecent=? "
                    ,new String[]{radioInfo.radioId+"","0"});
            if (result>=0){
                AppUtils.showToast(context, "收藏成功");
                refreshMyRadioView();
                status = 2;
            }else {
                AppUtils.showToast(context, "收藏失败");
                status = 0;
            }
        }
        return status;
    }

    /**
     * Writes into the recent row selected by radioId with isFav 0, so replaying a station updates
     * its saveDate and moves it to the top of the recent list. It does not touch the station's
     * favourite row.
     */
    public void addToRecent(Radio radio) {

        RadioInfo radioInfo = toRadioInfo(radio);
        radioInfo.isRecent = 1;
        long result = new DefaultDAO(context).insertOrUpdate(radioInfo,
                new String[]{"coverUrlLarge","coverUrlSmall","radioId","kind","radioDesc","radioName",
                "rate24AacUrl","rate24TsUrl","rate64AacUrl","rate64TsUrl","saveDate","isRecent"},
                "radioId=?  and isFav=? "
                ,new String[]{radioInfo.radioId+"","0"});
        if (result >= 0) refreshMyRadioView();

    }

    /**
     * MyRadioView's static handler is only present while that view exists, so the null check lets
     * storage updates happen with no view on screen.
     */
    private void refreshMyRadioView() {
        if (MyRadioView.updateHandler!=null){
            MyRadioView.updateHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Copies the SDK station fields into a storable record. saveDate is stamped with the current
     * time, which orders both lists.
     */
    private RadioInfo toRadioInfo(Radio model) {
        RadioInfo radioInfo = new RadioInfo();
        radioInfo.coverUrlLarge = model.getCoverUrlLarge();
        radioInfo.coverUrlSmall = model.getCoverUrlSmall();
        radioInfo.radioId = model.getDataId();
        radioInfo.kind = model.getKind();
        radioInfo.radioDesc = model.getRadioDesc();
        radioInfo.radioName = model.getRadioName();
        radioInfo.rate24AacUrl = model.getRate24AacUrl();
        radioInfo.rate24TsUrl = model.getRate24TsUrl();
        radioInfo.rate64AacUrl = model.getRate64AacUrl();
        radioInfo.rate64TsUrl = model.getRate64TsUrl();
        radioInfo.playCount = model.getRadioPlayCount();
        radioInfo.saveDate = System.currentTimeMillis();
        return radioInfo;
    }

    /**
     * 获取ip地址
     */
    public String getNetworkIp(Context context) {
        // Returns null when there is no active network, and also when the network is neither wifi
        // nor mobile.
        String ip = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // If wifi is reported off, it is switched on before the DHCP address is read.
            if (!wm.isWifiEnabled()) {
                //第一次启动wifi关闭，打开wifi
                wm.setWifiEnabled(true);
            }
            wm.getConnectionInfo().getIpAddress();
            // The address is taken from the DHCP info as an int and turned into dotted form.
            ip = formatIpAddress(wm.getDhcpInfo().ipAddress);
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            ip = getLocalIpAddress();
        }
        return ip;
    }

    private String formatIpAddress(int ipAddress) {

        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

    /**
     * 获得手机的IP地址
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * Switches the mini player to FM mode and stops any local music, so only one source plays.
     */
    public void updateMiniView() {
        MiniPlayerManager.getInstance(context).initFmPlayerManager();
        MusicPlayManager.getInstance(context).stopPlayMusic(false);
    }

    /**
     * The mini player and music are switched over before the stream starts. The station is then
     * stored as recent, and radiolist becomes the shared play list. Any exception is printed and
     * swallowed, so a failed step can leave the later steps undone.
     */
    public void playFm(XmPlayerManager playerManager, Radio radio,List<Radio> radiolist) {
        try {
            updateMiniView();
            playerManager.playRadio(radio);
            AppUtils.setLastPlayer(context,122);
            RadioManager.getInstance(context).addToRecent(radio);
            RadioManager.getInstance(context).setPlayRadioList(radiolist);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
