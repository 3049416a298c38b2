/*
 * Keeps an in-memory cache of which multi-screen resources the user has favourited online, split
 * into MV ids (resType 6) and music ids (resType 5), and keeps it in step with add and delete
 * requests sent through NetworkManager. Creating the singleton starts one fetch per type of up to
 * 999 favourites. After that, hasOnlineFavouriteMV and hasOnlineFavouriteMusic answer from the
 * cached screenProjectionId lists without a network call. favoriteOnline and delfavoriteOnline
 * report to an optional ServiceResultHandler: what 2 when a request starts, 0 on success and 1 on
 * failure. On success they update the cache and then notify the registered listeners. reLoad
 * clears both caches and fetches them again.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.ImusicApplication;
import com.telmerex.imusic.multiscreen.MultiScreenProvinceManager;
import com.telmerex.imusic.multiscreen.cmd.CmdAddFavSp;
import com.telmerex.imusic.multiscreen.cmd.CmdDelFavSp;
import com.telmerex.imusic.multiscreen.cmd.CmdGetfavSP;
import com.telmerex.imusic.multiscreen.cmd.element.MultiScreenResBase;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.service.handlers.ServiceResultMessageParams;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * 多屏收藏管理类
 */
public class MultiSreenFavoriteManager {
	private static String TAG = "MultiSreenFavoriteManager";
	public static final int FAV_ONLINE = 123;
	public static final int FAV_LOCAL = 124;
	public static final int FAV_ALL = 125;
	public static final int FAV_COUNT = 125;
	private Context context;
	private static MultiSreenFavoriteManager instance;
	/**
	 * Both id caches are static, so every caller sees the same lists, and they hold only
	 * screenProjectionId strings. A list fills only when its preload response arrives.
	 */
	private static List<String> favoriteMvIds = new ArrayList<String>();
	private static List<String> favoriteMusicIds = new ArrayList<String>();
	/**
	 * Listeners are held weakly, so registering one does not keep it alive. Notify and remove skip
	 * references that have been cleared, but no method prunes them from the list.
	 */
	private static List<WeakReference<OnFavoriteChangeListener>> listeners = new ArrayList<WeakReference<OnFavoriteChangeListener>>();
	public static List<MultiScreenResBase> resListMV = new ArrayList<MultiScreenResBase>();

    
    /**
     * 收藏是否已经开始加载
     */
    boolean mvRequested = false;
    /**
     * Works like mvRequested for the music preload. It is set before the request and reset only on
     * network error, so a successful load is never repeated until reLoad.
     */
    boolean musicRequested = false;
	/**
	 * Only the first call uses the context argument. Later calls return the same instance and
	 * ignore the context they pass.
	 */
	public static MultiSreenFavoriteManager getInstance(Context context){
		if(instance != null){
			return instance;
		}else{
			instance = new MultiSreenFavoriteManager();
			// The context must be stored before the preloads run, because both read the province
			// through MultiScreenProvinceManager.getInstance(context).
			instance.context = context;
			instance.prepareOnlineMv();
			instance.prepareOnlineMusic();
			return instance;
		}
	}
	
	/**
	 * 预加载MV收藏
	 */
	public void prepareOnlineMv(){
		// The flag is set before the request goes out, so calls made while it is in flight or
		// after it succeeds return at once. networkError clears it so that a later call can retry.
		if(!mvRequested){
			mvRequested = true;
		}else{
			return;
		}
		final CmdGetfavSP get = new CmdGetfavSP();
		// Type 6 selects MV favourites, the same code favoriteOnline and delfavoriteOnline test
		// for videos.
		get.request.resType = 6;
		// Only page 1 is requested. If there are more than 999 favourites, the rest never reach
		// the cache.
		get.request.maxRows = 999;
		get.request.pageNum = 1;
		get.request.province = MultiScreenProvinceManager.getInstance(context).getProvince();
		NetworkManager.getInstance().connector(ImusicApplication.getInstence(), get, new QuietHandler(ImusicApplication.getInstence()) {
			@Override
			protected void networkEnd(Object reqObject) {
				if(reqObject instanceof CmdGetfavSP){
					CmdGetfavSP resp = (CmdGetfavSP)reqObject;
					 // The cache is cleared before it is refilled, so it mirrors the server's
					 // list. A null or empty resList leaves it empty.
					 favoriteMvIds.clear();
					if(resp.response.resList==null || resp.response.resList.size()<=0){
					}else{
						List<MultiScreenResBase> list = resp.response.resList;
						for(MultiScreenResBase song:list ){
							 favoriteMvIds.add(song.screenProjectionId);
						}
					}
				}
			}
			@Override
			protected void networkError(Object reqObject, String resultCode,
					String resultMsg) {
				super.networkError(reqObject, resultCode, resultMsg);
				// Resetting the guard lets the next prepareOnlineMv or getInstance-triggered call
				// send the request again.
				mvRequested = false;
			}
		});
	}
	
