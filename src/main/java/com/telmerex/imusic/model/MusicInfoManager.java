/*
 * Keeps a static, in-memory cache of the local songs stored in the app's MusicInfo table (rows
 * whose isFilter is "1"), both as a flat list and grouped into album, artist and folder lists, and
 * hands it out either directly or as a copy inside a Handler message whose what is one of the
 * NAVIGATE constants. update rebuilds the cache from three queries of the same rows, while
 * updateWithOutQuery regroups the cached flat list without touching the database; both clear
 * isSort, and the handler-based getters use that flag to sort the group lists once on a worker
 * thread. The system media store is copied into the table by the updateFromSystemDB variants,
 * updateMediaDB and updateDownloadMedia, and most of these empty the cache so the next getter
 * reloads it. Deletion goes from remove to removeMusicFile, whose work runs on one shared
 * HandlerThread and updates database rows, files and playback, after which remove regroups the
 * cache and notifies the weakly held MusicDataChangeListener objects.
 */
package com.telmerex.imusic.model;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.MediaUtil;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.globalLibrary.util.Pinyin4JUtil;
import com.telmerex.imusic.controller.ImusicApplication;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.dialog.MainDialog;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.ListenHistoryService;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.skin.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.imusic.element.Flag;
import com.fenberen.xjiting.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 音乐信息管理类
 *
 */
public final class MusicInfoManager {
	/**
	 * True once sortMusicInfo has ordered the album, artist and folder lists in place; update and
	 * updateWithOutQuery reset it because regrouping appends groups in scan order, and the
	 * handler-based getters sort again while it is false.
	 */
	private static boolean isSort = false;
	/**
	 * Minimum length in milliseconds (20 000, i.e. 20 seconds); a track must be strictly longer to
	 * be imported unless the device UA is in scan_ignore_duration, so exactly 20 000 is dropped
	 * and 20 001 is kept.
	 */
	private static final int MIN_MUSIC_TIME = 1000 * 20;
	/**
	 * 排序方式 所有音乐
	 */
	public static final int NAVIGATE_ALL = 0;
	/**
	 * 排序方式 艺人
	 */
	public static final int NAVIGATE_ARTIST = 1;
	/**
	 * 排序方式 专辑
	 */
	public static final int NAVIGATE_ALBUM = 2;
	/**
	 * 排序方式 所有文件夹
	 */
	public static final int NAVIGATE_FOLDER = 3;
	/** 该集合是 已经把系统扫描获取音乐文件信息表入到数据库之后的数据集合 */
	private static List<Album> albumList = new ArrayList<Album>();
	/**
	 * The group lists hold references to the same MusicInfo objects as allMusicList, so a change
	 * made to a song through one group is seen through the others.
	 */
	private static List<Artist> artistList = new ArrayList<Artist>();
	private static List<Folder> folderList = new ArrayList<Folder>();
	/**
	 * Flat song list in the pinyin order of update's first query; updateWithOutQuery rebuilds
	 * every group list from it.
	 */
	private static List<MusicInfo> allMusicList = new ArrayList<MusicInfo>();
	
	/**
	 * 音乐数据变更监听者
	 *
	 */
	public static interface MusicDataChangeListener{
		/**
		 * 发送歌曲变更消息
		 */
		public void musicDataChange();
	}
	
