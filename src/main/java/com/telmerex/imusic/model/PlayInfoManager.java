/*
 * Keeps the play list and the radio list as PlayModel rows in the local database, told apart by
 * isRadio, and chooses which row plays next. getNewRadio fetches radio tracks from the network and
 * stores them. getNextPlayInfo reads the row marked isPlaying and the ordered list, then applies
 * the saved play mode. delPlayModel deletes rows on a worker thread and moves playback to the
 * first remaining song. The singleton keeps its latest Context and two values shared between
 * calls: the cached next pick and the random-pick flag.
 */
package com.telmerex.imusic.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetRadioInfo;
import com.telmerex.net.imusic.element.Ring;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 音乐播放数据
 */
public class PlayInfoManager {
    private static PlayInfoManager manager;
    private Context context;
    private PlayInfoManager(){}

    /**
     * Creates the single instance on the first call and overwrites its context on every call, so
     * later DAO and preference access uses the context passed most recently.
     */
    public static PlayInfoManager getInstence(Context context){
        if(manager==null){
            manager = new PlayInfoManager();
        }
        manager.context = context;
        return manager;
    }

    private static final String PLAY_MODE = "PLAY_MODE";
    /**
     * True while a random pick is held in nextPlayInfo and should be returned again instead of
     * drawing a new one; callers can clear it to force a fresh draw.
     */
    private boolean hasGetRundom=false;
    public void setHasGetRundom(boolean hasGetRundom) {
        this.hasGetRundom = hasGetRundom;
    }
    /**
     * Last result of getNextPlayInfo; in random mode it also serves as the pending pick.
     */
    private PlayModel nextPlayInfo;

    /**
     * 是否正在获取电台数据
     */
    private boolean isGetNewRadio = false;
    public void getNewRadio(int resID,final Handler handler){
    	// Only one radio request runs at a time: a call made while one is in flight returns
    	// without ever messaging its handler. Both network callbacks clear the flag.
    	if(isGetNewRadio) return;
    	isGetNewRadio = true;
    	CmdGetRadioInfo cmd = new CmdGetRadioInfo();
    	cmd.request.page = 1;
    	cmd.request.maxRows = 20;
    	cmd.request.radioId = resID;
		// Requests page 1, with up to 20 rows, of the radio given by resID.
		NetworkManager.getInstance().connector(context, cmd,
				new QuietHandler(context) {
					@Override
					protected void networkEnd(Object netTask) {
						if(netTask instanceof CmdGetRadioInfo){
							List<Ring> data = ((CmdGetRadioInfo)netTask).response.result;
							if(data!=null && !data.isEmpty()){
								List<PlayModel> models = new ArrayList<PlayModel>();
								for(Ring ring:data){
									PlayModel model = new PlayModel();
									model.resID = ring.resId;
									model.type = ring.resType;
									model.musicName = ring.resName;
									model.songerName = ring.singer;
									// The ring's Flag object is stored as JSON text, which
									// PlayModel's flag tests parse later.
									model.flag = ring.flag.toJSON(null).toString();
									model.isRadio = true;
									models.add(model);
								}
								DefaultDAO dao = new DefaultDAO(context);
								// Rows are matched on resID and type taken from each model, so
								// fetching the same radio again touches existing rows instead of
								// only adding new ones.
								dao.insertOrUpdateByField(models,new String[]{"flag"},
										"resID=? and type=?",new String[]{"resID","type"});
								if(handler!=null){
									// what 1 carries the new model list; what 0 means no data, an
									// unexpected task or a network error.
									handler.obtainMessage(1,models).sendToTarget();
								}
							}else if (handler!=null) {
								handler.sendEmptyMessage(0);
							}
						}else if (handler!=null) {
							handler.sendEmptyMessage(0);
						}
						isGetNewRadio = false;
					}

					@Override
					protected void networkError(Object netTask, String msg,
							String resultCode) {
						isGetNewRadio = false;
						if(handler!=null){
							handler.sendEmptyMessage(0);
						}
					}
				});
    }

    /**
     * 获取下一首要播放的数据
     * @param isNext
     * @return
     */
    public PlayModel getNextPlayInfo(boolean isNext,boolean isRadio) {
        PlayModel model = null;
        try {
        	// Radio always steps through its list in order; the saved mode applies only to the
        	// play list.
        	int play_mode = PLAY_MODE_LIST;
        	if(!isRadio){
        		play_mode = getPlayMode();
        	}
            model = getCurrentPlayInfo(isRadio);
            if (play_mode == PLAY_MODE_SINGLE) {
                nextPlayInfo = model;
                return model;
            }else {
            	List<PlayModel> data = null;
            	
            	if(isRadio){
            		data = getRadioList();
            	}else{
            		data = getPlayList();
            	}
            	if(play_mode == PLAY_MODE_RANDOM) {
            		// && binds tighter than ||, so the held pick is dropped either when it has
            		// become the current song or when stepping backwards.
            		if(nextPlayInfo!=null && model!=null && model.equals(nextPlayInfo) || !isNext){
            			hasGetRundom = false;
            		}
		            // A new index is drawn when there is no pick, it was dropped, or it is no
		            // longer in the list by PlayModel.equals. An empty list makes nextInt throw,
		            // and the catch below returns null. The draw may land on the current song.
		            if (nextPlayInfo==null || !hasGetRundom || !data.contains(nextPlayInfo)) {
			            int pos = new Random().nextInt(data.size());

			            model = data.get(pos);
			            hasGetRundom = true;
		            } else {
		            	model = nextPlayInfo;
		            	// Returns the held pick without touching nextPlayInfo or the flag, so
		            	// repeated forward calls give the same song until it starts playing.
		            	return model;
		            }
	            }else{
	            	if(model!=null){
		            	int pos = -1;
			            for (int i = 0, len = data.size(); i < len; i++) {
				            // The current song is located by database id, not by equals.
				            if (model.id == data.get(i).id) {
					            pos = i;
					            break;
				            }
			            }
			            if (pos >= 0) {
			            	if(isNext){
			            		pos++;
			            	}else{
			            		pos--;
			            	}
			            	// With 5 rows, going next from index 4 gives 5, which wraps to 0;
			            	// going back from index 0 gives -1, which wraps to 4.
			            	if (pos >= data.size() || pos < 0) {
					            if (isNext && pos >= data.size()) {
						            pos = 0;
					            } else if (!isNext && pos < 0) {
						            pos = data.size() - 1;
					            }
				            }
				            model = data.get(pos);
			            } else {
			            	// A current song that is no longer in the list yields null.
			            	model = null;
			            }
	            	} else {
	            		model = null;
	            	}
	            }
            }
        }catch (Exception e){
        	e.printStackTrace();
        	return null;
        }
        try{
        	nextPlayInfo = model;
        }catch (Exception e){
        	e.printStackTrace();
        }
        return model;
    }