	/**
	 * 预加载歌曲收藏
	 */
	public void prepareOnlineMusic(){
		if(!musicRequested){
			musicRequested = true;
		}else{
			return;
		}
		final CmdGetfavSP get = new CmdGetfavSP();
		// Type 5 selects song favourites, matching the music branches below.
		get.request.resType = 5;
		get.request.maxRows = 999;
		get.request.pageNum = 1;
		get.request.province = MultiScreenProvinceManager.getInstance(context).getProvince();
		NetworkManager.getInstance().connector(ImusicApplication.getInstence(), get, new QuietHandler(ImusicApplication.getInstence()) {
			@Override
			protected void networkEnd(Object reqObject) {
				if(reqObject instanceof CmdGetfavSP){
					CmdGetfavSP resp = (CmdGetfavSP)reqObject;
					// Same clear-then-refill as the MV preload: a null or empty response leaves
					// the music cache empty.
					favoriteMusicIds.clear();
					if(resp.response.resList==null || resp.response.resList.size()<=0){
					}else{
						List<MultiScreenResBase> list = resp.response.resList;
						for(MultiScreenResBase song:list ){
							 favoriteMusicIds.add(song.screenProjectionId);
						}
					}
				}
			}
			@Override
			protected void networkError(Object reqObject, String resultCode,
					String resultMsg) {
				super.networkError(reqObject, resultCode, resultMsg);
				musicRequested = false;
			}
		});
	}
	
	/**
	 * Exact string match on the cache. It returns false until the preload response has arrived.
	 */
	public boolean hasOnlineFavouriteMV(final String idString) {
		return favoriteMvIds.contains(idString);
	}
	
	public boolean hasOnlineFavouriteMusic(final String idString) {
		return favoriteMusicIds.contains(idString);
	}
	
	/**
	 * Listeners are compared by identity, so registering the same object twice keeps one entry.
	 */
	public void setOnFavouriteChangeListener(OnFavoriteChangeListener listener) {
		synchronized (listeners) {
			boolean needAdd = true;
			for (Iterator<WeakReference<OnFavoriteChangeListener>> iterator = listeners.iterator(); iterator.hasNext();) {
				WeakReference<OnFavoriteChangeListener> weakReference = iterator.next();
				if(weakReference.get() != null && weakReference.get() == listener){
					needAdd = false;
					break;
				}
			}
			if(needAdd){
				listeners.add(new WeakReference<OnFavoriteChangeListener>(listener));
			}
		}
	}
	
	/**
	 * Each live listener's change() runs on the calling thread while the listeners lock is held.
	 */
	public void notifyFavoriteChangeListener() {
		synchronized (listeners) {
			for (Iterator<WeakReference<OnFavoriteChangeListener>> iterator = listeners.iterator(); iterator.hasNext();) {
				WeakReference<OnFavoriteChangeListener> weakReference = iterator.next();
				OnFavoriteChangeListener listener = weakReference.get();
				if(listener != null){
					listener.change();
				}
			}
		}
	}
	
	/**
	 * Only the first entry that refers to this listener is removed. The break is needed because
	 * removing from the list directly while its iterator is open would make the next
	 * iterator.next() throw ConcurrentModificationException.
	 */
	public void removeFavoriteChangeListener(OnFavoriteChangeListener listener) {
		synchronized (listeners) {
			for (Iterator<WeakReference<OnFavoriteChangeListener>> iterator = listeners.iterator(); iterator.hasNext();) {
				WeakReference<OnFavoriteChangeListener> weakReference = iterator.next();
				if(weakReference.get() != null){
					if(weakReference.get() == listener){
						listeners.remove(weakReference);
						break;
					}
				}
			}
		}
	}
	
