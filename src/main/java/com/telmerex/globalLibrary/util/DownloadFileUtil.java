/*
 * Runs resumable HTTP downloads on background threads and reports their progress to an Android
 * Handler. Each download call builds a DownloadTask, stores it in a concurrent map under a fresh
 * random UUID flag, and starts a DownloadThread that finds its task again by that flag. The thread
 * sends a Range request from the resume offset, follows 301/302 redirects, and writes into a
 * RandomAccessFile at that offset. As it writes, it keeps the task's startPoint current, so
 * getDownloadSize and getFileLength can be polled. Events go out as Handler messages whose what is
 * one of the DOWNLOAD_* codes, with progress and total in arg1/arg2 and url, savepath and flag in
 * a Bundle. Cancelling clears isRun, interrupts the thread and drops the map entry, after which no
 * further messages reach the handler.
 */
package com.telmerex.globalLibrary.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.net.Log;
import com.telmerex.net.NetConfig;
import com.telmerex.net.client.HttpClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持断点续传的网络下载工具类
 * 
 */
@SuppressWarnings({ "unused" })
public final class DownloadFileUtil {
	
	// Codes sent as Message.what; DOWNLOAD_START is sent repeatedly as the progress tick during
	// the copy, not once at the beginning.
	public static final int DOWNLOAD_START = 0;
	public static final int DOWNLOAD_END = 1;
	public static final int DOWNLOAD_ERROR = 2;
	public static final int DOWNLOAD_PAUSE = 3;
	public static final int DOWNLOAD_ERROR_DIALOG = 4;
	
	// How many consecutive failures, after the offset is above zero, are reported as
	// DOWNLOAD_PAUSE before they become DOWNLOAD_ERROR.
	public static final int RETRY_DOWNLOD_TIMES = 3;
	
	// Static, so one count is shared by every download thread; it is reset to zero on each
	// progress tick, on completion and when playback moves to the next track.
	private static int retryCount = 0;
	
	// Live tasks keyed by the UUID flag that download returns; the entry is what links a thread to
	// its handler, so notifications stop once it is removed.
	private static final ConcurrentHashMap<String, DownloadTask> downloadTasks = new ConcurrentHashMap<String, DownloadTask>();
	
	private static final Pattern CONTENT_RANGE_PATTERN = Pattern.compile("(\\d+)-(\\d+)/(\\d+)");
	
	// Starts at offset zero with fileSize 0, so the total is taken from the server response.
	public static String download(Context context, String url, String savePath,
            Handler handler) {
		return download(context, url, savePath, 0, handler);
	}
	
	public static String download(Context context, String url, String savePath,
			long startPoint, Handler handler) {
		return download(context, url, savePath, startPoint, 0, handler);
	}
	/**
	 * 下载文件，从起始断点处继续下载
	 * 
	 * @param url 要下载文件的url
	 * @param savePath 文件保存路径(包括文件名)
	 * @param startPoint 从该偏移量处开始下载文件
	 * @param fileSize 下载文件的长度
	 * @param handler 事件通知Handler，如果不需要通知handler为null
	 * @return 返回下载文件的唯一标识
	 */
	public static String download(Context context, String url, String savePath, long startPoint, 
			long fileSize,Handler handler){
		DownloadTask downloadTask = new DownloadTask();
		downloadTask.url = url;
		downloadTask.savePath = savePath;
		// A negative offset is clamped to zero so the Range header never starts below byte 0.
		downloadTask.startPoint = startPoint<0?0:startPoint;
		downloadTask.handler = handler;
		downloadTask.context = context;
		downloadTask.fileSize = fileSize;
		return download(context, downloadTask, handler);
	}
	
