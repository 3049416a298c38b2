/*
 * Clears locally stored online-resource rows and then reloads favorites and the user's playlists
 * from the server on a background thread, chosen by a list of integer sync types. Callers get the
 * lazily created shared instance through getInstance, which stores the types, and then call
 * syncExecute; cleanOnlineResource and the sync loop both read that same stored array. Each sync
 * sends a request for the home root path. In its network callback it writes the returned list to
 * the local store and saves the returned parent path in the "imusic" preferences, under a key read
 * from string resources.
 */
package com.telmerex.imusic.controller.homeview;

import android.content.Context;
import android.util.Log;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.ImusicApplication;
import com.telmerex.imusic.model.OnlineResource;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetFavoriteList;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.playlist.CmdGetMyPlaylistList;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从服务器同步首页的收藏和歌单数据
 */
public class HomeCommontService {
	public static final Byte lock = (byte) 0;
	private int[] syncTypes;
	
	private static HomeCommontService instance;
	/**
	 * The types are overwritten on every call, not only on the first. A later call changes what an
	 * already started sync thread reads. Calling with no arguments stores an empty array, so a
	 * following syncExecute deletes and requests nothing.
	 */
	public static HomeCommontService getInstance(int... syncTypes){
		if(instance==null){
			instance = new HomeCommontService();
		}
		instance.syncTypes = syncTypes;
		return instance;
	}
	
	private String playlistParentPathKey;
	private String favoriteParentPathKey;
	/**
	 * Both preference keys are read once, through the application instance, which must already
	 * exist when the first getInstance call happens.
	 */
	private HomeCommontService(){
		Context context = ImusicApplication.getInstence();
		playlistParentPathKey = context.getResources().getString(R.string.home_playlist_parentpath_key);
		favoriteParentPathKey = context.getResources().getString(R.string.home_favorite_parentpath_key);
	}
	
	/**
	 * Work runs on a new thread, and nothing is deleted or requested without connectivity. Rows
	 * are deleted before any request is built. Type 0 syncs everything, 1 favorites, 2 nothing
	 * (syncNone is empty) and 3 my playlists; other values are ignored. Duplicate types repeat
	 * their requests.
	 */
	public void syncExecute(){
		new Thread(){
			public void run(){
				boolean isNetworkConnectivity = NetworkUtil.isNetworkConnectivity(ImusicApplication.getInstence());
				if(isNetworkConnectivity){
					cleanOnlineResource();
					for(int type : syncTypes){
						if(type == 0){//全部同步
							syncFavorites();
							syncNone();
							syncMyPlaylists();
						}else if(type == 1){
							syncFavorites();
						}else if(type == 2){
							syncNone();
						}else if(type == 3){//同步我的歌单
							syncMyPlaylists();
						}
					}
				}
				
			}
		}.start();
	}
	
	private void syncMyPlaylists(){
		ImusicApplication application = ImusicApplication.getInstence();
		final CmdGetMyPlaylistList cmd = new CmdGetMyPlaylistList();
		UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
		// An absent user, or an account id of zero or less, is sent as 0, the not-logged-in case.
		if(userInfo != null && userInfo.loginAccountId>0){
			cmd.request.loginAccountId = userInfo.loginAccountId;
		}else{
			cmd.request.loginAccountId = 0;//没登录
		}
		cmd.request.pageNum = 0;
		cmd.request.maxRows = 0;
		cmd.request.parentPath = AppUtils.homeRootPath;//根目录

		
		if(application!=null){
			NetworkManager.getInstance().connector(application,
					cmd, new QuietHandler(application) {
						@Override
						protected void networkError(Object message, String resCode,
								String resInfo) {
							// 处理请求出错的详细信息
							android.util.Log.e("NetworkHandler","networkError>> cmdObj:" +message
									+ " resCode:" +resCode+" resInfo:" +resInfo);
						}

						@Override
						protected void networkEnd(Object message) {
							// 网络请求结束后的处理
							try {
								// The raw response list is copied into a List<ResBase> for the
								// store. A null list skips the store write, but the parent path is
								// still saved. Any exception is caught and printed so it does not
								// leave the callback.
								List list = cmd.response.playlist;
								if (list != null) {
									List<ResBase> array = new ArrayList<ResBase>(list);
									PlayListManager playListManager = PlayListManager.getInstacne(context);
									playListManager.addData2DB(array);//同步我的歌单
								}
								String string = cmd.response.parentPath;
								SharedPreferencesUtil.setConfig(context, "imusic", playlistParentPathKey, string);
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	private void syncNone(){
	}
	
	/**
	 * 同步收藏内容
	 */
	private void syncFavorites() {
		ImusicApplication application = ImusicApplication.getInstence();
		final CmdGetFavoriteList cmd = new CmdGetFavoriteList();
		cmd.request.resType = 0;
		cmd.request.pageNum = 0;
		cmd.request.maxRows = 0;
		cmd.request.parentPath = AppUtils.homeRootPath;

		// Unlike syncMyPlaylists, this request is sent without first checking that the application
		// instance is non-null.
		NetworkManager.getInstance().connector(application, cmd,
				new QuietHandler(application) {

					@Override
					protected void networkError(Object message, String resCode,
							String resInfo) {
						// 处理请求出错的详细信息
						android.util.Log.e("NetworkHandler","networkError>> cmdObj:" +message
								+ " resCode:" +resCode+" resInfo:" +resInfo);
					}

					@Override
					protected void networkEnd(Object message) {
						// 网络请求结束后的处理
						try {
							// A null list skips the store write, but the parent path below is
							// still saved under the favorites key.
							List<ResBase> list = cmd.response.resList;
							if (list != null) {
								FavoriteManager mgr = FavoriteManager.getInstance(context);
								mgr.addData2DB(list);
							}
							String string = cmd.response.parentPath;
							SharedPreferencesUtil.setConfig(context, "imusic", favoriteParentPathKey, string);
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}
	
	/**
	 * Returns the count from the last matching type only, not a sum. For example, types {1, 3}
	 * return the rows deleted for parentId 3. Type 0 deletes every row whose parentId is not 2 and
	 * whose resType is not 1. Type 2 deletes nothing, matching syncNone.
	 */
	public long cleanOnlineResource(){
		Context context = ImusicApplication.getInstence().getApplicationContext();
		DefaultDAO dao = new DefaultDAO(context);
		long number = 0;
		for(int type : syncTypes){
			if(type == 0){
				number = dao.delete(OnlineResource.class, "parentId<>? and resType<>?", new String[]{"2", "1"});
			}else if(type == 1){
				number = dao.delete(OnlineResource.class, "parentId=?", new String[]{"1"});
			}else if(type == 2){
			}else if(type == 3){
				number = dao.delete(OnlineResource.class, "parentId=?", new String[]{"3"});
			}
		}
		return number;
	}
	
}