	/** 
	 * 每次数据库表重新获取数据时,需要通知MusicDataChangeListener发生数据变更
	 */
	private static ArrayList<WeakReference<MusicDataChangeListener>> musicDataChangeListeners;
	/**
	 * Listeners are held through WeakReference so registration does not keep them alive; the list
	 * is created on first use and the same instance is added at most once, checked by identity.
	 */
	public static void addMusicDataChangeListeners(MusicDataChangeListener m){
		if(m != null){
			if(musicDataChangeListeners == null){
				musicDataChangeListeners = new ArrayList<WeakReference<MusicDataChangeListener>>();
			}
			for (WeakReference<MusicDataChangeListener> md : musicDataChangeListeners) {
				if(m != null && m == md.get()){
					return;
				}
			}
			WeakReference<MusicDataChangeListener> wMusicDataChange = new WeakReference<MusicInfoManager.MusicDataChangeListener>(m);
			musicDataChangeListeners.add(wMusicDataChange);
		}
	}
	/**
	 * Stops right after the first matching removal, so the for-each iterator never advances over
	 * the modified list, which would otherwise throw ConcurrentModificationException.
	 */
	public static void removeMusicDataChangeListeners(MusicDataChangeListener m){
		if(musicDataChangeListeners != null && m != null){
			synchronized (musicDataChangeListeners) {
				for (WeakReference<MusicDataChangeListener> md : musicDataChangeListeners) {
					if(md.get() == m){
						musicDataChangeListeners.remove(md);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 获取专辑列表结果LIST
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static List<Album> getAlbumList(Context context) {
		// An empty cache triggers a synchronous database reload on the caller's thread.
		if (albumList == null || albumList.size() == 0) {
			update(context);
		}

		// Sorts a copy by the pinyin spelling of each album name, compared case-insensitively, so
		// the cached albumList keeps its own order and callers may change the returned list
		// freely.
		List<Album> list = new ArrayList<Album>();
		if (albumList != null) {
			list.addAll(albumList);
			Collections.sort(list, new Comparator<Album>() {

				@Override
				public int compare(Album lhs, Album rhs) {
					return Pinyin4JUtil.converterToSpell(lhs.name).compareToIgnoreCase(Pinyin4JUtil.converterToSpell(rhs.name));
				}
			});
		}

		return list;
	}
	/**
	 * 获取专辑列表，列表为空或未排序时会建立一个子线程完成查询和排序.
	 * 通过handler来拿到列表结果.handler返回的msg的what为{@link #NAVIGATE_ALBUM}
	 * @param context
	 * @param handler
	 */
	public synchronized static void getAlbumList(final Context context,final Handler handler) {
		// Reloading or sorting is still needed, so both are done on a new thread and the handler
		// is posted from there; otherwise the snapshot is posted straight away from the calling
		// thread.
		if (albumList == null || albumList.size() == 0 || !isSort) {
			new Thread() {
				@Override
				public void run() {
					// Checked again inside the thread because another call may have filled the
					// cache between start and run.
					if (albumList == null || albumList.size() == 0) {
						update(context);
					}
					
					if (!isSort) {
						// Sorts the cached lists in place, so the snapshot taken below is already
						// ordered, and isSort stops the next call from sorting again.
						sortMusicInfo();
						isSort = true;
					}
					
					if (handler != null) {
						// The handler receives a new ArrayList, so it can keep the list while the
						// cache is cleared or rebuilt; what is NAVIGATE_ALBUM.
						List<Album> list = new ArrayList<Album>();
						list.addAll(albumList);
						Message message = handler.obtainMessage();
						message.obj = list;
						message.what = NAVIGATE_ALBUM;
						handler.sendMessage(message);
					}
				}
			}.start();
			
			return;
		}
		if (handler != null) {
			List<Album> list = new ArrayList<Album>();
			list.addAll(albumList);
			Message message = handler.obtainMessage();
			message.obj = list;
			message.what = NAVIGATE_ALBUM;
			handler.sendMessage(message);
		}
		
	}


	/**
	 * Sorts the three group lists in place by the pinyin spelling of their names, ignoring case;
	 * allMusicList keeps its query order.
	 */
	private synchronized static void sortMusicInfo() {
		if (albumList != null) {
			Collections.sort(albumList, new Comparator<Album>() {

				@Override
				public int compare(Album lhs, Album rhs) {
					return Pinyin4JUtil.converterToSpell(lhs.name).compareToIgnoreCase(Pinyin4JUtil.converterToSpell(rhs.name));
				}
			});
		}

		if (artistList != null) {
			Collections.sort(artistList, new Comparator<Artist>() {
				@Override
				public int compare(Artist lhs, Artist rhs) {
					return Pinyin4JUtil.converterToSpell(lhs.name).compareToIgnoreCase(Pinyin4JUtil.converterToSpell(rhs.name));
				}
			});
		}

		if (folderList != null) {
			Collections.sort(folderList, new Comparator<Folder>() {
				@Override
				public int compare(Folder lhs, Folder rhs) {
					return Pinyin4JUtil.converterToSpell(lhs.name).compareToIgnoreCase(Pinyin4JUtil.converterToSpell(rhs.name));
				}
			});
		}
	}

	/**
	 * 对当前的结果进行重新按条件分类，但不查询数据库
	 * 
	 * @param context
	 */
	public synchronized static void updateWithOutQuery(Context context) {
		// Empties only the group lists and keeps allMusicList, then regroups every cached song;
		// with no cached songs it falls back to a full update instead.
		if (folderList != null)
			folderList.clear();

		if (albumList != null)
			albumList.clear();

		if (artistList != null)
			artistList.clear();

		isSort = false;
		if (allMusicList == null || allMusicList.size() <= 0) {
			update(context);
		} else {
			// Album groups are built only along this path; update fills the artist and folder
			// lists but does not call addAlbum.
			for (MusicInfo mImusicInfo : allMusicList) {
				addAlbum(mImusicInfo);
				addArtist(mImusicInfo);
				addFolderInfo(mImusicInfo);
			}
		}
	}
	/**
	 * 根据路径删除当前的结果
	 * 
	 * @param mContext
	 * @param path
	 */
	public synchronized static void removeAllMusicListByPath(Context mContext, String path) {
		// Removes only the first cached song whose path equals the given one exactly and then
		// regroups; the database is not changed, and an empty path or no match leaves the cache as
		// it is.
		if (!TextUtils.isEmpty(path)) {
			int index = -1;
			if (allMusicList != null) {
				MusicInfo info;
				for (int i = 0; i < allMusicList.size(); i++) {
					info = allMusicList.get(i);
					if (info != null && path.equals(info.path)) {
						index = i;
						break;
					}
				}
				
			}
			if (index >= 0) {
				allMusicList.remove(index);
				// 重建结构
				updateWithOutQuery(mContext);
			}
		}
	}

	/**
	 * 更新当前的列表
	 * 
	 * @param context
	 */
	public synchronized static void update(Context context) {
		// Reloads without notifying the data-change listeners.
		update(context, false);
	}

	/**
	 * 更新当前的列表
	 *
	 * @param context
	 */
	public synchronized static void update(Context context, boolean isNotify) {
		// Reads the same isFilter = "1" rows three times, ordered by pinyin, artist and path: the
		// first fills allMusicList, the second the artist groups and the third the folder groups,
		// so the order in which groups first appear follows that column. Any exception is printed
		// and swallowed, which can leave the lists only partly filled.
		isSort = false;

		try{
			DefaultDAO defaultDAO = new DefaultDAO(context);
			List<MusicInfo> list = defaultDAO.queryToModel(MusicInfo.class, true, "isFilter = ?", new String[]{"1"}, "pinyin asc");
			// 查询失败直接return
			if (list == null) {
				return;
			}
			clear();
			if (allMusicList == null) {
				allMusicList = new ArrayList<MusicInfo>();
			}

			for (MusicInfo info : list) {

				try{
					// A song whose isShow is false loses its table row and is skipped; if that
					// check throws, the song falls through and is kept.
					if(!info.isShow()){
						defaultDAO.delete(MusicInfo.class, "path = ?", new String[]{info.path});
						continue;
					}
				}catch (Exception e){
					e.printStackTrace();
				}

				try{
					// 根据名称进行匹配
					if (info.musicName.contains("-") || info.musicName.contains("_")) {
						String s[] = null;
						if (info.musicName.contains("-"))
							s = info.musicName.split("-", 2);
						else
							s = info.musicName.split("_", 2);
						try {
							if (s != null && s[0] != null) {
								if (s[0].startsWith(" "))
									s[0] = s[0].replaceFirst("\\s+", "");
							}
							if (s != null && s[1] != null) {
								if (s[1].startsWith(" "))
									s[1] = s[1].replaceFirst("\\s+", "");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							// 这些目录下文件名前半部分为歌名，后半部分为歌手；其余目录相反
							if (info.path.contains("/xjiting/shared") || info.path.contains("/zxmusic/shared")
									|| info.path.contains("/xiami/audios") || info.path.contains("/iMusicBox/shared")) {
								// In the four listed shared folders the first part is the title
								// and the second the artist; elsewhere it is reversed, so "Singer
								// - Song" gives musicName "Song" and artist "Singer". The change
								// is made only in memory and is not written back to the table.
								info.musicName = s[0];
								info.artist = s[1];
							} else {
								info.musicName = s[1];
								info.artist = s[0];
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				// The song is added even when splitting failed, keeping its stored name.
				allMusicList.add(info);
			}

			// 排序分类歌手信息
			list = defaultDAO.queryToModel(MusicInfo.class, true, "isFilter = ?", new String[]{"1"}, "artist asc");
			if (list != null) {
				for (MusicInfo info : list) {
					addArtist(info);
				}
			}

			// 排序分类文件夹信息
			list = defaultDAO.queryToModel(MusicInfo.class, true, "isFilter = ?", new String[]{"1"}, "path asc");
			if (list != null) {
				for (MusicInfo info : list) {
					addFolderInfo(info);
				}
			}
			// Only update(context, true) notifies listeners, and it does so on the thread that ran
			// the update.
			if(isNotify){
				notifyMusicDataChanged();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Empties all four lists in place, so the next getter sees size 0 and reloads from the
	 * database.
	 */
	private static void clear(){
		if (allMusicList != null)
			allMusicList.clear();

		if (folderList != null)
			folderList.clear();

		if (albumList != null)
			albumList.clear();

		if (artistList != null)
			artistList.clear();
	}
	/**
	 * 从系统媒体的数据库中获取列表
	 */
	private static void getMusicInfoFromSystemDB(Context context) {
		// With a null context it only logs, leaving both the table and the cache untouched.
		if(context == null){
			Log.d("imusic"," context is null when getMusicInfoFromSystemDB");
			return;
		}
		// 从系统表中查找系统信息
		List<MediaUtil.MusicInfo> systemMediaInfo = MediaUtil.getSystemMediaInfo(context, null, null, null);
		DefaultDAO defaultDAO = new DefaultDAO(context);
		// 将系统表的列表转为自定义的歌曲信息列表
		List<MusicInfo> dbMusicInfoList = new ArrayList<MusicInfo>();
		// 这些机型不过滤时长小于20秒的歌曲
		List<String> scans = Arrays.asList(context.getResources().getStringArray(R.array.scan_ignore_duration));
		for (MediaUtil.MusicInfo systemInfo : systemMediaInfo) {
			if(systemInfo.duration > MIN_MUSIC_TIME || scans.contains(PhoneUtil.getInstance(context).getPhoneUA())){
				MusicInfo musicInfo = new MusicInfo();
				musicInfo.musicName = systemInfo.name;
				musicInfo.album = systemInfo.album;
				// The system "<unknown>" artist is stored as "未知", the same placeholder that
				// setArtistText and musicInfoListToPlayModelList treat as having no artist.
				musicInfo.artist = "<unknown>".equals(systemInfo.artist) ? "未知" : systemInfo.artist;
				musicInfo.path = systemInfo.path;
				musicInfo.size = systemInfo.size;
				musicInfo.pinyin = Pinyin4JUtil.converterToSpell(musicInfo.musicName);
				musicInfo.duration = systemInfo.duration;
				dbMusicInfoList.add(musicInfo);
			}
		}
		// Writes the converted songs matched by path, naming album, pinyin, size and duration as
		// the fields to update.
		defaultDAO.insertOrUpdateByField(dbMusicInfoList, new String[]{"album", "pinyin", "size","duration"}, "path=?", new String[]{"path"});
		// 清空内存中的列表
		clear();
	}

	/**
	 * Single background thread created by getThreadLooper and kept for the life of the process.
	 */
	private static HandlerThread handlerThread;
	private static void getMusicInfoFromSystemDB(final Context context, final Handler handler) {
		// 从系统表中查找系统信息
		new Thread() {
			@Override
			public void run() {
				getMusicInfoFromSystemDB(context);
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * 将音乐信息按专辑归类
	 * 
	 * @param mImusicInfo
	 */
	private static void addAlbum(MusicInfo mImusicInfo) {
		// Groups by exact album name; songs with a null or empty album are left out of every
		// album. When the list is empty only TextUtils.isEmpty is checked, while later songs also
		// need a name that is not blank after trimming.
		if (albumList == null) {
			albumList = new ArrayList<Album>();
		}

		if (albumList.size() == 0) {
			if (!TextUtils.isEmpty(mImusicInfo.album)) {
				Album album = new Album();
				album.name = mImusicInfo.album;
				album.musicInfoList.add(mImusicInfo);
				albumList.add(album);
			}

		} else {
			boolean existAlbum = false;
			for (Album album : albumList) {
				if (!TextUtils.isEmpty(album.name) && album.name.equals(mImusicInfo.album)) {
					existAlbum = true;
					album.musicInfoList.add(mImusicInfo);
				}
			}
			if (!existAlbum) {
				if (mImusicInfo.album != null && !TextUtils.isEmpty(mImusicInfo.album.trim())) {
					Album album = new Album();
					album.name = mImusicInfo.album;
					album.musicInfoList.add(mImusicInfo);
					albumList.add(album);
				}
			}
		}
	}

	/**
	 * 将音乐信息按歌手归类
	 * 
	 * @param mImusicInfo
	 */
	private static void addArtist(MusicInfo mImusicInfo) {
		// setArtistText may rewrite musicName and artist first. Artists match on trimmed names and
		// the first match wins; a song with a null artist never matches, so each one starts its
		// own group with a null name. Exceptions are printed so that one bad song does not stop
		// the grouping.
		try{
			if (artistList == null) {
				artistList = new ArrayList<Artist>();
			}
			setArtistText(mImusicInfo);

			if (artistList.size() == 0) {
				Artist artist = new Artist();
				artist.name = mImusicInfo.artist;
				artist.musicInfoList.add(mImusicInfo);
				artistList.add(artist);
			} else {

				boolean existArtist = false;
				try{
					for (Artist a : artistList) {
						if (a != null && a.name != null &&mImusicInfo.artist!=null&& a.name.trim().equals(mImusicInfo.artist.trim())) {
							a.musicInfoList.add(mImusicInfo);
							existArtist = true;
							break;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				if (!existArtist) {
					Artist artist = new Artist();
					artist.name = mImusicInfo.artist;
					artist.musicInfoList.add(mImusicInfo);
					artistList.add(artist);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when the artist is empty or "未知" and the name has a separator; the text before the
	 * first "-" (or "_") becomes the title and the rest the artist, without trimming. For example
	 * "Song-Singer" gives musicName "Song" and artist "Singer", on the object shared with
	 * allMusicList.
	 */
	private static void setArtistText(MusicInfo mImusicInfo) {
		if (TextUtils.isEmpty(mImusicInfo.artist) || mImusicInfo.artist.equals("未知")) {
			if (mImusicInfo.musicName.contains("-") || mImusicInfo.musicName.contains("_")) {
				String s[] = null;
				if (mImusicInfo.musicName.contains("-"))
					s = mImusicInfo.musicName.split("-", 2);
				else
					s = mImusicInfo.musicName.split("_", 2);
				mImusicInfo.musicName = s[0];
				mImusicInfo.artist = s[1];
			}
		}

	}

	/**
	 * 将音乐信息按文件夹归类
	 * 
	 * @param mImusicInfo
	 */
	private static void addFolderInfo(MusicInfo mImusicInfo) {
		// Groups by the full parent directory path and shows its last segment:
		// "/sdcard/Music/a.mp3" gives path "/sdcard/Music" and name "Music". The path needs a
		// parent directory, and exceptions here reach update's outer catch.
		File file = new File(mImusicInfo.path);
		String folderName = file.getParentFile().getName();
		String folderPath = file.getParent();

		if (folderList == null) {
			folderList = new ArrayList<Folder>();
		}
		if (folderList.size() == 0) {
			Folder folder = new Folder();
			folder.path = folderPath;
			folder.name = folderName;
			folder.musicInfoList.add(mImusicInfo);
			folderList.add(folder);

		} else {
			boolean existMusic = false;
			for (Folder folder : folderList) {
				if (folderPath.equals(folder.path)) {
					existMusic = true;
					folder.musicInfoList.add(mImusicInfo);
					break;
				}
			}

			if (!existMusic) {
				Folder folder = new Folder();
				folder.path = folderPath;
				folder.name = folderName;
				folder.musicInfoList.add(mImusicInfo);
				folderList.add(folder);
			}
		}
	}

	/**
	 * 从当前列表中获取艺人列表结果LIST
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static List<Artist> getArtistList(Context context) {
		// Same as getAlbumList(Context): a synchronous reload if empty, then a pinyin-sorted copy.
		if (artistList == null || artistList.size() == 0) {
			update(context);
		}

		List<Artist> list = new ArrayList<Artist>();
		if (artistList != null) {
			list.addAll(artistList);
			Collections.sort(list, new Comparator<Artist>() {
				@Override
				public int compare(Artist lhs, Artist rhs) {
					return Pinyin4JUtil.converterToSpell(lhs.name).compareToIgnoreCase(Pinyin4JUtil.converterToSpell(rhs.name));
				}
			});
		}

		return list;
	}

	/**
	 * 获取歌手列表，强制获取或列表为空时重新查询数据库.
	 * 列表为空、强制获取或未排序时会建立一个子线程完成查询和排序.
	 * 通过handler来拿到列表结果.handler返回的msg的what为{@link #NAVIGATE_ARTIST}
	 * @param context
	 */
	public synchronized static void getArtistList(final Context context, final boolean isEnforce,final Handler handler) {

		// isEnforce forces a database reload even when the cache is full; sorting still depends
		// only on isSort, and the handler gets a copy under NAVIGATE_ARTIST.
		if (isEnforce || artistList == null || artistList.size() == 0 || !isSort) {
			new Thread() {
				@Override
				public void run() {
					if (isEnforce || artistList == null || artistList.size() == 0) {
						update(context);
					}

					if (!isSort) {
						sortMusicInfo();
						isSort = true;
					}
					
					if (handler != null) {
						List<Artist> list = new ArrayList<Artist>();
						list.addAll(artistList);
						Message message = handler.obtainMessage();
						message.obj = list;
						message.what = NAVIGATE_ARTIST;
						handler.sendMessage(message);
					}
				}
			}.start();
			
			return;
		}
		if (handler != null) {
			List<Artist> list = new ArrayList<Artist>();
			list.addAll(artistList);
			Message message = handler.obtainMessage();
			message.obj = list;
			message.what = NAVIGATE_ARTIST;
			handler.sendMessage(message);
		}
	}

	/**
	 * Not synchronized and never sorts. With an empty cache it returns null and later posts the
	 * loaded list to the handler; otherwise it returns a copy directly and sends no message.
	 */
	public static List<Artist> getArtistList(final Context context, final Handler handler) {
		if (artistList == null || artistList.size() == 0) {
			new Thread() {
				@Override
				public void run() {
					if (artistList == null || artistList.size() == 0) {
						update(context);
					}
					
					if (handler != null) {
						List<Artist> list = new ArrayList<Artist>();
						list.addAll(artistList);
						Message message = handler.obtainMessage();
						message.obj = list;
						message.what = NAVIGATE_ARTIST;
						handler.sendMessage(message);
					}
				}
			}.start();
			
			return null;
		}
		List<Artist> list = new ArrayList<Artist>();
		list.addAll(artistList);
		
		return list;
	}
	/**
	 * 从当前列表中获取歌曲文件夹列表结果LIST
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static List<Folder> getFolderList(Context context) {
		if (folderList == null || folderList.size() == 0) {
			update(context);
		}

		List<Folder> list = new ArrayList<Folder>();
		if (folderList != null) {
			list.addAll(folderList);
			Collections.sort(list, new Comparator<Folder>() {
				@Override
				public int compare(Folder lhs, Folder rhs) {
					return Pinyin4JUtil.converterToSpell(lhs.name).compareToIgnoreCase(Pinyin4JUtil.converterToSpell(rhs.name));
				}
			});

		}

		return list;
	}

	/**
	 * Folder counterpart of getArtistList(Context, boolean, Handler), posting under
	 * NAVIGATE_FOLDER.
	 */
	public synchronized static void getFolderList(final Context context, final boolean isEnforce,final Handler handler) {

		if (isEnforce || folderList == null || folderList.size() == 0 || !isSort) {
			new Thread() {
				@Override
				public void run() {
					if (isEnforce || folderList == null || folderList.size() == 0) {
						update(context);
					}

					if (!isSort) {
						sortMusicInfo();
						isSort = true;
					}
					
					if (handler != null) {
						List<Folder> list = new ArrayList<Folder>();
						list.addAll(folderList);
						Message message = handler.obtainMessage();
						message.obj = list;
						message.what = NAVIGATE_FOLDER;
						handler.sendMessage(message);
					}
				}
			}.start();
			
			return;
		}
		if (handler != null) {
			List<Folder> list = new ArrayList<Folder>();
			list.addAll(folderList);
			Message message = handler.obtainMessage();
			message.obj = list;
			message.what = NAVIGATE_FOLDER;
			handler.sendMessage(message);
		}
	}

	/**
	 * Folder counterpart of getArtistList(Context, Handler): null plus a later message while
	 * loading, otherwise a copy and no message.
	 */
	public static List<Folder> getFolderList(final Context context, final Handler handler) {
		if (folderList == null || folderList.size() == 0) {
			new Thread() {
				@Override
				public void run() {
					if (folderList == null || folderList.size() == 0) {
						update(context);
					}
					
					if (handler != null) {
						List<Folder> list = new ArrayList<Folder>();
						list.addAll(folderList);
						Message message = handler.obtainMessage();
						message.obj = list;
						message.what = NAVIGATE_FOLDER;
						handler.sendMessage(message);
					}
				}
			}.start();
			
			return null;
		}
		List<Folder> list = new ArrayList<Folder>();
		list.addAll(folderList);
		
		return list;
	}


	
	/**
	 * 从当前列表中获取所有歌曲列表结果LIST
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static List<MusicInfo> getAllMusicInfo(Context context) {

		// An empty cache is reloaded synchronously; the caller gets a copy in allMusicList order.
		if (allMusicList == null || allMusicList.size() == 0) {
			update(context);
		}

		List<MusicInfo> list = new ArrayList<MusicInfo>();
		if (allMusicList != null) {
			list.addAll(allMusicList);
		}

		return list;
	}
	
	
	
	/**
	 * 获取当前列表中获取所有歌曲列表结果
	 * 通过handler返回，what值为 {@link #NAVIGATE_ALL}
	 * @param context
	 */
	public static void getAllMusicInfo(final Context context, final boolean isEnforce,final Handler handler) {
		// A null context does nothing and sends no message. isEnforce reloads on a new thread; the
		// flat list is never sorted here and keeps its query order.
		if (context != null) {
			if (isEnforce || allMusicList == null || allMusicList.size() == 0) {
				new Thread() {
					@Override
					public void run() {
						
						if (isEnforce || allMusicList == null || allMusicList.size() == 0) {
							update(context);
						}
						
						if (handler != null) {
							List<MusicInfo> list = new ArrayList<MusicInfo>();
							list.addAll(allMusicList);
							Message message = handler.obtainMessage();
							message.obj = list;
							message.what = NAVIGATE_ALL;
							Log.d("result",""+list.size());
							handler.sendMessage(message);
						}
					}
				}.start();
				
				return;
			}
			if (handler != null) {
				List<MusicInfo> list = new ArrayList<MusicInfo>();
				list.addAll(allMusicList);
				Message message = handler.obtainMessage();
				message.obj = list;
				message.what = NAVIGATE_ALL;
				handler.sendMessage(message);
			}
		}
	
	}

	

	/**
	 * 获取所有歌曲列表，列表为空时在数据库中查询并通过handler返回
	 * @param context
	 * @return
	 */
	public static ArrayList<MusicInfo> getAllMusicInfo(final Context context, final Handler handler) {
		// Returns the cached list object itself, not a copy, so changes by the caller alter the
		// cache; it returns null when the context is null or the list is being loaded in the
		// background.
		ArrayList<MusicInfo> list = null;
		if (context != null) {
			if (allMusicList == null || allMusicList.size() == 0) {
				new Thread() {
					@Override
					public void run() {
						if (allMusicList == null || allMusicList.size() == 0) {
							update(context);
						}
						if (handler != null) {
							List<MusicInfo> list = new ArrayList<MusicInfo>();
							list.addAll(allMusicList);
							Message message = handler.obtainMessage();
							message.obj = list;
							message.what = NAVIGATE_ALL;
							handler.sendMessage(message);
						}
					}
				}.start();
				
				return null;
			}

			list = (ArrayList<MusicInfo>) allMusicList;
		}

		return list;
	}

	/**
	 * 将所有歌曲转换为播放实体，播放界面使用
	 */
	public static List<PlayModel> musicInfoListToPlayModelList(List<MusicInfo> musicInfoList) {
		// Builds one PlayModel per song, in order, without changing the MusicInfo objects.
		List<PlayModel> playModelList = new ArrayList<PlayModel>();
		PlayModel model = null;
		MusicInfo info = null;
		for (int i = 0; i < musicInfoList.size(); i++) {
			info = musicInfoList.get(i);
			model = new PlayModel();

			// Because && binds tighter than ||, the stored names are kept when the artist is real
			// or the name has no separator; otherwise the name is split. For example "Song_Singer"
			// with artist "未知" gives musicName "Song" and songerName "Singer".
			if (!TextUtils.isEmpty(info.artist) && !info.artist.equals("未知") || !info.musicName.contains("-") && !info.musicName.contains("_")) {
				model.musicName = info.musicName;
				model.songerName = info.artist;
			} else {
				String s[] = null;
				if (info.musicName.contains("-"))
					s = info.musicName.split("-", 2);
				else
					s = info.musicName.split("_", 2);
				model.musicName = s[0];
				model.songerName = s[1];
			}
			// A name or singer that is blank after trimming becomes "未知".
			if (TextUtils.isEmpty(model.musicName) || TextUtils.isEmpty(model.musicName.trim())) {
				model.musicName = "未知";
			}
			if (TextUtils.isEmpty(model.songerName) || TextUtils.isEmpty(model.songerName.trim())) {
				model.songerName = "未知";
			}
			try {
				Flag flag = new Flag();
				// Bitrate tiers: 640 and above sets surpassFlag, 320 to 639 sqFlag, 191 to 319
				// hqFlag, and 190 or less none; for example bit 320 sets only sqFlag. If building
				// the flag JSON throws, model.flag stays unset and the conversion continues.
				if (info.bit >= 640) {
					flag.surpassFlag = 1;
				} else if (info.bit >= 320) {
					flag.sqFlag = 1;
				} else if (info.bit > 190) {
					flag.hqFlag = 1;
				}
				if(info.type == 81){
					flag.soundRaidoFlag = 1;
				}
				
				model.flag = flag.toJSON(null).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			model.musicUrl = info.path;
			// musicType 1 marks a local file addressed by musicUrl, which removeMusicFile matches
			// against the song that is playing.
			model.musicType = 1;
			model.resID = info.resID;
			model.pinYin = info.pinyin;
			model.size = info.size;
			model.duration = info.duration;
			model.resID = info.resID;
			model.type = info.type;
			model.isFavorite = info.isFavorite;
			playModelList.add(model);
		}
		return playModelList;
	}

	/**
	 * PlayModel转换为MusicInfo
	 * @param model
	 * @return
	 */
	public static MusicInfo playModelToMusicInfo(PlayModel model) {
		// Reverse mapping of the shared fields only; album, type, bitrate and flag are not carried
		// over.
		MusicInfo info = new MusicInfo();
		info.musicName = model.musicName;
		info.path = model.musicUrl;
		info.artist = model.songerName;
		info.resID = model.resID;
		info.parentID = model.parentId;
		info.pinyin = model.pinYin;
		info.size = model.size;
		info.duration = model.duration;
		info.isFavorite = model.isFavorite;
		return info;

	}

	/**
	 * 从当前列表中移除音乐文件信息，完成后通过handler通知
	 * @param context
	 * @param delList
	 *            元素类型为MusicInfo、Album、Artist、Folder、PlayModel的列表
	 * @param isDelFile 是否同时删除本地文件
	 */
	public synchronized static void remove(final Context context, List delList, final Handler handler, boolean isDelFile) {
		// Flattens a mixed list into songs: Album, Artist and Folder contribute their grouped
		// songs, a PlayModel becomes a new MusicInfo with path taken from musicUrl, and any other
		// type is ignored. A null or empty list does nothing and sends no message.
		if (delList != null && delList.size() > 0) {

			final List<MusicInfo> removeMusicList = new ArrayList<MusicInfo>();
			for (Object obj : delList) {
				if (obj instanceof MusicInfo) {
					removeMusicList.add((MusicInfo) obj);
				}
				else if (obj instanceof Album) {
					removeMusicList.addAll(((Album) obj).musicInfoList);
				}
				else if (obj instanceof Artist) {
					removeMusicList.addAll(((Artist) obj).musicInfoList);
				}
				else if (obj instanceof Folder) {
					removeMusicList.addAll(((Folder) obj).musicInfoList);
				}
				else if (obj instanceof PlayModel) {
					PlayModel tmp = (PlayModel) obj;
					MusicInfo info = new MusicInfo();
					info.musicName = tmp.musicName;
					info.path = tmp.musicUrl;
					info.artist = tmp.songerName;
					info.resID = tmp.resID;
					info.pinyin = tmp.pinYin;
					removeMusicList.add(info);
				}
			}

			// 步骤一:从数据库中删除对应的记录，按需删除本地文件
			removeMusicFile(context, removeMusicList, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Removes by equals, then regroups, sends message 0 to the caller's handler
					// (which must not be null) and notifies the listeners.
					allMusicList.removeAll(removeMusicList);

					// 步骤二:从当前查询结果中删除对应的数据
					updateWithOutQuery(context);
					handler.sendEmptyMessage(0);
					notifyMusicDataChanged();
				}
			}, isDelFile);

		}
	}

	/**
	 * 从SD卡中删除音乐文件
	 *
	 * @param delList
	 */
	private static void removeMusicFile(final Context context, final List<MusicInfo> delList, final Handler handler, final boolean isDelLocFile) {
		// Builds and shows a progress dialog that cannot be cancelled, so this must run where UI
		// can be shown; the deletion itself is queued on the shared HandlerThread.
		if (delList != null && delList.size() > 0) {
			final MainDialog dialog = DialogManager.createDialog(context);
			dialog.setCancelable(false);
			SkinManager skinManager = SkinManager.getInstance();
			View view = skinManager.layoutInflate(context, R.layout.progressbar_horizontal);

			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			progressBar.setProgress(0);
			progressBar.setMax(delList.size());
			final TextView txtInfo = (TextView) view.findViewById(R.id.txtInfo);
			txtInfo.setText(String.format("(%d/%d)", 0, delList.size()));
			skinManager.setStyle(txtInfo, "TEXT_2");

			dialog.setContentView(view);
			dialog.setTitle("正在删除本地歌曲，请稍候...");
			dialog.show();
			// Runs on the main thread: arg1 is the count done and arg2 the total, shown as
			// "(done/total)"; what 1 closes the dialog.
			Handler dlgHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					progressBar.setProgress(msg.arg1);
					txtInfo.setText(String.format("(%d/%d)", msg.arg1, msg.arg2));

					if (msg.what == 1) {
						try {
							dialog.cancel();
						} catch (IllegalArgumentException e1) {
							e1.printStackTrace();
						}
					}
				}
			};

			// Work posted to the single background looper, so deletions run one after another with
			// other work queued on that thread.
			new Handler(getThreadLooper()) {
				@Override
				public void handleMessage(Message msg) {
					DefaultDAO defaultDAO = new DefaultDAO(context);
					PlayModel curPlayModel = MusicPlayManager.getInstance(context).getPlayModel();
					int progress = 0;
					Arrays.asList(context.getResources().getStringArray(R.array.del_sysDB_del_file)).contains(PhoneUtil.getInstance(context).getPhoneUA());
					// URL of the song loaded in the player, or "" when there is none.
					String deleteCurPlayModelUrl = curPlayModel == null ? "" : curPlayModel.musicUrl;
					// When files are deleted, the whole batch stops before any change if it
					// contains the song being played: a toast is shown, the dialog is closed, and
					// no completion message is sent. Otherwise play-queue rows for these URLs are
					// deleted, except the row marked isPlaying.
					if(isDelLocFile){
						List<PlayModel> models = new ArrayList<PlayModel>();
						for (MusicInfo musicInfo : delList) {
							PlayModel model = new PlayModel();
							model.musicUrl = musicInfo.path;
							if(deleteCurPlayModelUrl != null && deleteCurPlayModelUrl.equals(model.musicUrl)){
								AppUtils.showToastWarn(context, "包含当前播放歌曲，无法完成删除操作");
								dialog.cancel();
								return;
							}else{
								model.musicType = 1;
								models.add(model);
							}
						}
						defaultDAO.deleteListByField(models, "musicUrl=? and musicType=? and isPlaying=0", new String[] { "musicUrl", "musicType" });
						models.clear();
					}
					for (MusicInfo musicInfo : delList) {
						if (curPlayModel != null && curPlayModel.musicType == 1 && musicInfo.path.equals(curPlayModel.musicUrl) && isDelLocFile) {
                            MusicPlayManager.getInstance(context).stopPlayMusic(true);
                            final String playModelUrl = deleteCurPlayModelUrl;
							new Handler(Looper.getMainLooper()) {

								@Override
								public void handleMessage(Message msg) {
									PlayModel nextModel = PlayInfoManager.getInstence(context).getNextPlayInfo(true, false);

									if (nextModel != null) {
										nextModel.isPlaying = true;
										try {
											DefaultDAO defaultDAO = new DefaultDAO(context);
											defaultDAO.update(new PlayModel(), new String[] { "isPlaying" },
													"id<>?", new String[] { String.valueOf(nextModel.id) });

											if ((nextModel.musicType == 1 && !TextUtils.isEmpty(nextModel.musicUrl))
													|| (nextModel.musicType==0 && nextModel.resID>0)) {
                                                String whereClause = "";
                                                String[] strings = null;
                                                if(nextModel.musicType == 1){
                                                    whereClause = "musicUrl=? and musicType=1";
                                                    strings = new String[]{nextModel.musicUrl};
                                                }
                                                else if(nextModel.musicType == 0){
                                                    whereClause = "resId = ?";
                                                    strings = new String[]{nextModel.resID + ""};
                                                }
												defaultDAO.insertOrUpdate(nextModel,
														new String[] { "isPlaying"}, whereClause, strings);
												defaultDAO
														.delete(PlayModel.class, "musicUrl=?",
																new String[] { playModelUrl });
												if (!TextUtils.isEmpty(nextModel.musicUrl) && nextModel.musicUrl.equals(playModelUrl)) {
													nextModel = null;
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										MusicPlayManager.getInstance(context).setPlayModel(nextModel);
									}
								}

							}.sendEmptyMessage(0);

						}
						// 把isFilter置为0，删除本地文件时同时删除相关记录
						try {
							// Setting isFilter to "0" hides the song from update's query. With
							// file deletion its listen history, download record and MusicInfo row
							// are removed as well, and if any step throws the MusicInfo row is
							// deleted anyway.
							musicInfo.isFilter = "0";
							defaultDAO.update(musicInfo, new String[] { "isFilter" }, "path=?",
									new String[] { musicInfo.path });
							if(isDelLocFile){
								ListenHistoryService.getInstance(context).deleteLocal(musicInfo.path, null);
								defaultDAO.delete(DownloadInfo.class, "savePath=?", new String[] { musicInfo.path });
								defaultDAO.delete(MusicInfo.class, "path=?",
										new String[] { musicInfo.path });
							}
						} catch (Exception e) {
							defaultDAO.delete(MusicInfo.class, "path=?",
									new String[] { musicInfo.path });
							e.printStackTrace();
						}

						// Counts every processed song, whether or not a file was actually removed.
						progress++;

						// After the audio file is deleted, its lyric files go too: "/x/Song.mp3"
						// gives "/x/Song.lrc" and the directory "/x/Song" if it exists. A path
						// with no dot makes substring throw, which is caught.
						if(isDelLocFile && FileUtil.deleteFile(musicInfo.path)){
							try {
								int index = musicInfo.path.lastIndexOf(".");
								String lrcPath = musicInfo.path.substring(0, index);
								FileUtil.deleteFile(lrcPath+".lrc");
								File lrcDir = new File(lrcPath);
								if(lrcDir.exists()){
									FileUtil.removeDir(lrcDir);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						dlgHandler.obtainMessage(0, progress, delList.size()).sendToTarget();
						try {
							DefaultDAO df = new DefaultDAO(context);
							// Ring rows for the path are removed whether or not the file is
							// deleted.
							df.delete(Ring.class, "path=?", new String[] { musicInfo.path });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if(isDelLocFile) {
						DownloadManager.getInstance().notifyDownloadCountChanged();
					}
					FavoriteManager.getInstance(context).notifyFavoriteChangeListener();

					if (handler != null) {
						// arg1 carries the number of songs processed; the dialog is closed after
						// the caller is told.
						handler.obtainMessage(0, progress, 0).sendToTarget();
					}
					dlgHandler.obtainMessage(1, progress, delList.size()).sendToTarget();
				}
			}.sendEmptyMessage(0);

		} else {
			// With nothing to delete the handler is told at once with zero counts, and no dialog
			// is shown.
			if (handler != null) {
				handler.obtainMessage(0, 0, 0).sendToTarget();
			}
		}
	}

	/**
	 * 彻底根据条件删除数据库里所有匹配的音乐文件信息
	 *
	 * @param context
	 * @param delList
	 *            元素类型为MusicInfo、Album、Artist、Folder的列表
	 */

	public static void removeMusicInfo(Context context, List<Object> delList, Handler handler) {
		// Runs on the caller's thread: for each song it deletes the app row, the system media
		// store entry whose _data equals the path, and any Ring rows. The handler is told only
		// when it is not null and both counts from the last song are not -1; in that case the
		// system table is copied back in and the cache cleared first. An exception stops
		// everything without a message.
		if (delList != null && delList.size() > 0) {

			List<MusicInfo> removeMusicList = new ArrayList<MusicInfo>();
			for (Object obj : delList) {
				if (obj instanceof MusicInfo) {
					removeMusicList.add((MusicInfo) obj);
				}
				else if (obj instanceof Album) {
					removeMusicList.addAll(((Album) obj).musicInfoList);
				}
				else if (obj instanceof Artist) {
					removeMusicList.addAll(((Artist) obj).musicInfoList);
				}
				else if (obj instanceof Folder) {
					removeMusicList.addAll(((Folder) obj).musicInfoList);
				}
			}

			long deleteCount = -1;
			int deleteCount2 = -1;
			try {
				for (MusicInfo musicInfo : removeMusicList) {

					DefaultDAO defaultDAO = new DefaultDAO(context);
					deleteCount = defaultDAO.delete(MusicInfo.class, "path=?", new String[] { musicInfo.path });
					deleteCount2 = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							"_data=?", new String[] { musicInfo.path });
					try {
						DefaultDAO df = new DefaultDAO(context);
						df.delete(Ring.class, "path=?", new String[] { musicInfo.path });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (handler != null) {
					if (deleteCount != -1 && deleteCount2 != -1) {
						getMusicInfoFromSystemDB(context);
						handler.obtainMessage(0).sendToTarget();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Drops from memory only the songs whose path contains ".imusic"; the group lists and the
	 * database are not touched. The iterator's remove keeps the loop valid, and listeners are
	 * notified only when the list was not empty.
	 */
	public static void cleanCachedMusicFile(){
		if(allMusicList != null && allMusicList.size() > 0){
			synchronized (allMusicList) {
				Iterator<MusicInfo> iterator = allMusicList.iterator();
				MusicInfo musicInfo = null;
				while(iterator.hasNext()){
					musicInfo = iterator.next();

					if(musicInfo.path.contains(".imusic")){
						iterator.remove();
					}
				}
			}

			notifyMusicDataChanged();
		}
	}
	
	/**
	 * Creates and starts the thread on first call; getLooper waits until the thread's Looper is
	 * ready.
	 */
	private static Looper getThreadLooper(){
		if(handlerThread == null){
			handlerThread = new HandlerThread("musicInfoManager");
			handlerThread.start();
		}
		return handlerThread.getLooper();
	}
	
	/***
	 * 扫描SD卡写入系统媒体文件数据库
	 * @param context
	 * @param mHandler
	 */
	public synchronized static void updateFromSystemDB(final Context context, final Handler mHandler) {
		// When the scan callback receives what 1, it copies the system media store into the app
		// table and clears the cache on the background thread, then sends an empty message 0 to
		// mHandler if one was given.
		MediaUtil.scanMedia(context, new Handler(getThreadLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					MusicInfoManager.getMusicInfoFromSystemDB(context);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		});
	}
	/**
	 * 系统媒体文件数据库更新到自定义数据库
	 * @param context
	 * @param mHandler
     * @param isScan 是否先扫描媒体文件
     */
	public synchronized static void updateFromSystemDB(final Context context, final Handler mHandler, boolean isScan) {
		// Without scanning, it reads the media store on a new thread, passes it to
		// insertOrUpdateSystemDB with "未知" as the placeholder, and clears the cache; mHandler must
		// not be null on this path.
		if(isScan) {
			updateFromSystemDB(context,mHandler);
		}else{
			new Thread() {
				@Override
				public void run() {
					List<MediaUtil.MusicInfo> systemMediaInfo = MediaUtil.getSystemMediaInfo(context, null, null, null);
					DefaultDAO defaultDAO = new DefaultDAO(context);
					defaultDAO.insertOrUpdateSystemDB(systemMediaInfo,mHandler,"未知");
					MusicInfoManager.clear();
					mHandler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	/**
	 * 媒体库数据刷新
	 * @param scanMediaInfoList
	 * @param selectFolderScanDir
     * @param mHandler
     */
	public synchronized static void updateMediaDB(final List<MusicInfo> scanMediaInfoList, final List<String> selectFolderScanDir, final Handler mHandler){
		new Thread(){
			@Override
			public void run() {
				// Uses the application context. With no folder list, every song is first set to
				// isFilter '0', so only songs written by insertMediaDBForScan show again; an
				// exception is printed and no message is sent.
				try {
					Context context = ImusicApplication.getInstence();
					DefaultDAO defaultDAO = new DefaultDAO(context);
					if(selectFolderScanDir == null) {
						String sql = "update MusicInfo set isFilter = '0'";//所有歌曲置为不显示
						defaultDAO.getWritableDataBase().execSQL(sql);
					}
					DefaultDAO df = new DefaultDAO(context);
					df.insertMediaDBForScan(scanMediaInfoList, mHandler, selectFolderScanDir);
					MusicInfoManager.clear();
					mHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 根据指定路径扫描媒体库
	 * @param context
	 * @param fileDirs
	 * @param mHandler
     */
	public synchronized static void updateFromSystemDB(final Context context, String fileDirs, final Handler mHandler) {
		// Same as the whole-storage updateFromSystemDB, but scanning only the given directories.
		MediaUtil.scanMediaFile(context, fileDirs, new Handler(getThreadLooper()){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					MusicInfoManager.getMusicInfoFromSystemDB(context);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		});
	}

	/**
	 * 下载歌曲结束后更新当前的列表
	 * @param mContext
	 */
	public static void updateDownloadMedia(final Context mContext,MediaUtil.MusicInfo mediaInfo) {
		// Runs on the caller's thread and applies the same 20-second rule; a shorter file is
		// ignored without any notice.
		DefaultDAO defaultDAO = new DefaultDAO(mContext);
		List<String> scans = Arrays.asList(mContext.getResources().getStringArray(R.array.scan_ignore_duration));
		if(mediaInfo.duration > MIN_MUSIC_TIME || scans.contains(PhoneUtil.getInstance(mContext).getPhoneUA())) {
			MusicInfo mInfo = new MusicInfo();
			mInfo.musicName = mediaInfo.name;
			mInfo.album = mediaInfo.album;
			mInfo.artist = "<unknown>".equals(mediaInfo.artist) ? "未知" : mediaInfo.artist;
			mInfo.path = mediaInfo.path;
			mInfo.size = mediaInfo.size;
			mInfo.duration = mediaInfo.duration;
			mInfo.pinyin = Pinyin4JUtil.converterToSpell(mInfo.musicName);
			// Matched by path, only album, pinyin and size are named for update; the row is then
			// read back by path alone and appended to the cache before regrouping and notifying.
			defaultDAO.insertOrUpdate(mInfo, new String[]{"album", "pinyin", "size"}, "path=?", new String[]{mInfo.path});
			List<MusicInfo> list = defaultDAO.queryToModel(MusicInfo.class, true, "path=?", new String[]{mInfo.path}, "pinyin asc");
			if (allMusicList != null) {
				allMusicList.addAll(list);
			}
			updateWithOutQuery(mContext);
			notifyMusicDataChanged();
		}
	}
	
	/**
	 * Calls each live listener synchronously on the thread that made the change, which may be a
	 * worker thread, and skips references that have been cleared.
	 */
	private static void notifyMusicDataChanged(){
		if(musicDataChangeListeners != null){
			for (WeakReference<MusicDataChangeListener> lister : musicDataChangeListeners) {
				if(lister.get() != null){
					lister.get().musicDataChange();
				}
			}
		}
	}
	
	/**
	 * 判断当前要播放的歌曲是否已经是本地的音樂了
	 * @param context
	 * @return
	 */
	public static boolean existMusic(Context context,MusicInfo info) {
		// Loads the cache if it is empty, then tests membership with List.contains, which depends
		// on MusicInfo.equals.
		return getAllMusicInfo(context).contains(info);
	}
	
	/**
	 * 判断资源ID和路径对应的歌曲是否存在本地列表中
	 * @return
	 */
	public static boolean existMusic(Context context,long resID,String path) {
		// The probe carries only resID and path, so the match depends on which of these
		// MusicInfo.equals compares.
		MusicInfo info = new MusicInfo();
		info.resID = resID;
		info.path = path;
		return existMusic(context, info);
	}

	/**
	 * 线上资源ID是否存在本地列表中，如果存在就返回存在本地的路径
	 * @return
	 */
	public static String existMusic(Context context,long resId) {
		// Ids below 1 count as having no online id and return null without loading; otherwise the
		// path of the first cached song with an equal resID is returned, loading the cache
		// synchronously if needed.
		if(resId < 1) {
			return null;
		}
		for (MusicInfo info : getAllMusicInfo(context)) {
			if(info.resID == resId){
				return info.path;
			}
		}
		return null;
	}
	
	
	/**
	 * Private constructor; every member is static.
	 */
	private MusicInfoManager() {

	}

	
	
	/**
	 * 专辑信息
	 * 
	 */
	public static class Album {

		public String name;
		/**
		 * Filled by addAlbum with songs whose album equals name exactly.
		 */
		public List<MusicInfo> musicInfoList = new ArrayList<MusicInfo>();

	}

	public static class Artist {
		public String name;
		/**
		 * Songs whose trimmed artist equals this name; name may be null for songs with no artist.
		 */
		public List<MusicInfo> musicInfoList = new ArrayList<MusicInfo>();
	}

	public static class Folder {
		/**
		 * Absolute parent directory, used as the grouping key; name is its last segment and is
		 * used for display and sorting.
		 */
		public String path;
		public String name;
		public List<MusicInfo> musicInfoList = new ArrayList<MusicInfo>();
	}
	/**
	 * 媒体扫描返回参数
	 *
	 */
	public enum MediaScanInfo {
		SUCCESS_COUNT,
		FILTER_COUNT,
		ADD_COUNT,
		UPDATE_COUNT,
	}
	
}