	/**
	 * 下载文件，从起始断点处继续下载
	 * 
	 * @param url 要下载文件的url
	 * @param savePath 文件保存路径(包括文件名)
	 * @param startPoint 从该偏移量处开始下载文件
	 * @param fileSize 下载文件的长度
	 * @param justDownloadMusic 为true时下载完成后不缓存音乐
	 * @param handler 事件通知Handler，如果不需要通知handler为null
	 * @return 返回下载文件的唯一标识
	 */
	public static String download(Context context, String url, String savePath, long startPoint, 
			long fileSize, boolean justDownloadMusic, Handler handler){
		DownloadTask downloadTask = new DownloadTask();
		downloadTask.url = url;
		downloadTask.savePath = savePath;
		downloadTask.startPoint = startPoint<0?0:startPoint;
		downloadTask.handler = handler;
		downloadTask.context = context;
		downloadTask.fileSize = fileSize;
		downloadTask.justDownloadMusic = justDownloadMusic;
		return download(context, downloadTask, handler);
	}
	
	// Registers the task before starting the thread, because the thread's first step is to look
	// itself up by flag and it reports DOWNLOAD_ERROR if nothing is found. Returns the flag, or
	// null if setup throws; in that case the entry is removed after an error message, which
	// reaches the handler only if the task was already registered.
	public static String download(Context context, DownloadTask downloadTask, Handler handler) {
		String result = null;
		String flag = UUID.randomUUID().toString();
		try {
			DownloadThread thread = new DownloadThread(flag, downloadTask.url, downloadTask.savePath, downloadTask.startPoint);
			downloadTask.thread = thread;
			downloadTask.flag = flag;
			System.out.println("DownloadFileUtil downloadTaskMap url="+downloadTask.url);
			System.out.println("DownloadFileUtil downloadTaskMap flag="+flag);
			downloadTasks.put(flag, downloadTask);
			System.out.println("DownloadFileUtil downloadTaskMap.size="+downloadTasks.size());
			result = flag;
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
			notifyDownloadState(DOWNLOAD_ERROR, flag, 0, 0, downloadTask.url, downloadTask.savePath);
			removeDownloadTask(flag);
		}
		return result;
	}
	
	/**
	 * 通知下载事件
	 * 
	 * @param what   事件代码 0.下载进度，1.下载完成，2.下载失败，3.下载暂停，4.失败提示
	 * @param startPoint 已完成下载的文件大小
	 */
	private static void notifyDownloadState(int what, String flag, long startPoint, long fileSize, 
			String url, String dir_path) 
	{
		// The handler is looked up from the registry rather than passed in, so a removed or
		// cancelled task gets no messages.
		Handler handler = null; 
		if(downloadTasks.containsKey(flag)) 
		{
			DownloadTask task = downloadTasks.get(flag);
			handler = task.handler;
		}
		// Posts only while the handler's looper thread is alive.
		if (handler != null && handler.getLooper() != null 
				&& handler.getLooper().getThread().isAlive()) 
		{
			// Drops a still-queued message with the same code first, so a slow handler sees the
			// latest progress value instead of a backlog.
			handler.removeMessages(what);
			Message msg = handler.obtainMessage(what, (int)startPoint, (int)fileSize);
	        Bundle data = new Bundle();
	        // url, savepath and flag let one handler tell several concurrent downloads apart.
	        data.putString("url", url);
	        data.putString("savepath", dir_path);
	        data.putString("flag", flag);
	        msg.setData(data);
	        msg.sendToTarget();
		}
	}
	
	private static void removeDownloadTask(String flag) {
		if (downloadTasks.containsKey(flag)) {
			downloadTasks.remove(flag);
		}
	}
	
	// Bytes written so far, which is also the offset to resume from; 0 for an unknown or cancelled
	// flag.
	public static long getDownloadSize(String flag){
		DownloadTask downloadTask = null;
		if(downloadTasks.containsKey(flag)){
			downloadTask = downloadTasks.get(flag);
		}
		return downloadTask!=null?downloadTask.startPoint:0;
	}
	
	// The expected total; 0 for an unknown flag, or until the response has supplied it when the
	// caller passed none.
	public static long getFileLength(String flag){
		DownloadTask downloadTask = null;
		if(downloadTasks.containsKey(flag)){
			downloadTask = downloadTasks.get(flag);
		}
		return downloadTask!=null?downloadTask.fileSize:0;
	}
	
