/*
 * Wraps the DIY ringtone server calls behind one shared manager. Each request method starts a
 * background thread, fills a command object's request fields, and passes it to NetworkManager's
 * connector together with a QuietHandler. That handler's networkEnd and networkError callbacks
 * report the outcome to the caller, usually as Android Handler messages (0 for success, 1 for
 * failure) and in two places through the ILoadDataResponse or CallBackIsOpenDataImpl callbacks.
 * Three list fields keep the latest recommendation, hot-word and search results, and each success
 * callback overwrites them. A static Activity list lets screens register so exitAllActivity can
 * finish them together, and makeRingtoneFilename picks a local file name not yet taken.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyAuthorRanking;
import com.telmerex.net.imusic.CmdCrDiyBackgoundMusicList;
import com.telmerex.net.imusic.CmdCrDiyCancelOrder;
import com.telmerex.net.imusic.CmdCrDiyCustomConfig;
import com.telmerex.net.imusic.CmdCrDiyIsOpen;
import com.telmerex.net.imusic.CmdCrDiyRecommendList;
import com.telmerex.net.imusic.CmdCrDiyRecordUploadSave;
import com.telmerex.net.imusic.CmdCrDiyRingTTS;
import com.telmerex.net.imusic.CmdCrDiySendListen;
import com.telmerex.net.imusic.CmdCrDiySendZan;
import com.telmerex.net.imusic.CmdCrDiySmsSubscrible;
import com.telmerex.net.imusic.CmdCrDiySpeaks;
import com.telmerex.net.imusic.CmdCrDiyTTSSave;
import com.telmerex.net.imusic.CmdCrDiyUpdateName;
import com.telmerex.net.imusic.CmdCrDiyWorksRanking;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.CmdGetCatalogByIshang;
import com.telmerex.net.imusic.CmdGetRing;
import com.telmerex.net.imusic.CmdGetRingByIshang;
import com.telmerex.net.imusic.CmdHotWordQuery;
import com.telmerex.net.imusic.CmdSearch;
import com.telmerex.net.imusic.element.ArrayOfSpeakerAndType;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every network method returns before its reply arrives; the only one that also returns a value is
 * the ILoadDataResponse search, which hands back the current searchList.
 */
public class DIYManager {

	/**
	 * Latest recommendation list; getDIYCuttingList and the Handler-based getSearchList reset it
	 * to an empty list when they start, and a successful recommendation reply replaces it with the
	 * server list.
	 */
	private List<Ring> diyRingList;
	/**
	 * Latest hot-word list; getSearchBoxList resets it to empty at request start and replaces it
	 * from the reply.
	 */
	private List<String> searchKeyList;
	/**
	 * Latest song search result; both getSearchList overloads write it from their success
	 * callbacks, and the ILoadDataResponse overload also resets and returns it.
	 */
	private List<ResBase> searchList;
	private static DIYManager instance;
	/**
	 * Creates the single instance on the first call; every later call returns that same object.
	 */
	public static DIYManager getInstance() {
		if (instance == null)
			instance = new DIYManager();
		return instance;
	}

