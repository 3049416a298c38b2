/*
 * Keeps process-wide static caches of music data and runs fetches for ranking lists and their
 * songs, radio tags and songs, and sound radio lists and songs. Each fetch method fills a request
 * command, starts a new thread that passes it to NetworkManager, and reports results only by
 * posting messages to the caller's Handler, so the caller reads them on that Handler's looper. A
 * live result, and a cached one where networkCache is overridden, posts what 0 with the command
 * object. Failure handling varies by method, from a toast alone to messages with what 9, -1 or 1.
 * No method here writes the static lists.
 */
package com.telmerex.imusic.controller.songForm;

import android.content.Context;
import android.os.Handler;

import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.iting.musiclib.cmd.CmdGetSoundRadioSongs;
import com.telmerex.iting.musiclib.cmd.cmd_GetMusicTopSong;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetMusicToplist;
import com.telmerex.net.imusic.CmdGetRadioSongs;
import com.telmerex.net.imusic.CmdGetRadioTags;
import com.telmerex.net.imusic.CmdGetSoundRadioList;
import com.telmerex.net.imusic.element.MVInfo;
import com.telmerex.net.imusic.element.RadioTags;
import com.telmerex.net.imusic.element.RankData;
import com.telmerex.net.imusic.element.SongForm;

import java.util.List;

public class SongManager {

	/**
	 * Static, so every instance and caller shares these lists; they stay null until some caller
	 * assigns them, and nothing in this class does.
	 */
	public static List<RadioTags> dat_Radio = null;
	public static List<MVInfo> dat_mv = null;
	public static List<RankData> dat_SongRank = null;
	public static List<SongForm> dat_SongForm = null;
	private static SongManager instance = null;

	/**
	 * Public, so more instances can exist besides the one from getInstance, but they all share the
	 * static lists.
	 */
	public SongManager() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on each later call.
	 */
	public static SongManager getInstance() {
		if (instance == null) {
			instance = new SongManager();
		}
		return instance;
	}

	/**
	 * Posts what 0 with the command on a live or cached result. On failure it shows a toast and
	 * posts what 9 with response.resInfo. A null handler drops every message but the toast still
	 * shows.
	 */
	public void getSongRankingList(final Context context, final String parentPath, final int page, final int size, final Handler handler) {
		Thread rankingListThread = new Thread() {
			@Override
			public void run() {
				CmdGetMusicToplist cmdGetMusicToplist = new CmdGetMusicToplist();
				cmdGetMusicToplist.request.page = page;
				cmdGetMusicToplist.request.size = size;
				cmdGetMusicToplist.request.parentPath = parentPath;
				NetworkManager.getInstance().connector(context, cmdGetMusicToplist, new QuietHandler(context) {

					@Override
					protected void networkEnd(Object resultObj) {
						if (resultObj instanceof CmdGetMusicToplist) {
							final CmdGetMusicToplist cmdGetMusicToplist = (CmdGetMusicToplist) resultObj;
							if (handler != null) {
								handler.obtainMessage(0, cmdGetMusicToplist).sendToTarget();
							}
						}
					}

					@Override
					public void networkError(Object resultObj, String eCode,
											 String eMessage) {
						if (resultObj != null && resultObj instanceof CmdGetMusicToplist) {
							final CmdGetMusicToplist cmdGetMusicToplist = (CmdGetMusicToplist) resultObj;
							AppUtils.showToast(context, eMessage == null ? "加载失败" : eMessage);
							if (handler != null) {

								handler.obtainMessage(9, cmdGetMusicToplist.response.resInfo).sendToTarget();
							}
						}
					}

					@Override
					public void networkCache(Object resultObj) {
						if (resultObj instanceof CmdGetMusicToplist) {
							final CmdGetMusicToplist cmdGetMusicToplist = (CmdGetMusicToplist) resultObj;
							if (handler != null) {
								handler.obtainMessage(0, cmdGetMusicToplist).sendToTarget();
							}
						}
					}
				});
			}
		};
		rankingListThread.start();

	}