	public interface OnFavoriteChangeListener{
		public void change();
	}
	
	
	/**
	 * With no network connection, it shows a toast and returns without sending any handler
	 * message. Resource types other than 6 and 5 do nothing.
	 */
	public void favoriteOnline(final MultiScreenResBase resource,final ServiceResultHandler handler){
		
		if(!NetworkUtil.isNetworkConnectivity(context)){
			AppUtils.showToast(context, "无可用连接网络");
			return;
		}
		if(6 == resource.resType){ //视频
			final Message message = new Message();
            final ServiceResultMessageParams params = new ServiceResultMessageParams();
            message.obj = params;
			// 已经收藏
			if (hasOnlineFavouriteMV(resource.screenProjectionId)) { 
				 message.what = 1;
				 params.resultMsg = "歌曲已收藏过";

		           if(handler != null){
		        	   handler.sendMessage(message);
		           }else{
		        	   AppUtils.showToastWarn(context,params.resultMsg);
		           }
			} else { // 尚未收藏
				// what 2 tells the handler a request has started, before the network call is made.
				if(handler!=null)
	                handler.sendEmptyMessage(2);
				final CmdAddFavSp cmd = new CmdAddFavSp();
				// For example, screenProjectionId "a", mvContentId "b" and province "c" give the
				// key "a#b|c".
				cmd.request.resList =mvKey(resource);
				cmd.request.resType = resource.resType;
				NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context){
					@Override
					protected void networkEnd(Object reqObject) {
						// The add counts as successful only when the response carries a non-null
						// screenProjectionIdList. Otherwise nothing is reported to the handler or
						// to the listeners.
						if(reqObject instanceof CmdAddFavSp && ((CmdAddFavSp)reqObject).response.screenProjectionIdList != null){
		                	// The contains check keeps the cache free of duplicate ids if the
		                	// preload already added this one.
		                	if(!favoriteMvIds.contains(resource.screenProjectionId)){
		                		favoriteMvIds.add(resource.screenProjectionId);
		                	}

        		        	message.what = 0;
        		        	params.resultCode = cmd.response.resCode;
        		        	params.resultMsg = cmd.response.resInfo;
        		        	if(params.resultMsg == null){
        		        		params.resultMsg = "已成功添加到收藏";
        		        	}
        		            if(handler!=null){
        		                handler.sendMessage(message);
        		            }else{
        		                AppUtils.showToast( context,cmd.response.resInfo);
        		            }

		            // Listeners are called after the cache is updated, so a listener that calls
		            // hasOnlineFavouriteMV sees the new state.
		            notifyFavoriteChangeListener();
		                }
					}
					@Override
					public void networkError(Object reqObject, String resultCode,
							String resultMsg) {
						
			        	// On failure the handler gets what 1 with the server's code and message. A
			        	// null message falls back to the default text.
			        	message.what = 1;
			        	params.resultCode = resultCode;
			        	params.resultMsg = resultMsg;
			        	if(params.resultMsg==null){
			        		params.resultMsg = "出错啦,再试一次吧";
			        	}
			            if(handler!=null)
			                handler.sendMessage(message);
			            else             
			            	   AppUtils.showToastWarn(context, resultMsg);
					}
				});
			}
		}else if(5 == resource.resType){//歌曲
			final Message message = new Message();
            final ServiceResultMessageParams params = new ServiceResultMessageParams();
            message.obj = params;
            
			// 已经收藏
			if (hasOnlineFavouriteMusic(resource.screenProjectionId)) { 
				 message.what = 1;
				 params.resultMsg = "歌曲已收藏过";

		           if(handler != null){
		        	   handler.sendMessage(message);
		           }else{
		        	   AppUtils.showToastWarn(context, "歌曲已收藏过");
		           }
			} else { // 尚未收藏
				if(handler!=null)
	                handler.sendEmptyMessage(2);
				final CmdAddFavSp cmd = new CmdAddFavSp();
				// For example, id "a", province "p", newSongId "n" and resourceId "r" give the key
				// "a|p_n_r".
				cmd.request.resList = musicKey(resource);
				cmd.request.resType = 5;
				NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context){
					@Override
					protected void networkEnd(Object reqObject) {
						if(reqObject instanceof CmdAddFavSp && ((CmdAddFavSp)reqObject).response.screenProjectionIdList != null){
		                	if(!favoriteMusicIds.contains(resource.screenProjectionId)){
		                		favoriteMusicIds.add(resource.screenProjectionId);
		                	}

        		        	message.what = 0;
        		        	params.resultCode = cmd.response.resCode;
        		        	params.resultMsg = cmd.response.resInfo;
        		        	if(params.resultMsg == null){
        		        		params.resultMsg = "已成功添加到收藏";
        		        	}
        		            if(handler!=null){
        		                handler.sendMessage(message);
        		            }else{
        		                AppUtils.showToast( context,cmd.response.resInfo);
        		            }

		            notifyFavoriteChangeListener();
		                }
					}
					@Override
					public void networkError(Object reqObject, String resultCode,
							String resultMsg) {
						
			        	message.what = 1;
			        	params.resultCode = resultCode;
			        	params.resultMsg = resultMsg;
			        	if(params.resultMsg==null){
			        		params.resultMsg = "出错啦,再试一次吧";
			        	}
			            if(handler!=null)
			                handler.sendMessage(message);
			            else             
			            	   AppUtils.showToastWarn(context, resultMsg);
					}
				});
			}
		}

	}
	/*
	 * 删除收藏
	 */
	public void delfavoriteOnline( int resType,final List<MultiScreenResBase> resources,final ServiceResultHandler handler) {
		// This has the same network check as favoriteOnline. Types other than 6 and 5 are ignored.
		// A null list gets what 1 without any request being sent.
		if(!NetworkUtil.isNetworkConnectivity(context)){
			AppUtils.showToast(context, "无可用连接网络");
			return;
		}
		if(6 == resType){//视频
			final Message message = new Message();
            final ServiceResultMessageParams params = new ServiceResultMessageParams();
            message.obj = params;
	        if(resources==null){
	        	Log.e(TAG, "Null exception: the resource to be put in favourite list is null");
	        	message.what = 1;
	        	params.resultMsg = "需要删除的资源不能为空";
	            if(handler!=null)
	                handler.sendMessage(message);
	            return;

	        }else{
	            if(handler!=null)
	        		handler.sendEmptyMessage(2);
	        	final CmdDelFavSp cmd = new CmdDelFavSp();
	        	// All the resources go in one request, with their keys joined by commas.
	        	cmd.request.resList = mvKeys(resources);
	        	cmd.request.resType = 6;
	        	
	        	 NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context){

					@Override
					protected void networkEnd(Object reqObject) {
						if(reqObject instanceof CmdDelFavSp && ((CmdDelFavSp)reqObject).response.screenProjectionIdList != null){
        			    	// Every requested id is dropped from the cache once the server
        			    	// confirms. Ids that were not cached are skipped.
        			    	for (int i = 0; i < resources.size(); i++) {
        		                if(favoriteMvIds.contains(resources.get(i).screenProjectionId)){
        		                	favoriteMvIds.remove(resources.get(i).screenProjectionId);;
        		                }
        			    	}

        		        	message.what = 0;
        		        	params.resultMsg= cmd.response.resInfo;
        		        	if(params.resultMsg == null){
        		        		params.resultMsg= "取消收藏成功" ;
        		        	}

        		        	if(handler!=null){
        		                handler.sendMessage(message);
        		            }
        		            notifyFavoriteChangeListener();
	                    }
					}
					@Override
					public void networkError(Object reqObject, String resultCode, String resultMsg) {
						 // The failure text comes from cmd.response.resInfo, not from the
						 // callback's resultMsg, and falls back to the default when empty. Unlike
						 // the add path, nothing is shown when the handler is null.
						 String  resultinfo = cmd.response.resInfo;
			            if(TextUtils.isEmpty(resultinfo)){
			            	resultinfo = "出错啦,再试一次吧";
			            }

			        	message.what = 1;
			        	params.resultCode = resultCode;
			        	params.resultMsg = resultinfo;

			            if(handler!=null){
			                handler.sendMessage(message);
			            }
					}
	            });
	        }
		}else if(5 == resType){//音乐
			final Message message = new Message();
            final ServiceResultMessageParams params = new ServiceResultMessageParams();
            message.obj = params;
	        if(resources==null){
	        	Log.e(TAG, "Null exception: the resource to be put in favourite list is null");
	        	message.what = 1;
	        	params.resultMsg = "需要删除的资源不能为空";
	            if(handler!=null)
	                handler.sendMessage(message);
	            return;

	        }else{
	            if(handler!=null)
	        		handler.sendEmptyMessage(2);
    		    final CmdDelFavSp cmd = new CmdDelFavSp();
    		    cmd.request.resList = musicKeys(resources);
    		    cmd.request.resType = 5;
    		    
    		    NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context){

					@Override
					protected void networkEnd(Object reqObject) {
						if(reqObject instanceof CmdDelFavSp && ((CmdDelFavSp)reqObject).response.screenProjectionIdList != null){
        			    	for (int i = 0; i < resources.size(); i++) {
        		                if(favoriteMusicIds.contains(resources.get(i).screenProjectionId)){
        		                	favoriteMusicIds.remove(resources.get(i).screenProjectionId);;
        		                }
        			    	}

        		        	message.what = 0;
        		        	params.resultMsg= cmd.response.resInfo;
        		        	if(params.resultMsg == null){
        		        		params.resultMsg= "取消收藏成功" ;
        		        	}

        		        	if(handler!=null){
        		                handler.sendMessage(message);
        		            }
        		            notifyFavoriteChangeListener();
	                    }
					}
					@Override
					public void networkError(Object reqObject, String resultCode, String resultMsg) {
						 String  resultinfo = cmd.response.resInfo;
			            if(TextUtils.isEmpty(resultinfo)){
			            	resultinfo = "出错啦,再试一次吧";
			            }

			        	message.what = 1;
			        	params.resultCode = resultCode;
			        	params.resultMsg = resultinfo;

			            if(handler!=null){
			                handler.sendMessage(message);
			            }
					}
	            });
	        	
	        }
		}
	}
	
	/**
	 * 自己添加特殊分隔符的连接
	 */
	private String mvKey(MultiScreenResBase resource){
		// A null resource gives "". The "#" part is added only when mvContentId is non-empty, and
		// the "|" part only when province is non-empty.
		StringBuilder  builder =new StringBuilder();
		if(resource!=null){
			builder.append(resource.screenProjectionId);
			if(!TextUtils.isEmpty(resource.mvContentId)){
				builder.append("#");	
				builder.append(resource.mvContentId);
			}
			if(!TextUtils.isEmpty(resource.province)){
				builder.append("|");	
				builder.append(resource.province);
			}
		}
		return builder.toString();
	}
	/**
	 * 自己添加特殊分隔符的连接，多个资源以逗号分隔
	 */
	private String mvKeys(List<MultiScreenResBase> list){
		// Keys are each followed by a comma, and the last comma is then cut. For example, "a#b"
		// and "c" give "a#b,c". A null or empty list gives "".
		String str ="";
		if(list!=null){
			String builder ="";
			for(MultiScreenResBase resource :list){
				builder+=mvKey(resource)+",";
			}
			if(builder.length()>1){
				builder =builder.substring(0, builder.length()-1);
			}
			str = builder;
		}
		return str;
	}
	/**
	 * 自己添加特殊分隔符的连接
	 */
	private String musicKey(MultiScreenResBase resource){
		// The parts always appear in the order screenProjectionId, "|" province, "_" newSongId,
		// "_" resourceId. An empty field is left out together with its separator.
		StringBuilder  builder =new StringBuilder();
		if(resource!=null){
			builder.append(resource.screenProjectionId);
			if(!TextUtils.isEmpty(resource.province)){
				builder.append("|");	
				builder.append(resource.province);
			}
			if(!TextUtils.isEmpty(resource.newSongId)){
				builder.append("_");	
				builder.append(resource.newSongId);
			}
			if(!TextUtils.isEmpty(resource.resourceId)){
				builder.append("_");	
				builder.append(resource.resourceId);
			}
		}
		return builder.toString();
	}
	/**
	 * 自己添加特殊分隔符的连接，多个资源以逗号分隔
	 */
	private String musicKeys(List<MultiScreenResBase> list){
		// This is the same comma join as mvKeys, built on musicKey.
		String str ="";
		if(list!=null){
			String builder ="";
			for(MultiScreenResBase resource :list){
				builder+=musicKey(resource)+",";
			}
			if(builder.length()>1){
				builder =builder.substring(0, builder.length()-1);
			}
			str = builder;
		}
		return str;
	}
	/**
	 * 清空并重新加载收藏
	 */
	public void reLoad(){
		// Both flags must be reset before the prepare calls, or their guards would return without
		// requesting.
		musicRequested = false;
		mvRequested = false;
		// While the new requests are in flight, lookups report false for every id.
		favoriteMusicIds.clear();
		favoriteMvIds.clear();
		prepareOnlineMusic();
		prepareOnlineMv();
	}
	
	
}