	/**
	 * 获取专属定制列表
	 * 
	 * @param context
	 * @param mHandler
	 */
	public void getDIYCuttingCatalogList(final Context context,
			final Handler mHandler) {
		// Runs on its own thread so the caller never blocks; an exception while building or
		// sending the request is printed and dropped, and then the handler receives no message at
		// all.
		new Thread() {
			public void run() {
				try {
					// The command type depends on the running app's package name: the matching
					// package uses the ByIshang command with its own fixed catalog id, every other
					// package uses CmdGetCatalog.
					if ("com.fenberen.ishang".equals(context.getPackageName())) {
						CmdGetCatalogByIshang cmdGetCatalog = new CmdGetCatalogByIshang();
						// Always page 1 with at most 20 rows, so a catalog with more entries is
						// cut off at the first 20.
						cmdGetCatalog.request.resId = 90000656L;
						cmdGetCatalog.request.resType = 32;
						cmdGetCatalog.request.pageNum = 1;
						cmdGetCatalog.request.maxRows = 20;
						NetworkManager.getInstance().connector(context,cmdGetCatalog ,new QuietHandler(context) {

							@Override
							protected void networkEnd(Object resObj) {
									// Posts the whole command object as message 0, and the
									// receiver reads the response from it; a null handler is
									// allowed and simply gets nothing.
									if (resObj instanceof CmdGetCatalogByIshang && mHandler !=null) {
										mHandler.obtainMessage(0, resObj).sendToTarget();
									}
							}
							@Override
							protected void networkError(Object reqObj,String code, String errorDesc) {
								if (mHandler!=null) {
									// Failure is message 1 with no payload, so the receiver cannot
									// see the error text.
									mHandler.obtainMessage(1).sendToTarget();
								} 
							}
						});
					} else {
						// Same paging as the branch above, but networkEnd must now check for
						// CmdGetCatalog, since that is the type this branch sends.
						CmdGetCatalog cmdGetCatalog = new CmdGetCatalog();
						if ("com.fenberen.iting".equals(context.getPackageName())||"com.fenberen.xjiting".equals(context.getPackageName())) {
							cmdGetCatalog.request.resId = 63830932L;
						} else {
							cmdGetCatalog.request.resId = 63830932L;
						}
						cmdGetCatalog.request.resType = 32;
						cmdGetCatalog.request.pageNum = 1;
						cmdGetCatalog.request.maxRows = 20;
						NetworkManager.getInstance().connector(context, cmdGetCatalog,new QuietHandler(context) {@Override
						protected void networkEnd(Object resObj) {
							if (resObj instanceof CmdGetCatalog&& mHandler !=null) {
								mHandler.obtainMessage(0, resObj).sendToTarget();
							}
						}@Override
							protected void networkError(Object reqObj,String code, String errorDesc) {
								if (mHandler!=null) {
									mHandler.obtainMessage(1).sendToTarget();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * 获取专属定制对应的列表歌曲
	 * 
	 * @param context
	 * @param mHandler
	 */
	public void getDIYCuttingCatalogSongs(final Context context,
			final Handler mHandler, final long resId,final int maxRows,final int pageNum) {
		// Fetches one page of songs under the catalog resId given by the caller; pageNum and
		// maxRows are passed through unchecked, and messages follow the catalog list: 0 with the
		// command, 1 without payload.
		new Thread() {
			public void run() {
				try {
						CmdGetCatalog cmdGetCatalog = new CmdGetCatalog();
						cmdGetCatalog.request.resId = resId;
						cmdGetCatalog.request.resType = 5;
						cmdGetCatalog.request.pageNum = pageNum;
						cmdGetCatalog.request.maxRows = maxRows;
						// parentId is fixed, so this method only addresses songs below that one
						// parent catalog whatever resId is passed.
						cmdGetCatalog.request.parentId = 63831042L;
						NetworkManager.getInstance().connector(context, cmdGetCatalog,new QuietHandler(context) {@Override
						protected void networkEnd(Object resObj) {
							if (resObj instanceof CmdGetCatalog&& mHandler !=null) {
								mHandler.obtainMessage(0, resObj).sendToTarget();
							}
						}@Override
							protected void networkError(Object reqObj,String code, String errorDesc) {
								if (mHandler!=null) {
									mHandler.obtainMessage(1).sendToTarget();
								}
							}
						});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 
	 * 个性化彩铃推荐列表
	 * 
	 * @param pageNum
	 *            当前页码[从1开始]
	 * @param maxRows
	 *            每页记录数
	 * @param context
	 */
	public void getDIYCuttingList(final Context context, final int pageNum,
			final int maxRows, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					// Resets the shared field before the request, so a reader between now and the
					// reply sees an empty list rather than the previous page.
					diyRingList = new ArrayList<Ring>();
					CmdCrDiyRecommendList cmdCrDiyRecommendList = new CmdCrDiyRecommendList();
					cmdCrDiyRecommendList.request.pageNum = pageNum;
					cmdCrDiyRecommendList.request.maxRows = maxRows;
					NetworkManager.getInstance().connector(context,cmdCrDiyRecommendList , new QuietHandler(context) {

						@Override
						protected void networkEnd(Object resObj) {
							try {
								if (resObj instanceof CmdCrDiyRecommendList) {
									CmdCrDiyRecommendList mRecommendList = (CmdCrDiyRecommendList) resObj;
									// Stores the server list in the field and posts the same list
									// object as message 0; a null handler throws here and the
									// catch below only prints it.
									diyRingList = mRecommendList.response.resList;
									handler.obtainMessage(0, diyRingList).sendToTarget();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void networkError(Object reqObj, String resultCode,String errorDesc) {
							try {
								if (reqObj != null && reqObj instanceof CmdCrDiyRecommendList) {
									CmdCrDiyRecommendList mRecommendList = (CmdCrDiyRecommendList) reqObj;
								}
								// Failure is reported only when maxRows is 1; for example, a
								// failed call with maxRows 20 sends no message, so a page load
								// must not wait on message 1.
								if (maxRows == 1) {
									handler.sendEmptyMessage(1);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 获取搜索热词列表
	 * 
	 * @param context
	 * @param handler
	 */
	public void getSearchBoxList(final Context context, final String key,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					// Starts from an empty list so that, until the reply arrives, the field shows
					// no suggestions.
					searchKeyList = new ArrayList<String>();
					CmdHotWordQuery cmdGetBannerNews = new CmdHotWordQuery();
					cmdGetBannerNews.request.keyword = key;
					// The keyword goes to the server as typed and up to 30 hot words are
					// requested.
					cmdGetBannerNews.request.maxRows = 30;
					NetworkManager.getInstance().connector(context, cmdGetBannerNews,new QuietHandler(context) {

						@Override
						protected void networkEnd(Object resObj) {
							if (resObj instanceof CmdHotWordQuery) {
								CmdHotWordQuery mCmdHotWordQuery = (CmdHotWordQuery) resObj;
								searchKeyList = mCmdHotWordQuery.response.result;
								handler.obtainMessage(0, searchKeyList).sendToTarget();
							}
						}@Override
						public void networkError(Object reqObj, String resultCode,String errorDesc) {
							// Errors post nothing, so the caller only ever receives message 0 with
							// the suggestion list.
							if (reqObj != null && reqObj instanceof CmdHotWordQuery) {
								CmdHotWordQuery mCmdHotWordQuery = (CmdHotWordQuery) reqObj;
							}
						}});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 根据输入框内容搜索歌曲
	 * 
	 * @param context
	 * @param searchKey
	 * @param pageIndex
	 * @param handler
	 */
	public void getSearchList(final Context context, final String searchKey,
			final int pageIndex, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					// Clears diyRingList, not searchList; the search results themselves go into
					// searchList in networkEnd.
					diyRingList = new ArrayList<Ring>();
					CmdSearch cmdSearch = new CmdSearch();
					cmdSearch.request.type = 0;//0：歌曲搜索  1：专辑搜索  2：艺术家搜索
					cmdSearch.request.key = searchKey;
					cmdSearch.request.pageNum = pageIndex;
					// Page size is fixed at 20; pageIndex picks which page of 20 is returned.
					cmdSearch.request.maxRows = 20;
					cmdSearch.request.responseType = "Ring";
					NetworkManager.getInstance().connector(context, cmdSearch, new QuietHandler(context) {

						@Override
						protected void networkEnd(Object resObj) {
							if (resObj instanceof CmdSearch) {
								CmdSearch mCmdSearch = (CmdSearch) resObj;
								searchList = mCmdSearch.response.resList;
								handler.obtainMessage(0, searchList)
										.sendToTarget();
							}
						}@Override
						public void networkError(Object reqObj, String resultCode,String errorDesc) {
							if (reqObj != null && reqObj instanceof CmdSearch) {
								CmdSearch mCmdSearch = (CmdSearch) reqObj;
							}
							// Unlike the recommendation list, every failure here is posted as
							// message 1 carrying the server's error description.
							handler.obtainMessage(1, errorDesc).sendToTarget();
						}});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * 根据输入框内容搜索歌曲
	 * 
	 * @param context
	 * @param searchKey
	 * @param pageIndex
	 * @param responseInterface
	 * @param isLoadNext
	 */
	public List<ResBase> getSearchList(final Context context, final String searchKey,final int pageIndex,final ILoadDataResponse responseInterface,final boolean isLoadNext) {
		// Runs on the caller's thread, with only the reply coming back through the QuietHandler; a
		// new empty list is set first so the error path below has a list to pass on.
		searchList= new ArrayList<ResBase>();
					CmdSearch cmdSearch = new CmdSearch();
					cmdSearch.request.type = 0;//0：歌曲搜索  1：专辑搜索  2：艺术家搜索
					cmdSearch.request.key = searchKey;
					cmdSearch.request.pageNum = pageIndex;
					cmdSearch.request.maxRows = 20;
					cmdSearch.request.responseType = "Ring";
					NetworkManager.getInstance().connector(context, cmdSearch, new QuietHandler(context) {

						@Override
						protected void networkEnd(Object resObj) {
							try {
								if (resObj instanceof CmdSearch) {
									CmdSearch mCmdSearch = (CmdSearch) resObj;
									searchList = mCmdSearch.response.resList;
									// isLoadNext is echoed back unchanged so the receiver can tell
									// a next-page load from a fresh search.
									responseInterface.onLoadDataComplete(searchList, isLoadNext);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}@Override
						public void networkError(Object reqObj, String resultCode,String errorDesc) {
							try {
								if (reqObj != null && reqObj instanceof CmdSearch) {
									CmdSearch mCmdSearch = (CmdSearch) reqObj;
								}
								// Failure also goes through onLoadDataComplete, with whatever
								// searchList holds, which is the empty list from the start of this
								// call unless another search has replaced it; receivers cannot
								// tell an error from an empty result.
								responseInterface.onLoadDataComplete(searchList, isLoadNext);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}});
		// Returns the field as it is when connector returns: the response list if networkEnd has
		// already run, otherwise the empty list created above.
		return searchList;
	}

	/**
	 * 获取彩铃详情
	 * 
	 * @param context
	 * @param handler
	 */
	public void getRingDes(final Context context, final long res,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					// As in the catalog list, the package name chooses between the ByIshang
					// command and the plain one; both branches send the same request values and
					// post the same map.
					if ("com.fenberen.ishang".equals(context.getPackageName())) {
						CmdGetRingByIshang cmdGetRing = new CmdGetRingByIshang();
						cmdGetRing.request.resId = res;
						cmdGetRing.request.kind = 5;
						cmdGetRing.request.resType = 5;
						// Requests kind 5 and resType 5 with bitRate 1 and parentId 0; only res,
						// the ring id, changes between calls.
						cmdGetRing.request.bitRate = 1;
						cmdGetRing.request.parentId = 0L;
						NetworkManager.getInstance().connector(context, cmdGetRing,new QuietHandler(context) {

							@Override
							protected void networkEnd(Object resObj) {
								try {
									if (resObj instanceof CmdGetRingByIshang) {
										CmdGetRingByIshang mCmdGetRing = (CmdGetRingByIshang) resObj;
										String ringDes = mCmdGetRing.response.fullDownloadUrl;
										// resId is turned into an int through its string form; an
										// id outside the int range throws NumberFormatException,
										// which the catch below prints, and then no message is
										// sent.
										int resId = Integer
												.parseInt("" + mCmdGetRing.response.resId);
										String songName = mCmdGetRing.response.songer;
										String lyric = mCmdGetRing.response.lyric;
										System.out
												.println(">>>>>>diyRingDes is getting：" + ringDes);
										System.out
												.println(">>>>>>lyric is getting：" + lyric);
										// Receivers read the map by the exact keys downloadUrl,
										// resId (an Integer), songName and lyric; songName is
										// taken from the response's songer field.
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("downloadUrl", ringDes);
										map.put("resId", resId);
										map.put("songName", songName);
										map.put("lyric", lyric);
										handler.obtainMessage(0, map).sendToTarget();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}@Override
							protected void networkError(Object reqObj,String code, String errorDesc) {
								try {
									// Failure is message 1 with errorDesc as obj.
									handler.obtainMessage(1, errorDesc).sendToTarget();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						// Same request values and map layout as the branch above, built from a
						// CmdGetRing reply.
						CmdGetRing cmdGetRing = new CmdGetRing();
						cmdGetRing.request.resId = res;
						cmdGetRing.request.kind = 5;
						cmdGetRing.request.resType = 5;
						cmdGetRing.request.bitRate = 1;
						cmdGetRing.request.parentId = 0L;
						NetworkManager.getInstance().connector(context, cmdGetRing, new QuietHandler(context) {

							@Override
							protected void networkEnd(Object resObj) {
								try {
									if (resObj instanceof CmdGetRing) {
										CmdGetRing mCmdGetRing = (CmdGetRing) resObj;
										String ringDes = mCmdGetRing.response.fullDownloadUrl;
										int resId = Integer
												.parseInt("" + mCmdGetRing.response.resId);
										String songName = mCmdGetRing.response.songer;
										String lyric = mCmdGetRing.response.lyric;
										System.out
												.println(">>>>>>diyRingDes is getting：" + ringDes);
										System.out
												.println(">>>>>>lyric is getting：" + lyric);
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("downloadUrl", ringDes);
										map.put("resId", resId);
										map.put("songName", songName);
										map.put("lyric", lyric);
										handler.obtainMessage(0, map).sendToTarget();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}@Override
							protected void networkError(Object reqObj,String code, String errorDesc) {
								try {
									handler.obtainMessage(1, errorDesc).sendToTarget();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 彩铃定制列表接口
	 * 
	 * 
	 * @param context
	 * @param handler
	 */
	public void getBackgoundMusicAndType(final Context context,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					// No request fields are set; on success the whole command is posted as message
					// 0 and the receiver reads its response fields.
					CmdCrDiyBackgoundMusicList cmdCrDiyBackgoundMusicList=new CmdCrDiyBackgoundMusicList();
					NetworkManager.getInstance().connector(context, cmdCrDiyBackgoundMusicList, new QuietHandler(context) {

						@Override
						protected void networkEnd(Object resObj) {
							// A null handler is tolerated in both callbacks, so the request can
							// run without anyone listening.
							if (resObj instanceof CmdCrDiyBackgoundMusicList && handler != null) {
								handler.obtainMessage(0, resObj).sendToTarget();
							}
						}
						@Override
						protected void networkError(Object reqObj,String code, String errorDesc) {
							if (handler != null) {
								handler.obtainMessage(1, errorDesc).sendToTarget();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 用户帮助定制彩铃点赞接口
	 * 
	 * @param diyId
	 * @param context
	 * @param handler
	 */
	public void CrDiySendZans(final Context context, final long diyId,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiySendZan cmdCrDiySendZan = new CmdCrDiySendZan();
					// diyId identifies the work being liked; no validation is done here.
					cmdCrDiySendZan.request.diyId = diyId;
					NetworkManager.getInstance().connector(context, cmdCrDiySendZan, new QuietHandler(context) {
						@Override
						protected void networkEnd(Object resObj) {
							try {
								if (resObj instanceof CmdCrDiySendZan) {
									CmdCrDiySendZan mCrDiySendZan = (CmdCrDiySendZan) resObj;
									// Only the updated like count is posted, boxed to an Integer
									// in msg.obj.
									int zanNum = mCrDiySendZan.response.zanNum;
									handler.obtainMessage(0, zanNum).sendToTarget();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}@Override
						protected void networkError(Object reqObj,String code, String errorDesc) {
							try {
								handler.obtainMessage(1, errorDesc)
										.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 获取DIY支持的发音人及分类接口
	 * 
	 * @param context
	 * @param handler
	 */
	public void getDiySpeakers(final Context context,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiySpeaks cmdCrDiySpeaks= new CmdCrDiySpeaks();
					NetworkManager.getInstance().connector(context, cmdCrDiySpeaks,new QuietHandler(context) {
						@Override
						protected void networkEnd(Object resObj) {
							try {
								if (resObj instanceof CmdCrDiySpeaks) {
									CmdCrDiySpeaks diySpeakers = (CmdCrDiySpeaks) resObj;
									// Forwards only the speaker-and-type array as message 0, not
									// the command.
									ArrayOfSpeakerAndType speakerAndTypeList = diySpeakers.response.arrayOfSpeakerAndType;
									handler.obtainMessage(0, speakerAndTypeList).sendToTarget();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}@Override
						protected void networkError(Object reqObj,String code, String errorDesc) {
							try {
								handler.obtainMessage(1, errorDesc).sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 获取TTS和混音后的彩铃地址接口
	 * 
	 * @param context
	 * @param handler
	 */
	public void getDiyTTS(final Context context, final String tTSText,
			final String SpeakerNo, final String bgAudioUrl,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiyRingTTS diyRingTTS = new CmdCrDiyRingTTS();
					// Text, speaker number and background audio URL are passed as given; the
					// server does the synthesis and mixing.
					diyRingTTS.request.tTSText = tTSText;
					diyRingTTS.request.SpeakerNo = SpeakerNo;
					diyRingTTS.request.bgAudioUrl = bgAudioUrl;
					NetworkManager.getInstance().connector(context,diyRingTTS ,new QuietHandler(context) {
						@Override
						protected void networkEnd(Object resObj) {
							try {
								if (resObj instanceof CmdCrDiyRingTTS) {
									CmdCrDiyRingTTS mdiyRingTTS = (CmdCrDiyRingTTS) resObj;
									// Message 0 carries only resultAudioUrl, a String, not the
									// command.
									handler.obtainMessage(
											0,
											mdiyRingTTS.response.resultAudioUrl)
											.sendToTarget();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}@Override
						protected void networkError(Object reqObj,String code, String errorDesc) {
							try {
								handler.obtainMessage(1, errorDesc)
										.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * TTS文字转语音彩铃保存
	 * 
	 * @param context
	 * @param handler
	 */
	public void saveTTS(final Context context, final String ttsName,
			final String mixUrl, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiyTTSSave cmdCrDiyTTSSave = new CmdCrDiyTTSSave();
					cmdCrDiyTTSSave.request.diyName = ttsName;
					cmdCrDiyTTSSave.request.resUrl = mixUrl;
					NetworkManager.getInstance().connector(context, cmdCrDiyTTSSave, new QuietHandler(context) {
						@Override
						protected void networkEnd(Object resObj) {
							try {
								if (resObj instanceof CmdCrDiyTTSSave) {
									CmdCrDiyTTSSave cmdCrDiyTTSSave = (CmdCrDiyTTSSave) resObj;
									if (cmdCrDiyTTSSave.response.status == 1) {// 保存成功
										handler.obtainMessage(0, cmdCrDiyTTSSave)
												.sendToTarget();
									} else {
										// A status other than 1 becomes message 1 with a null obj,
										// while a network error carries errorDesc, so the receiver
										// of message 1 must handle both payloads.
										handler.obtainMessage(1, null)
												.sendToTarget();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}@Override
						protected void networkError(Object reqObj,String code, String errorDesc) {
							try {
								handler.obtainMessage(1, errorDesc)
										.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 配音列表
	 * 
	 * @param resId
	 * @param context
	 * @param handler
	 */
	public void getDubbingList(final Context context, final long resId,
			final Handler handler) {
		new Thread() {
			public void run() {
				try {
					// Same catalog command as the cutting list, but with the caller's resId, page
					// 1 and 20 rows; only resList is posted, as message 0.
					CmdGetCatalog cmdGetCatalog = new CmdGetCatalog();
					cmdGetCatalog.request.resId = resId;
					cmdGetCatalog.request.resType = 32;
					cmdGetCatalog.request.maxRows = 20;
					cmdGetCatalog.request.pageNum = 1;
					NetworkManager.getInstance().connector(context,cmdGetCatalog, new QuietHandler(context) {
						@Override
						protected void networkEnd(Object resObj) {
							try {
								if (resObj instanceof CmdGetCatalog) {
									CmdGetCatalog mCmdGetCatalog = (CmdGetCatalog) resObj;
									List<ResBase> mRingLists = mCmdGetCatalog.response.resList;
									handler.obtainMessage(0, mRingLists)
											.sendToTarget();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}@Override
						protected void networkError(Object reqObj,String code, String errorDesc) {
							try {
								handler.obtainMessage(1, errorDesc)
										.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 录音上传保存
	 * 
	 * @param resId
	 *            目标彩铃id
	 * @param diyName
	 *            彩铃名称
	 * @param uploadStr
	 *            上传的录音数据
	 * @param context
	 * @param handler
	 */
	public void updloadRecordAndSave(final Context context, final long resId,
			final String diyName, final String uploadStr, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiyRecordUploadSave cmdCrDiyRecordUploadSave = new CmdCrDiyRecordUploadSave();
					cmdCrDiyRecordUploadSave.request.resid = resId;
					cmdCrDiyRecordUploadSave.request.diyName = diyName;
					// uploadStr goes into fileBytes as it is; this method does not encode or check
					// the recording data.
					cmdCrDiyRecordUploadSave.request.fileBytes = uploadStr;
					NetworkManager.getInstance().connector(context,cmdCrDiyRecordUploadSave,new QuietHandler(context) {
						@Override
						protected void networkEnd(Object resObj) {
							try {
								if (resObj instanceof CmdCrDiyRecordUploadSave) {
									CmdCrDiyRecordUploadSave cmdCrDiyRecordUploadSave = (CmdCrDiyRecordUploadSave) resObj;
									// Status 1 means saved and posts the command as message 0; any
									// other status becomes message 1 with a null obj, as in
									// saveTTS.
									if (cmdCrDiyRecordUploadSave.response.status == 1) {
										handler.obtainMessage(0,
												cmdCrDiyRecordUploadSave)
												.sendToTarget();
									} else {
										handler.obtainMessage(1, null)
												.sendToTarget();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}@Override
						protected void networkError(Object reqObj,String code, String errorDesc) {
							try {
								handler.obtainMessage(1, errorDesc).sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 得到要存储的路径
	 * 
	 * @param expect
	 * @param suffix
	 * @return
	 */
	public String makeRingtoneFilename(Context context, CharSequence expect,
			String suffix) {
		// Returns only the bare file name, not the folder it was checked in, so the caller must
		// build the same folder again to use it.
		String filename = null;
		String externalRootDirectory = Environment
				.getExternalStorageDirectory().getAbsolutePath();
		String externalDirectory;
		// The history folder comes from the package name; packages not named here use the
		// iMusicBox folder.
		if ("com.fenberen.iting".equals(context.getPackageName())||"com.fenberen.xjiting".equals(context.getPackageName())) {
			externalDirectory = externalRootDirectory + "/iting/crdiy/history";
		} else {
			if ("com.fenberen.xjiting".equals(context.getPackageName())) {
				externalDirectory = externalRootDirectory
						+ "/xjiting/crdiy/history";
			} else {
				externalDirectory = externalRootDirectory + "/iMusicBox/crdiy/history";
			}
		}
		File directoryFile = new File(externalDirectory);
		// The result of mkdirs is not used; the isDirectory check decides instead, and if the
		// folder is still missing names are checked against the storage root.
		directoryFile.mkdirs();
		if (!directoryFile.isDirectory()) {
			externalDirectory = externalRootDirectory;
		}
		String filterTitle = "";

		// Keeps only letters, digits, '-' and '_'; for example "My Song!" becomes "MySong", and a
		// title with none of these gives an empty base such as ".mp3".
		for (int i = 0; i < expect.length(); i++) {
			if (Character.isLetterOrDigit(expect.charAt(i))
					|| (expect.charAt(i) == '-') || (expect.charAt(i) == '_')) {
				filterTitle += expect.charAt(i);
			}
		}
		// Tries up to 100 names: for "MySong" and ".mp3" it checks MySong.mp3, then MySong1.mp3
		// through MySong99.mp3, and returns the first that cannot be opened; if all 100 open, the
		// result is null.
		for (int i = 0; i < 100; i++) {
			if (i > 0) {
				filename = filterTitle + i + suffix;
			} else {
				filename = filterTitle + suffix;
			}
			// Try to open the file.
			try {
				// Read mode throws when the file is absent, and that exception is what marks a
				// free name; any other open failure counts as free too.
				new RandomAccessFile(new File(externalDirectory + "/"
						+ filename), "r");
			} catch (Exception e) {
				return filename;
			}
		}
		return null;
	}

	/**
	 * 更改彩铃名称接口
	 * 
	 * @param diyId
	 *            彩铃id
	 * @param diyName
	 *            修改后的名称
	 * @param context
	 * @param handler
	 */
	public void updateDiyName(final Context context, final long diyId,
			final String diyName, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					// Status 1 posts the command as message 0, any other status posts message 1
					// with null, and a network error posts message 1 with errorDesc.
					CmdCrDiyUpdateName cmdCrDiyUpdateName = new CmdCrDiyUpdateName();
					cmdCrDiyUpdateName.request.diyId = diyId;
					cmdCrDiyUpdateName.request.diyName = diyName;
					NetworkManager.getInstance().connector(context,cmdCrDiyUpdateName,new QuietHandler(context) {
						@Override
						protected void networkEnd(Object resObj) {
							// These callbacks have no try block, so an exception from a null
							// handler is not caught in this method.
							if (resObj instanceof CmdCrDiyUpdateName) {
								CmdCrDiyUpdateName mUpdateName = (CmdCrDiyUpdateName) resObj;
								if (mUpdateName.response.status == 1) {
									handler.obtainMessage(0, resObj)
											.sendToTarget();
								} else {
									handler.obtainMessage(1, null)
											.sendToTarget();
								}
							}
						}
						@Override
						protected void networkError(Object reqObj,String code, String errorDesc) {
							handler.obtainMessage(1, errorDesc).sendToTarget();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 设置彩铃个性化为默认彩铃，或设置为默认收件音
	 * 
	 * @param context
	 * @param diyId
	 *            彩铃id
	 * @param diytype
	 *            0：默认彩铃 1：默认收件音 2：彩铃收件音同时设置
	 * @param handler
	 */
	public void setDiyCustomConfig(final Context context, final long diyId,
			final int diytype, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiyCustomConfig cmdCrDiyCustomConfig = new CmdCrDiyCustomConfig();
					cmdCrDiyCustomConfig.request.diyId = diyId;
					// The value goes into the command's diytpye field as passed; no range check is
					// made here.
					cmdCrDiyCustomConfig.request.diytpye = diytype;
					NetworkManager.getInstance().connector(context,cmdCrDiyCustomConfig, new QuietHandler(context) {
						@Override
						protected void networkEnd(Object resObj) {
							try {
								if (resObj instanceof CmdCrDiyCustomConfig) {
									// success 1 maps to message 0 and anything else to message 1,
									// and in both cases the payload is the server's resInfo text.
									if (((CmdCrDiyCustomConfig) resObj).response.success == 1) {
										handler.obtainMessage(
												0,
												((CmdCrDiyCustomConfig) resObj).response.resInfo)
												.sendToTarget();
									} else {
										handler.obtainMessage(
												1,
												((CmdCrDiyCustomConfig) resObj).response.resInfo)
												.sendToTarget();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						protected void networkError(Object reqObj,String code, String errorDesc) {
							try {
								handler.obtainMessage(1, errorDesc).sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * DIY系统全局开关检测
	 * 
	 * @param context
	 * @param handler
	 */
	public void DiyOpenCheck(final Context context, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiyIsOpen cmdCrDiyIsOpen = new CmdCrDiyIsOpen();
					NetworkManager.getInstance().connector(context,cmdCrDiyIsOpen, new QuietHandler(context) {
						@Override
						protected void networkEnd(Object resObj) {
							try {
								if (resObj instanceof CmdCrDiyIsOpen) {
									CmdCrDiyIsOpen diyCheck = (CmdCrDiyIsOpen) resObj;
									// resCode "0" means open; comparing from the literal side
									// makes a null resCode count as closed instead of throwing.
									if ("0".equals(diyCheck.response.resCode)) { 
										handler.obtainMessage(0, diyCheck)
												.sendToTarget();
									} else {
										handler.obtainMessage(1, diyCheck.response.resInfo).sendToTarget();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						protected void networkError(Object reqObj,String code, String errorDesc) {
							try {
								// Network failure uses code 2, so receivers can tell a closed DIY
								// service (1, with resInfo) from a failed request (2, with
								// errorDesc).
								handler.obtainMessage(2, errorDesc)
										.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 达人榜接口
	 * @param context
	 * @param pageNum
	 * @param maxRows
	 * @param handler
	 */
	public void getClipAuthorList(final Context context, final int pageNum,
			final int maxRows, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					// The whole ranking command is posted as message 0, so the receiver pages
					// through its response itself.
					CmdCrDiyAuthorRanking cmdCrDiyAuthorRanking = new CmdCrDiyAuthorRanking();
					cmdCrDiyAuthorRanking.request.maxRows = maxRows;
					cmdCrDiyAuthorRanking.request.pageNum = pageNum;
					NetworkManager.getInstance().connector(context,cmdCrDiyAuthorRanking, new QuietHandler(context) {
						@Override
						protected void networkEnd(Object resObj) {
							try {
								if (resObj instanceof CmdCrDiyAuthorRanking) {
									CmdCrDiyAuthorRanking ranking = (CmdCrDiyAuthorRanking) resObj;
									handler.obtainMessage(0, ranking).sendToTarget();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						protected void networkError(Object reqObj,String code, String errorDesc) {
							try {
								handler.obtainMessage(1, errorDesc).sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 作品榜
	 * 
	 * @param context
	 * @param pageNum
	 * @param maxRows
	 * @param handler
	 */
	public void getClipWorksList(final Context context, final int pageNum,
			final int maxRows, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					// Works ranking follows the author ranking exactly: same paging fields and
					// message codes, with the command posted on success.
					CmdCrDiyWorksRanking cmdCrDiyWorksRanking = new CmdCrDiyWorksRanking();
					cmdCrDiyWorksRanking.request.maxRows = maxRows;
					cmdCrDiyWorksRanking.request.pageNum = pageNum;
					NetworkManager.getInstance().connector(context,cmdCrDiyWorksRanking,new QuietHandler(context) {
						@Override
						protected void networkEnd(Object resObj) {
							try {
								if (resObj instanceof CmdCrDiyWorksRanking) {
									CmdCrDiyWorksRanking worksRankings = (CmdCrDiyWorksRanking) resObj;
									handler.obtainMessage(0, worksRankings).sendToTarget();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						protected void networkError(Object reqObj,String code, String errorDesc) {
							try {
								handler.obtainMessage(1, errorDesc).sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 获取DIY微件列表接口
	 * 
	 * @param context
	 * @param handler
	 */
	public void getDIYWidows(final Context context, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiySmsSubscrible cmdGetDiyWidows = new CmdCrDiySmsSubscrible();
					NetworkManager.getInstance().connector(context, cmdGetDiyWidows, new QuietHandler(context) {
						@Override
						protected void networkEnd(Object resObj) {
							try {
								if (resObj instanceof CmdCrDiySmsSubscrible) {
									CmdCrDiySmsSubscrible listWrap = (CmdCrDiySmsSubscrible) resObj;
									// Here resCode is compared from the response side, so a null
									// resCode throws, the catch prints it, and no message is sent.
									if (listWrap.response.resCode.equals("0")) {
										// Success posts only response.result, while a refusal
										// posts resInfo as message 1.
										handler.obtainMessage(
												0,
												listWrap.response.result)
												.sendToTarget();
									} else {
										handler.obtainMessage(
												1,
												listWrap.response.resInfo)
												.sendToTarget();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						protected void networkError(Object reqObj,String code, String errorDesc) {
							try {
								handler.obtainMessage(1, errorDesc)
										.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 发送定制彩铃的收听记录
	 * 
	 * @param context
	 * @param diyId
	 */
	public void listenDiy(final Context context, final long diyId) {
		new Thread() {
			public void run() {
				try {
					// Nothing is reported back: success only prints the id and errors are ignored,
					// so callers cannot tell whether the record was accepted.
					CmdCrDiySendListen cmdCrDiySendListen = new CmdCrDiySendListen();
					cmdCrDiySendListen.request.diyId = diyId;
					NetworkManager.getInstance().connector(context, cmdCrDiySendListen,new QuietHandler(context) {
						@Override
						protected void networkEnd(Object resObj) {
							if (resObj instanceof CmdCrDiySendListen) {
								System.out.println("反馈成功" + diyId);
							}
						}@Override
						protected void networkError(Object reqObj,String code, String errorDesc) {}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Callback shape that carries a download URL and an image URL.
	 */
	public interface BackgoundPlayCallBack {
		void CallBack(String dowloadUrl, String imageUrl);
	}

	/**
	 * Same check as the Handler overload, reported through CallBackIsOpenDataImpl: callBackSuccess
	 * for resCode "0", callBackfaile with resInfo otherwise, errorBack with errorDesc on network
	 * failure.
	 */
	public void DiyOpenCheck(final Context context, final CallBackIsOpenDataImpl mCallBackIsOpenDataImpl) {
		new Thread() {
			public void run() {
				CmdCrDiyIsOpen cmdcheckNetWork = new CmdCrDiyIsOpen();
				NetworkManager.getInstance().connector(context, cmdcheckNetWork,new QuietHandler(context) {
					@Override
					protected void networkEnd(Object resObj) {
						try {
							if (resObj instanceof CmdCrDiyIsOpen) {
								CmdCrDiyIsOpen diyCheck = (CmdCrDiyIsOpen) resObj;
								if ("0".equals(diyCheck.response.resCode)) {
									mCallBackIsOpenDataImpl.callBackSuccess(diyCheck);

								} else {
									mCallBackIsOpenDataImpl.callBackfaile(diyCheck.response.resInfo);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					protected void networkError(Object reqObj,String code, String errorDesc) {
						try {
							mCallBackIsOpenDataImpl.errorBack(errorDesc);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			};
		}.start();
	}

	/**
	 * One method for each outcome of the callback form of DiyOpenCheck.
	 */
	public interface CallBackIsOpenDataImpl {

		void callBackSuccess(CmdCrDiyIsOpen diyisOpen);

		void callBackfaile(String info);

		void errorBack(String info);

	}

	/**
	 * Static, so the list is shared by all users of this class for the life of the process, and it
	 * holds the registered activities until removeActivity drops them.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Activity 堆栈管理
	 * 
	 * @param ac
	 */
	public void addActivity(Activity ac) {
		// There is no duplicate check: adding the same activity twice keeps two entries, and one
		// removeActivity call removes only the first.
		activityList.add(ac);
	}

	/**
	 * Activity 堆栈管理
	 * @param ac
	 */
	public void removeActivity(Activity ac) {
		// Removes the first matching entry; an activity that was never added leaves the list
		// unchanged.
		activityList.remove(ac);
	}
	
	/**
	 * Activity 堆栈管理
	 */
	public void exitAllActivity() {
		// Finishes each registered non-null activity but leaves them in the list; an exception
		// stops the loop and is printed, so the remaining activities stay open.
		if (activityList != null && activityList.size() > 0) {
			try {
				for (Activity ac : activityList) {
					if (ac != null) {
						ac.finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}

	public void DiyOrderCancel(final Context context, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					CmdCrDiyCancelOrder cmdCrDiyCancelOrder = new CmdCrDiyCancelOrder();
					NetworkManager.getInstance().connector(context, cmdCrDiyCancelOrder, new QuietHandler(context) {
						@Override
						protected void networkEnd(Object resObj) {
							try {
								if (resObj instanceof CmdCrDiyCancelOrder) {
									CmdCrDiyCancelOrder cancelOrder = (CmdCrDiyCancelOrder) resObj;
									// resCode "0" posts the command as message 0, and any other
									// code posts the same command as message 1.
									if ("0".equals(cancelOrder.response.resCode)) {
										handler.obtainMessage(0, cancelOrder).sendToTarget();
									} else {
										handler.obtainMessage(1, cancelOrder).sendToTarget();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						protected void networkError(Object reqObj,String code, String errorDesc) {
							try {
								// On network failure message 1 carries the request object, not an
								// error string, so message 1's obj can be either a response
								// command or the request.
								handler.obtainMessage(1, reqObj).sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
}
