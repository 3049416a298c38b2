/*
 * Builds share text from configurable templates, opens the share activity in one of several modes,
 * and relays share success to a listener. The getShareText overloads pick a template by the
 * model's musicType. They use the NetConfig value for a key, or the bundled string resource when
 * config has none, then fill in artist and song placeholders. The show methods differ mainly in
 * the mode number and extras they hand to APPShareActivity. sendMessage reports a finished share
 * through the static feedBackHandler, which a receiver must set beforehand or the report is
 * dropped.
 */
package com.telmerex.imusic.share;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetConfig;
import com.fenberen.xjiting.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.regex.Matcher;

public class ShareManager {

    /**
     * Shared static receiver for share results; when it is null, sendMessage returns without
     * sending anything.
     */
    public static Handler feedBackHandler;

    // 分享成功，向外发消息
    public static void sendMessage(String plantName) {
        if (feedBackHandler == null) {
            return;
        }
        // The receiver gets what 1 with the platform name under the "source" key; SinaWeiboV2
        // passes "Weibo" here after a successful post.
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("source", plantName);
        msg.setData(b);
        msg.what = 1;

        feedBackHandler.sendMessage(msg);
    }


    //公共部分的分享文本内容
    public static String getShareText(Context context, PlayModel playModel) {
        String shareText = "";

        Resources res = context.getResources();
        // The default template is used for any musicType other than 2 or 3. When playModel is null
        // it is returned with its placeholders left unfilled.
        shareText = NetConfig.getStringConfig("shareFullText", res.getString(R.string.share_text));
        if (playModel != null) {
            if (playModel.musicType == 2) {
                shareText = NetConfig.getStringConfig("shareClText", res.getString(R.string.share_crbt_text));
            } else if (playModel.musicType == 3) {
                shareText = NetConfig.getStringConfig("shareZlText", res.getString(R.string.share_ring_text));
            }

            // Null or empty names become a fixed fallback text, so every placeholder is replaced
            // with a non-empty value.
            String singerName = TextUtils.isEmpty(playModel.songerName) ? "未知" : playModel.songerName;
            String musicName = TextUtils.isEmpty(playModel.musicName) ? "未知" : playModel.musicName;
            // #artist# and #musicname# take the raw names, quoted so a $ or \ in a name is not
            // read as a group reference. #singer# and #song# take URL-encoded names for use inside
            // links; for example, a singer "A B" becomes "A+B".
            shareText = shareText.replaceAll("#artist#", Matcher.quoteReplacement(singerName))
                    .replaceAll("#musicname#", Matcher.quoteReplacement(musicName))
                    .replaceAll("#singer#", URLEncoder.encode(singerName))
                    .replaceAll("#song#", URLEncoder.encode(musicName));
        }
        return shareText;
    }


    /**
     * Works like the two-argument overload, except that musicType 2 reads the "shareRingBoxText"
     * template and the extra #colorRingId# placeholder is filled with colorRingId.
     */
    public static String getShareText(Context context, PlayModel playModel, String colorRingId) {
        String shareText = "";

        Resources res = context.getResources();
        shareText = NetConfig.getStringConfig("shareFullText", res.getString(R.string.share_text));
        if (playModel != null) {
            if (playModel.musicType == 2) {
                shareText = NetConfig.getStringConfig("shareRingBoxText", res.getString(R.string.share_ringbox_text));
            } else if (playModel.musicType == 3) {
                shareText = NetConfig.getStringConfig("shareZlText", res.getString(R.string.share_ring_text));
            }

            String singerName = TextUtils.isEmpty(playModel.songerName) ? "未知" : playModel.songerName;
            String musicName = TextUtils.isEmpty(playModel.musicName) ? "未知" : playModel.musicName;
            shareText = shareText.replaceAll("#artist#", Matcher.quoteReplacement(singerName))
                    .replaceAll("#musicname#", Matcher.quoteReplacement(musicName))
                    .replaceAll("#singer#", URLEncoder.encode(singerName))
                    .replaceAll("#song#", URLEncoder.encode(musicName))
                    .replaceAll("#colorRingId#", colorRingId);
        }

        return shareText;
    }

    /**
     * 显示应用分享
     */
    public static void showShareApp(Context context) {
    	// Mode 0 with item -1, type 0 and empty names is the app-share form, the same call
    	// showShareDialog falls back to.
    	APPShareActivity.show(context, 0, -1L, 0, "", "");
    }
    
    /**
     * 显示图片分享，图片文件不存在时提示
     */
    public static void showSharePicture(Context context, String context2, String musicName, String picPath){

    	// The local path is checked before anything opens; a null picPath makes the File
    	// constructor throw.
    	boolean exist = new File(picPath).exists();
    	
    	if (!exist) {
    		AppUtils.showToast(context,"图片文件不存在："+picPath);
    	}else{
    		// This show overload takes a second context string instead of a mode number and item
    		// id.
    		APPShareActivity.show(context, context2, musicName, picPath);
    	}
    }

	/**
	 * 显示分享对话框
	 * item 大于0时分享该资源，否则分享应用
	 */
    public static void showShareDialog(Context context, long item, int musicType, String musicName,
									   String artistName){
    	// Ids of zero or below fall back to sharing the app, and musicType and names are ignored
    	// in that case.
    	if(item > 0){
    		APPShareActivity.show(context, 1, item, musicType, musicName, artistName);
    	}else{
    		APPShareActivity.show(context, 0, -1L, 0, "", "");
    	}
    }

	/**
	 * @param context
     * @param albumId 专辑id
     * @param musicType 专辑类型
     * @param musicName 专辑名称
     * @param artistName 相关人名字
	 */
	public static void showShareAlbumDialog(Context context, long albumId, int musicType, String musicName,
											String artistName){
		// Mode 2 marks an album share; albumId goes in the same slot that showShareDialog uses for
		// an item id.
		APPShareActivity.show(context, 2, albumId, musicType, musicName, artistName);
	}

	/**
	 * 显示DIY分享对话框
	 */
	public static void showDIYShareDialog(Context context, String musicName,
											   String artistName, String picPath) {
		// Mode 4 with id 0 is the DIY share, passing the picture path along with the names.
		APPShareActivity.show(context, 4, 0L, musicName, artistName,
				picPath);
	}

	/**
	 * 显示分享对话框
	 */
	public static void showShareDialog(Context context, String musicName,
			String artistName, String picPath) {
		APPShareActivity.show(context, musicName, artistName, picPath);
	}

    public static void showShareWeb(Context context, String musicName,
                               String artistName, String webUrl, String picPath) {
        // All four values must be non-empty; if any one is missing, a toast is shown and no
        // activity starts.
        if(TextUtils.isEmpty(musicName)||TextUtils.isEmpty(artistName)||TextUtils.isEmpty(webUrl)||TextUtils.isEmpty(picPath)
        		){         
        	AppUtils.showToast(context, "当前网页不支持分享");
            return;
        }
        Intent intent = new Intent(context, APPShareActivity.class);
        // artistName is stored under the "musicName" key and musicName under "content"; the
        // activity reads these values by key.
        intent.putExtra("musicName", artistName);
        intent.putExtra("content", musicName);
        intent.putExtra("picPath", picPath);
        intent.putExtra("webUrl", webUrl);
        // Share type 5 is the web-page mode, set directly through extras rather than through an
        // APPShareActivity.show helper.
        intent.putExtra("shareType", 5);
        // NEW_TASK is required when context is not an Activity, such as an application context;
        // without it startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