	// Clearing isRun and interrupting make the copy loop fail its next check. Removing the entry
	// silences the thread's closing DOWNLOAD_PAUSE message. Nothing happens if the task has no
	// thread.
	public static void cancelDownload(String flag) {
		if (flag == null) {
			return ;
		}
		try {
			DownloadTask downloadTask = null;
			if(downloadTasks.containsKey(flag)){
				downloadTask = downloadTasks.get(flag);
			}
			if (downloadTask != null && downloadTask.thread != null) {
				downloadTask.thread.isRun = false;
				downloadTask.thread.interrupt();
				downloadTasks.remove(flag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据下载url取消下载
	 */
	public static void cancelDownloadTaskByUrl(String url) {
		if(url != null){
			try {
				DownloadTask downloadTask = null;
				if(downloadTasks.containsKey(url)){
					downloadTask = downloadTasks.get(url);
				}
				if(downloadTask != null){
					if(downloadTask.thread != null){
						downloadTask.thread.isRun = false;
						downloadTask.thread.interrupt();
					}
					downloadTasks.remove(url);
				}
			} catch (Exception e) {
				e.printStackTrace();;
			}
		}
	}
	
	
/**
 * 按偏移量下载文件保存本地
 */
private static final class DownloadThread extends Thread {
	/**
	 * The thread's own write offset, advanced per chunk and mirrored into the task's startPoint.
	 */
	private long startPoint;
	private String url;
	private String savePath;
	private String taskFlag;
	/**
	 * Cleared by the cancel methods; it is checked before sizing the file, before skipping and on
	 * every loop pass.
	 */
	public boolean isRun = true;
	private DownloadThread(String taskFlag, String url, String savePath, long startPoint)
	{
		this.taskFlag = taskFlag;
		this.url = url;
		this.savePath = savePath;
		this.startPoint = startPoint;
		this.isRun = true;
	}
	@Override
	public void run() {
		HttpClient client = null;
		InputStream is = null;
		DownloadTask downloadTask = null;
		try {
			// Without a registered task there is no handler or context, so the thread exits with
			// an error.
			if (downloadTasks.containsKey(taskFlag)) 
			{
				downloadTask = downloadTasks.get(taskFlag);
			}
			System.out.println("===>>>getD--<<downloadTask:"+downloadTask);
			if (downloadTask == null) 
			{
				notifyDownloadState(DOWNLOAD_ERROR, taskFlag, 0, 0, url, savePath);
				return ;
			}
			// With no connectivity the thread fails at once instead of waiting for the connect
			// timeout.
			if (!NetworkUtil.isNetworkConnectivity(downloadTask.context)) 
			{
				notifyDownloadState(DOWNLOAD_ERROR, taskFlag, 0, 0, url, savePath);
				return ;
			}
			client = new HttpClient();
			// Open-ended range from the resume offset. A server that honours it answers 206 with
			// only the remaining bytes; one that ignores it answers 200 with the whole file.
			client.setRequestProperty("Range", "bytes=" + startPoint + "-");
			client.setRequestProperty("Connection", "Keep-Alive");
			client.setConnectionTimeout(NetConfig.getIntConfig("downloadConnectTimeout", 30000));
			client.setReadTimeout(NetConfig.getIntConfig("downloadReadTimeout", 30000));
			client.connect(url);
			int code = client.getStatusCode();
			// Redirects are followed any number of times on the same client, resending the Range
			// header for each new request. Notifications still report the original url.
			while(code == 301 || code == 302) {
				Log.debug("Download with  Redirect...");
				String locationUrl = client.getResponseProperty("location");
				client.setRequestProperty("Range", "bytes=" + startPoint + "-");
				client.setRequestProperty("Connection", "Keep-Alive");
				client.setConnectionTimeout(NetConfig.getIntConfig("downloadConnectTimeout", 30000));
				client.connect(locationUrl);
				code = client.getStatusCode();
			}
			boolean isPartial = (code == 206);
			// Any final status other than 200 or 206 is an error, with zeros for progress.
			if (code != 206 && code != 200) 
			{
				notifyDownloadState(DOWNLOAD_ERROR, taskFlag, 0, 0, url, savePath);
				return ;
			}
			
			// For example, resuming at 1 000 000 with a 206 whose Content-Length is 3 000 000
			// gives a total of 4 000 000; a 200 already reports the full length, so nothing is
			// added.
			long filelength = client.getContentLength();
			if (isPartial && filelength > 0) {
				filelength += startPoint;
			}
			// A caller-supplied fileSize wins; otherwise the Content-Length of this response, plus
			// the resume offset for a 206, is used as the total.
			if(downloadTask.fileSize <=0){
				downloadTask.fileSize = filelength;
			}
			downloadTasks.replace(taskFlag, downloadTask);
			
			// Missing parent directories are created before the file is opened.
			File file_dir = new File(savePath).getParentFile();
			if (!file_dir.exists()) {
				file_dir.mkdirs();
			}
			// Mode "rw" creates the file if it is absent and keeps existing bytes, so the part
			// downloaded earlier stays in place.
			RandomAccessFile file = new RandomAccessFile(savePath, "rw");
			// Preallocates to the larger of the expected total and the response-derived length,
			// then positions writes at the resume offset.
			if (isRun && !this.isInterrupted()) {
				long newlength = downloadTask.fileSize;
				if (filelength > 0 && filelength >= newlength) {
					newlength = filelength;
				}
				file.setLength(newlength);
				file.seek(startPoint);
			}
			byte[] buf = new byte[8192];
            int len;
            int curLen = 0;
            is = client.getDataInputStream();
            // On a 200 the body starts at byte 0, so the already written prefix is skipped to keep
            // the stream aligned with the file offset.
            if (isRun && !isPartial) {
            	skipBytes(startPoint, is);// 跳过已下载字节数
            }
            // Each chunk advances the offset and the task's startPoint, so getDownloadSize
            // reflects it immediately.
            while (isRun && !this.isInterrupted() && (len = is.read(buf)) != -1) {
                file.write(buf, 0, len);
                startPoint += len;
                downloadTask.startPoint = startPoint;
                downloadTasks.replace(taskFlag, downloadTask);
                curLen += len;
                // Progress is reported about every 100 KB rather than per read; for example,
                // thirteen full 8192-byte reads make 106 496 > 102 400 and trigger one tick.
                if (curLen > 100 * 1024) {
                    notifyDownloadState(DOWNLOAD_START, taskFlag, startPoint, downloadTask.fileSize, url, savePath);
                    curLen = 0;
                    retryCount = 0;
                }
                // Stops at the expected total even if the server keeps sending, for example when
                // the caller supplied a smaller fileSize.
                if(startPoint>=downloadTask.fileSize)
                {
                	break;
                }
            }
            file.close();
            // Reaching the total counts as done. Leaving the loop earlier, through cancel,
            // interrupt or a short stream, is reported as a pause at the resume offset.
            if (startPoint >= downloadTask.fileSize) 
            {
            	retryCount = 0;
			    notifyDownloadState(DOWNLOAD_END, taskFlag, startPoint, downloadTask.fileSize, url, savePath);
			    // With justDownloadMusic set, the file is not copied into the music cache or
			    // library.
			    if(!downloadTask.justDownloadMusic){
			    	cacheMusicIfNeeded(downloadTask);
			    }
            } else {
                notifyDownloadState(DOWNLOAD_PAUSE, taskFlag, startPoint, downloadTask.fileSize, url, savePath);
            }
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// A timeout with an offset above zero becomes a resumable pause up to
			// RETRY_DOWNLOD_TIMES times in a row; past that, or at offset zero, it is an error.
			if(startPoint>0 && (++retryCount)<=RETRY_DOWNLOD_TIMES){
				Log.debug("DownloadFileUtil SoketTimeoutException send pause...");
				notifyDownloadState(DOWNLOAD_PAUSE, taskFlag, startPoint, downloadTask.fileSize, url, savePath);
			}else{
				notifyDownloadState(DOWNLOAD_ERROR, taskFlag, 0, 0, url, savePath);
				DownloadTask dt = downloadTasks.get(taskFlag);
				if(dt!=null){
					// For playback downloads the player tries the next track once; if it already
					// has, DOWNLOAD_ERROR_DIALOG is sent instead.
					MusicPlayManager instance = MusicPlayManager.getInstance(dt.context);
					if(instance!=null && !dt.justDownloadMusic){
						if (!instance.hasTryPlayNext()){
							instance.setHasTryPlayNext(true);
							instance.playNext(false);
							retryCount = 0;
						} else {
							notifyDownloadState(DOWNLOAD_ERROR_DIALOG, taskFlag, 0, 0, url, savePath);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Other failures follow the same pause-or-error rule but never change tracks.
			if(startPoint>0 && (++retryCount)<=RETRY_DOWNLOD_TIMES){
				Log.debug("DownloadFileUtil Exception send pause...");
				notifyDownloadState(DOWNLOAD_PAUSE,taskFlag, startPoint, downloadTask.fileSize, url, savePath);
			}else{
				notifyDownloadState(DOWNLOAD_ERROR, taskFlag, 0, 0, url, savePath);
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (client != null) {
				client.disconnect();
			}
		}
	}
	
	/**
	 * Returns the number of bytes actually skipped, which is fewer than n if the stream ends. A
	 * skip of 0 does not mean end of stream, so a single read() settles it.
	 */
	private long skipBytes(long n, InputStream ins) {
        long skipped = 0;
        while (skipped < n) {
            try {
                long nr = ins.skip(n - skipped);
                if (nr == 0) {
                    // skip未前进时读一个字节，判断是否已到流末尾
                    if (ins.read() < 0) {
                        return skipped;
                    }
                    nr = 1;
                }
                skipped += nr;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        return skipped;
    }
	
	/**
	 * 缓存已下载好的音乐
	 */
	private void cacheMusicIfNeeded(DownloadTask downloadTask){
		boolean listensaveCheck = SettingManager.getInstance().getListensaveCheck(downloadTask.context);
		PlayModel currModel = MusicPlayManager.getInstance(downloadTask.context).getPlayModel();
		// Caching happens only when the finished URL is the one the player is currently on.
		if(null != currModel && null != currModel.musicUrl && currModel.musicUrl.equals(downloadTask.url)){
			boolean sdcardSizeEnough = true;
			// The threshold is 10% of free space; below 100 MB it is raised to at least 50 MB, and
			// it is forced to 50 MB when free space is under twice that. For example, 40 MB free
			// gives 4 MB, raised to 50 MB, and 40 < 50 means no caching.
			long availableMemory = PhoneUtil.getAvailableExternalMemorySize(downloadTask.context);
			double totalSize = availableMemory;
			double allocateSize = totalSize * 0.1;
			if(allocateSize < 100 * 1024 * 1024){
				allocateSize = allocateSize > 50 * 1024 * 1024 ? allocateSize : 50 * 1024 * 1024;
				allocateSize = totalSize < allocateSize * 2 ? 50 * 1024 * 1024 : allocateSize;
			}
			if(availableMemory < allocateSize){
				sdcardSizeEnough = false;
				if(listensaveCheck){
					AppUtils.showToast(downloadTask.context.getApplicationContext(), "亲, 手机存储空间不足, 不能边听边缓存歌曲, 请及时清理!");
				}
			}
			if(sdcardSizeEnough){
				// 需要试听的音乐，不存本地。
				if(currModel.needListenPriceCheck()) 	{return;}
				
				// The file is always copied to the detail cache path. With the listen-and-save
				// setting on, it is also copied to the download path and written to the library
				// database matched by path.
				String musicPath = FileUtils.getMusicDownloadPathDetail(downloadTask.context, currModel);
				
				File downloadedFile = new File(downloadTask.savePath);
				File cacheFile = new File(musicPath);
				
				try {
					if(cacheFile != null && !cacheFile.exists()){
						cacheFile.createNewFile();
					}
					copyFile(downloadedFile, cacheFile);
					
					if(listensaveCheck){// 边听边缓存
						String newMusicPath = FileUtils.getMusicDownloadPath(downloadTask.context, currModel);
						File downloadMusicFile = new File(newMusicPath);
						if(downloadMusicFile != null && !downloadMusicFile.exists()){
							downloadMusicFile.createNewFile();
						}
						copyFile(cacheFile, downloadMusicFile);
						
						MusicInfo musicInfo = new MusicInfo();
						musicInfo.isOnline = false;
						musicInfo.fromIMusic = true;
						musicInfo.musicName = currModel.musicName;
						musicInfo.artist = currModel.songerName;
						musicInfo.path = newMusicPath;
						musicInfo.resID = currModel.resID;
						musicInfo.type = currModel.type;
						musicInfo.pinyin = Pinyin4JUtil.converterToSpell(musicInfo.musicName);
						musicInfo.duration = MusicPlayManager.getInstance(downloadTask.context).getDuration();
						musicInfo.size = downloadedFile.length();
						musicInfo.isFilter = "1";
						try {
							musicInfo.bit = DownloadManager.getInstance().getBitrate(newMusicPath);
						} catch (Exception e) {
							e.printStackTrace();
						}
						DefaultDAO dao = new DefaultDAO(downloadTask.context);
						String[] exceptTags = new String[]{"album"
							, "pinyin"
							, "size"
							, "isOnline"
							, "fromIMusic"
							, "path"
							, "isFilter"};
						String selection = "path=?";
						String[] selectionArgs = new String[]{musicInfo.path};
						dao.insertOrUpdate(musicInfo, exceptTags, selection, selectionArgs);
						MusicInfoManager.update(downloadTask.context, true);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Copies in 5 KB blocks; FileOutputStream truncates an existing out file. Both streams are
	 * closed in finally, input first.
	 */
	public void copyFile(File in, File out) throws IOException {
		BufferedInputStream buf_in = null;
		BufferedOutputStream buf_out = null;
		try {
			buf_in = new BufferedInputStream(new FileInputStream(in));
			buf_out = new BufferedOutputStream(new FileOutputStream(out));
			byte[] buffer = new byte[5 * 1024];
		    while (true) {
		      int bytesRead = buf_in.read(buffer);
		      if (bytesRead == -1) break;
		      buf_out.write(buffer, 0, bytesRead);
		    }
		    buf_out.flush();
		}finally{
			if (buf_in != null) {
				buf_in.close();
			}
			if (buf_out != null) {
				buf_out.close();
			}
		}
	}
}

/*保存下载线程信息*/
private static class DownloadThreadInfo
{
	public long startPoint;
	public long endPoint;
	public long curPoint;
	/**
	 * Writes the three offsets as a JSON object string; a JSONException is only printed.
	 */
	public String toJSon(){
		JSONObject json = new JSONObject();
		try {
			json.put("startPoint", startPoint);
			json.put("endPoint", endPoint);
			json.put("curPoint", curPoint);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * On bad JSON or a missing key, the fields not yet read stay 0 instead of throwing.
	 */
	public static DownloadThreadInfo fromJSon(String json){
		DownloadThreadInfo info = new DownloadThreadInfo();
		try {
			JSONObject jsonObject = new JSONObject(json);
			info.startPoint = jsonObject.getLong("startPoint");
			info.endPoint = jsonObject.getLong("endPoint");
			info.curPoint = jsonObject.getLong("curPoint");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
}

// Mutable per-download state shared by reference between the caller, the registry and the thread;
// the thread updates startPoint as it writes and may fill in fileSize from the response.
private static class DownloadTask 
{
	/**
	 * 0 or less means unknown until the response supplies it.
	 */
	public long fileSize;
	public long startPoint;
	public DownloadThread thread;
	public Context context;
	public Handler handler;
	public String url;
	public String savePath;
	public String flag;
	public boolean justDownloadMusic = false;
	@Override
	public String toString() {
		return "DownloadTask [fileSize=" + fileSize + ", startPoint="
				+ startPoint + ",justDownloadMusic=" + justDownloadMusic + "]";
	}
}

private DownloadFileUtil(){}
}