	/**
	 * Posts what 0 with the command whether loadMore is true or false, so the caller must tell
	 * first loads and appends apart itself. Failure posts what -1 with response.resInfo and shows
	 * no toast; cached results are not forwarded.
	 */
	public void getSongRankingListDetail(final Context context, final String parentPath, final int restId, final int page, final int size, final boolean loadMore, final Handler handler) {
		Thread rankingListThread = new Thread() {
			@Override
			public void run() {
				cmd_GetMusicTopSong cmd = new cmd_GetMusicTopSong();
				cmd.request.resid = restId;
				cmd.request.page = page;
				cmd.request.size = size;
				cmd.request.parentPath = parentPath;
				NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

					@Override
					protected void networkEnd(Object resultObj) {
						if (resultObj instanceof cmd_GetMusicTopSong) {
							final cmd_GetMusicTopSong cmdGetMusicTopSong = (cmd_GetMusicTopSong) resultObj;
							if (!loadMore) {
								if (handler != null) {
									handler.obtainMessage(0, cmdGetMusicTopSong).sendToTarget();
								}
							} else {
								if (handler != null) {
									handler.obtainMessage(0, cmdGetMusicTopSong).sendToTarget();
								}
							}
						}
					}

					@Override
					public void networkError(Object resultObj, String eCode,
											 String eMessage) {
						if (resultObj != null && resultObj instanceof cmd_GetMusicTopSong) {
							final cmd_GetMusicTopSong cmdGetMusicTopSong = (cmd_GetMusicTopSong) resultObj;
							if (handler != null) {
								handler.obtainMessage(-1, cmdGetMusicTopSong.response.resInfo).sendToTarget();
							}
						}
					}
				});
			}
		};
		rankingListThread.start();
	}

	/**
	 * Live and cached tags both post what 0 with the command. On failure it only shows a toast, so
	 * the handler receives no message.
	 */
	public void getRadioTagsList(final Context context, final String parentPath, final Handler handler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				final CmdGetRadioTags tag = new CmdGetRadioTags();
				tag.request.parentPath = parentPath;

				NetworkManager.getInstance().connector(context, tag, new QuietHandler(context) {
					@Override
					protected void networkEnd(Object resultObj) {
						if (resultObj instanceof CmdGetRadioTags) {
							final CmdGetRadioTags cmdGetRadioTags = (CmdGetRadioTags) resultObj;
							if (handler != null) {
								handler.obtainMessage(0, cmdGetRadioTags).sendToTarget();
							}
						}
					}

					@Override
					public void networkError(Object resultObj, String eCode,
						String eMessage) {
						if (resultObj != null && resultObj instanceof CmdGetRadioTags) {
							AppUtils.showToast(context, eMessage == null ? "加载失败" : eMessage);
						}
					}
					@Override
					public void networkCache(Object resultObj) {
						if (resultObj instanceof CmdGetRadioTags) {
							final CmdGetRadioTags cmdGetRadioTags = (CmdGetRadioTags) resultObj;
							if (handler != null) {
								handler.obtainMessage(0, cmdGetRadioTags).sendToTarget();
							}
						}
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Radio songs. Success sends what 0. Errors show a toast but send nothing to the handler.
	 */
	public void getRadioDetail(final Context context, final String parentPath, final String tagid, final int page, final int size, final Handler handler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// tag_id, page, size and parentPath go into the request as given; cached results
				// are not forwarded to the handler.
				final CmdGetRadioSongs cmdGetRadioSongs = new CmdGetRadioSongs();
				cmdGetRadioSongs.request.tag_id = tagid;
				cmdGetRadioSongs.request.page = page;
				cmdGetRadioSongs.request.size = size;
				cmdGetRadioSongs.request.parentPath = parentPath;
				NetworkManager.getInstance().connector(context, cmdGetRadioSongs, new QuietHandler(context) {

					@Override
					protected void networkEnd(Object resultObj) {
						if (resultObj instanceof CmdGetRadioSongs) {
							final CmdGetRadioSongs cmdGetRadioSongs = (CmdGetRadioSongs) resultObj;
							if (handler != null) {
								handler.obtainMessage(0, cmdGetRadioSongs).sendToTarget();
							}
						}
					}

					@Override
					public void networkError(Object resultObj, String eCode,
											 String eMessage) {
						if (resultObj != null && resultObj instanceof CmdGetRadioSongs) {
							final CmdGetRadioSongs cmdGetRadioSongs = (CmdGetRadioSongs) resultObj;
							AppUtils.showToast(context, eMessage == null ? "加载失败" : eMessage);
						}
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Unlike the other methods, page and size come before parentPath. Success posts what 0 with
	 * the command; failure shows a toast and posts an empty what 1 with no payload.
	 */
	public void getSoundRadioList(final Context context, final int page, final int size, final String parentPath, final Handler handler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				CmdGetSoundRadioList cmdGetSoundRadioList = new CmdGetSoundRadioList();
				cmdGetSoundRadioList.request.page = page;
				cmdGetSoundRadioList.request.size = size;
				cmdGetSoundRadioList.request.parentPath = parentPath;
				NetworkManager.getInstance().connector(context, cmdGetSoundRadioList, new QuietHandler(context) {

					@Override
					protected void networkEnd(Object resultObj) {
						if (resultObj instanceof CmdGetSoundRadioList) {
							final CmdGetSoundRadioList cmdGetSoundRadioList = (CmdGetSoundRadioList) resultObj;
							if (handler != null) {
								handler.obtainMessage(0, cmdGetSoundRadioList).sendToTarget();
							}
						}
					}

					@Override
					public void networkError(Object resultObj, String eCode,
											 String eMessage) {
						if (resultObj != null && resultObj instanceof CmdGetSoundRadioList) {
							AppUtils.showToast(context, eMessage == null ? "加载失败" : eMessage);
							if(handler != null)
								handler.sendEmptyMessage(1);
						}
					}
				});
			}
		};
		thread.start();
	}



	/**
	 * Sends tag id, name and order along with the paging fields. Success posts what 0 with the
	 * command; failure shows a toast and posts an empty what 1. Cached results are not forwarded.
	 */
	public void getSoundRadioDetail(final Context context, final String parentPath, final String tagid, final String tagName, final String tag_order,
		final int page, final int size, final Handler handler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				final CmdGetSoundRadioSongs cmdGetSoundRadioSongs = new CmdGetSoundRadioSongs();
				cmdGetSoundRadioSongs.request.tag_id = tagid;
				cmdGetSoundRadioSongs.request.tag_name = tagName;
				cmdGetSoundRadioSongs.request.tag_order = tag_order;
				cmdGetSoundRadioSongs.request.page = page;
				cmdGetSoundRadioSongs.request.size = size;
				cmdGetSoundRadioSongs.request.parentPath = parentPath;
				NetworkManager.getInstance().connector(context, cmdGetSoundRadioSongs, new QuietHandler(context) {

					@Override
					protected void networkEnd(Object resultObj) {
						if (resultObj instanceof CmdGetSoundRadioSongs) {
							final CmdGetSoundRadioSongs cmdGetSoundRadioSongs = (CmdGetSoundRadioSongs) resultObj;
							if (handler != null)
								handler.obtainMessage(0, cmdGetSoundRadioSongs).sendToTarget();
						}
					}

					@Override
					public void networkError(Object resultObj, String eCode,
											 String eMessage) {
						if (resultObj != null && resultObj instanceof CmdGetSoundRadioSongs) {
							final CmdGetSoundRadioSongs cmdGetSoundRadioSongs = (CmdGetSoundRadioSongs) resultObj;
							AppUtils.showToast(context, eMessage == null ? "加载失败" : eMessage);
							if(handler != null)
								handler.sendEmptyMessage(1);
						}
					}
				});
			}
		};
		thread.start();
	}
}