    public int getPlayMode(){
        SharedPreferences shaerdPerfers = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        // A missing setting falls back to list mode; the value lives in the preferences file named
        // after the package.
        int play_mode = shaerdPerfers.getInt(PLAY_MODE, PLAY_MODE_LIST);
        return play_mode;
    }

    public void setPlayMode(int mode){
        SharedPreferences shaerdPerfers = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        // commit writes synchronously, so the next getPlayMode sees the new value.
        shaerdPerfers.edit().putInt(PLAY_MODE, mode).commit();
    }

    public static final int PLAY_MODE_LIST   = 0;
    public static final int PLAY_MODE_SINGLE = 1;
    public static final int PLAY_MODE_RANDOM = 2;

    public PlayModel getCurrentPlayInfo(boolean isRadio) {
        DefaultDAO dao = new DefaultDAO(context);
        // Only the first playing row of the requested kind is returned, or null when none is
        // marked.
        String where = "isPlaying<>0 and isRadio=0";
        if(isRadio){
        	where = "isPlaying<>0 and isRadio<>0";
        }
        List<PlayModel> currentList = dao.queryToModel(PlayModel.class, true, where, null, null);
        if(currentList != null && currentList.size() > 0) {
            return currentList.get(0);
        }
        return null;
    }

    /**
     * 获取播放列表
     * @return
     */
    public List<PlayModel> getPlayList(){
        DefaultDAO dao = new DefaultDAO(context);
        // Ordered by ascending id, the order that list mode steps through.
        List<PlayModel> data = dao.queryToModel(PlayModel.class, true, "isRadio=0", null, "id asc");
        return data;
    }

    public void clearPlayList(Context context){
        DefaultDAO dao = new DefaultDAO(context);
        // No where clause is passed, so unlike the queries here it is not limited to one list by
        // isRadio; it uses the given context, not the stored one.
        dao.delete(PlayModel.class,null, null);
    }
    /**
     * 获取电台列表
     * @return
     */
    public List<PlayModel> getRadioList(){
        DefaultDAO dao = new DefaultDAO(context);
        List<PlayModel> data = dao.queryToModel(PlayModel.class, true, "isRadio<>0", null, "id asc");
        return data;
    }

    /**
     * 删除播放数据
     * @param models
     */
    public void delPlayModel(final List<PlayModel> models, Handler h){
        final Handler handler = h;
        // Bound to the main looper so MusicPlayManager.setPlayModel runs on the main thread; a
        // null obj clears the current model.
        Handler mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                PlayModel playModel = null;
                if(msg.obj instanceof PlayModel){
                	playModel = (PlayModel) msg.obj;
                }
                MusicPlayManager.getInstance(context).setPlayModel(playModel);
            }
        };

        new Thread(){
            @Override
            public void run() {
                DefaultDAO dao = new DefaultDAO(context);
                PlayModel current = MusicPlayManager.getInstance(context).getPlayModel();
                // With nothing loaded an empty PlayModel is compared, so the loop below needs no
                // null check.
                if(current==null){
                    current = new PlayModel();
                }
                boolean flag = false;
                PlayModel delModel = null;
                for(PlayModel item:models){
                    // Only a deleted item that equals the current model while it is playing
                    // triggers a stop.
                    if(item.equals(current) && current.isPlaying){
                        flag = true;
                        delModel = item;
                        break;
                    }
                }
                if(flag){
                    // Playback is cleared and the service stopped before the rows are deleted.
                    mHandler.obtainMessage(0,null).sendToTarget();
                    MusicPlayerServiceManager.stop();
                }
                dao.deleteListByField(models,"id=?", new String[]{"id"});
                if(delModel!=null){
                    // Afterwards the first remaining play-list row, never a radio row, is marked
                    // playing, saved and sent to the main thread; if the list is now empty,
                    // playback stays stopped.
                    List<PlayModel> items = getPlayList();
                    PlayModel playItem = null;
                    if(!items.isEmpty()){
                        playItem = items.get(0);
                    }
                    if(playItem!=null){
                        playItem.isPlaying = true;
                        dao.updateByPrimaryKey(playItem);
                        mHandler.obtainMessage(0,playItem).sendToTarget();
                    }
                }
                if(handler!=null){
                    // The caller's handler gets what 0 after all database work, whether or not
                    // playback changed.
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }
}
