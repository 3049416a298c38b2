/*
 * Manages one cache file or directory under the external storage path plus "/xjiting/cache/" plus
 * secondarydir. An init method (initFile, initDownloadFile, getDowloadFiles or initAllFile) must
 * run first, because it sets the current file that addLine, getData, extraAddLine,
 * extraAddLineToLocal, getDataFromLocal and deleteFile then act on. Lines appended by
 * extraAddLineToLocal are read back by getDataFromLocal. That method parses each line as JSON and
 * posts the result to a Handler. PATH and secondarydir are static, so the most recent constructor
 * sets them for every instance and for the static helpers. The static helpers also report free
 * space and delete directory trees.
 */
package com.telmerex.iting.musiclib.model;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.imusic.controller.ImusicApplication;
import com.telmerex.imusic.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 文件操作类
 * 
 */
public class FileOperation {

	// 手机内存目录
	private static String PATH = "/data/data/com.fenberen.xjiting/";

	/**
	 * Holds either a directory path ending in "/" or a full file path, depending on which init
	 * method ran last; getFileList builds child paths by appending names to it.
	 */
	private String filename = null;

	/**
	 * Appended to bare names by initFile, exist, initDownloadFile and initAllFile; the constructor
	 * keeps ".dat" when given null.
	 */
	private String suffix = ".dat";

	/**
	 * The current target, which is a file or a directory; it is null until an init method runs and
	 * again after closeFile.
	 */
	private File file;

	/**
	 * Static although set through the constructor, so every instance and the static
	 * getDownloadedFilePath use the value from the latest construction.
	 */
	private static String secondarydir = "";

	public boolean insertdata = false;

	public int startPosition;

	/**
	 * 
	 * @param secondarydir
	 *            文件结构第二层
	 * @param suffix
	 *            后缀名
	 */
	public FileOperation(String secondarydir, String suffix) {
		super();
		try {
			// Assigned before PATH, so if the storage lookup throws, the new secondarydir and
			// suffix still apply while PATH keeps its previous value.
			this.secondarydir = secondarydir;
			if (suffix != null)
				this.suffix = suffix;
			// Recomputed on each construction, so every later path in this class starts from this
			// root.
			PATH = FileUtils.getExternalStoragePath(ImusicApplication.getInstence()) + "/xjiting/cache/";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化文件
	 * 
	 * @param filename
	 *            文件名称
	 * 
	 */
	public boolean initFile(String filename) {

		boolean flag = true;
		// Example: PATH ".../xjiting/cache/", secondarydir "song" and filename "list" give the
		// directory ".../cache/song/" and the file ".../cache/song/list.dat".
		this.filename = PATH + secondarydir + "/";
		if (checkSDcard()) {
			try {
				// A null name or one of length 0 or 1 only creates the directory and leaves file
				// pointing at it, which is the state getFileList expects.
				if (filename != null && filename.length() > 1) {
					file = new File(this.filename);
					// 创建文件目录
					if (!file.exists()) {
						file.mkdirs();
					}

					if (filename != null && !"".equals(filename)) {
						this.filename = this.filename + filename + suffix;
						file = new File(this.filename);
						// 创建文件
						if (!file.exists()) {
							// An existing file is kept as it is; createNewFile runs only for a
							// missing one, so earlier cache contents survive.
							file.createNewFile();
						}
					}
				} else {
					file = new File(this.filename);
					// 创建文件目录
					if (!file.exists()) {
						file.mkdirs();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from mkdirs or createNewFile makes the method return false.
				flag = false;
			}
		} else {
			flag = false;
		}

		return flag;

	}

	/**
	 * Same steps as initFile(String), but with the caller's root in place of PATH; path should end
	 * with a separator because secondarydir is appended to it directly.
	 */
	public boolean initFile(String path, String filename) {

		boolean flag = true;
		this.filename = path + secondarydir + "/";
		if (checkSDcard()) {
			try {
				if (filename != null && filename.length() > 1) {
					file = new File(this.filename);
					// 创建文件目录
					if (!file.exists()) {
						file.mkdirs();
					}

					if (filename != null && !"".equals(filename)) {
						this.filename = this.filename + filename + suffix;
						file = new File(this.filename);
						// 创建文件
						if (!file.exists()) {
							file.createNewFile();
						}
					}
				} else {
					file = new File(this.filename);
					// 创建文件目录
					if (!file.exists()) {
						file.mkdirs();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
		} else {
			flag = false;
		}

		return flag;

	}

	/**
	 * 初始化时获取文件的大小
	 * 
	 * @return
	 */
	public long getFileSize() {
		long size;
		// Requires an earlier init call, since file is used without a null check; -1 marks a
		// missing file, distinct from an empty one, which gives 0.
		if (!file.exists()) {
			return -1;
		} else {
			size = file.length();
		}

		return size;
	}

	/**
	 * 外部存储已挂载时返回提示文字，否则返回 null
	 * */
	public static String getRootName() {
		String path = null;
		try {
			// Exceptions from the state query are swallowed, which leaves null, the same result as
			// an unmounted card.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				path = "可用sdcrad";
			}
		} catch (Exception e) {

		}
		return path;
	}

	/**
	 * 判断SDCard是否存在
	 * 
	 * @return 始终返回 true
	 */
	synchronized public static boolean checkSDcard() {

		// No storage probe is made here, so callers' guarded branches depend only on their own
		// file checks.
		boolean status = true;
		return status;
	}

	/**
	 * 判断存储卡可用空间是否不足 5M
	 * 
	 * @return
	 */
	synchronized public static boolean lowSDcard() {
		// The threshold is 5 * 1024 * 1024 = 5,242,880 bytes; exactly that much free space still
		// counts as low.
		if (getAvailaleSize() <= (5 * 1024 * 1024)) {
			return true;
		} else {
			return false;
		}
	}

	public static long getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes are available blocks times block size. For example, 1000 blocks of 4096 bytes
		// give 4,096,000, which is under the 5 MB limit.
		return availableBlocks * blockSize;
	}

	/**
	 * 获得文件列表
	 * 
	 * @return
	 */
	public String[] getFileList() {

		if (checkSDcard()) {
			Vector list = new Vector();
			// Needs file to be the directory, as left by initFile with a short or null name, so
			// that filename ends with "/" and the join below forms a valid path.
			if (file.exists() && file.isDirectory()) {
				String[] filelist = file.list();
				File filetemp;
				for (int i = 0; i < filelist.length; i++) {
					filetemp = new File(filename + filelist[i]);
					if (filetemp.isFile()) {
						// Drops the extension at the last dot, so "list.dat" becomes "list";
						// subdirectories are skipped.
						list.addElement(filelist[i].substring(0, filelist[i].lastIndexOf(".")));
					}
				}
				String[] FileArr = (String[]) list.toArray(new String[0]);

				return FileArr;
			}
		}

		// Returns null when the target is missing or is not a directory; an empty directory gives
		// an empty array.
		return null;
	}

	/**
	 * 写入数据
	 * 
	 * @param bytes
	 * @return
	 */
	public boolean addLine(byte[] bytes) {

		boolean re = false;
		if (checkSDcard()) {
			if (file.exists()) {
				FileOutputStream fos = null;
				try {
					// Opened without append, so the existing file is replaced by bytes rather than
					// extended; if the file does not exist, false is returned.
					fos = new FileOutputStream(file);
					fos.write(bytes);
					fos.close();
				} catch (FileNotFoundException e) {
					System.out.println("写存储卡错误");
					e.printStackTrace();
					return re;
				} catch (IOException e) {
					System.out.println("写存储卡错误");
					e.printStackTrace();

					return re;
				}
			} else {
				return re;
			}
			return true;

		}

		return true;

	}

	/**
	 * 关闭文件
	 */
	public void closeFile() {

		try {
			if (file != null) {
				file = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取数据
	 * 
	 * @return
	 */
	public byte[] getData() {

		int length = 0;
		byte[] temp = null;

		if (checkSDcard()) {
			if (file != null && file.exists()) {
				// Reads the whole file into one array sized from file.length().
				length = (int) file.length();
				temp = new byte[length];
				FileInputStream fis;
				try {
					fis = new FileInputStream(file);
					fis.read(temp, 0, length);
					fis.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();

				}
				// An empty file reports null, the same as a missing or uninitialized file.
				if (length == 0) {
					temp = null;
				}

			}
		}

		return temp;
	}
	
	/**
	 * 获取本地的缓存数据
	 * 
	 * @return
	 */
	public boolean getDataFromLocal(Handler uiHandler, int handlerWhat) {
		
		boolean success = false;

		if (checkSDcard()) {
			if (file != null && file.exists()) {

				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(file));

					String lineStr = null;
					while ((lineStr = br.readLine()) != null) {
						// 遇到空行结束读取
						if (lineStr == null || "".equals(lineStr)) {
							break;
						}
						
						if (!TextUtils.isEmpty(lineStr)) {
							try {
								// A line that fails to parse is logged and skipped without ending
								// the loop.
								JSONObject returnLineObj = new JSONObject(lineStr);
								if (returnLineObj == null) {
									continue;
								}
	
								// handlerWhat selects the response type: 4 parses into
								// cmd_getgedan_detail and 5 into cmd_GetMusicTopSong; each parsed
								// line is sent as its own message.
								if (4 == handlerWhat) {
									// 歌单详情
									// 包含歌单详情 + 歌单中的音乐列表
									com.telmerex.iting.musiclib.cmd.cmd_getgedan_detail cgdRes = new com.telmerex.iting.musiclib.cmd.cmd_getgedan_detail();
									cgdRes.response.fromJSON(returnLineObj);
									
									if (uiHandler != null) {
										Message message = new Message();
										message.what = handlerWhat;
										message.obj = cgdRes;
										uiHandler.sendMessage(message);
									}
	
								} else if (5 == handlerWhat) {
									// 榜单
									com.telmerex.iting.musiclib.cmd.cmd_GetMusicTopSong cgtRes = new com.telmerex.iting.musiclib.cmd.cmd_GetMusicTopSong();
									cgtRes.response.fromJSON(returnLineObj);
									
									if (uiHandler != null) {
										Message message = new Message();
										message.what = handlerWhat;
										message.obj = cgtRes;
										uiHandler.sendMessage(message);
									}
								}
								// Set for any line that parses as JSON, even when handlerWhat is
								// neither 4 nor 5 and nothing is posted.
								success = true;
	
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						

					}

					br.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
						}
					}
				}

			}
		}
		return success;
		
	}

	/**
	 * 添加数据到文件中
	 * 
	 * 以追加的方式.
	 * 
	 * @param data
	 * @return
	 */
	public boolean extraAddLine(byte[] data) {

		boolean re = false;

		if (checkSDcard()) {
			if (file != null && file.exists()) {
				// Appends by reading the whole file and rewriting the old bytes followed by data.
				// For example, 10 existing bytes plus 4 new bytes write 14 in total.
				int length = (int) file.length();
				byte[] temp = new byte[length];
				FileInputStream fis;
				try {
					fis = new FileInputStream(file);
					fis.read(temp, 0, length);
					fis.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();

				}

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					if (temp != null) {
						fos.write(temp);
					}
					fos.write(data);
					fos.close();
					// true only when the rewrite succeeds; a missing target returns false without
					// writing anything.
					re = true;
				} catch (FileNotFoundException e) {
					System.out.println("写存储卡错误");
					e.printStackTrace();
				} catch (IOException e) {
					System.out.println("写存储卡错误");
					e.printStackTrace();
				}
			}
		}

		return re;

	}

	/**
	 * 添加数据到文件中
	 * 
	 * 以追加一行的方式.
	 * 
	 * @param data
	 * @return
	 */
	public boolean extraAddLineToLocal(String data) {

		if (checkSDcard()) {
			if (file != null && file.exists()) {

				FileWriter fw = null;
				try {
					// Append mode writes data followed by CRLF, one record per line in the format
					// getDataFromLocal reads; the finally block closes the writer on both paths.
					fw = new FileWriter(file.getAbsolutePath(), true);
					fw.write(data);
					Log.d("content", "content:" + data);
					fw.write("\r\n");
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} finally {
					if (fw != null) {
						try {
							fw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				return false;
			}

		} else {
			return false;
		}

	}

	/**
	 * 删除文件
	 * 
	 * @return
	 */
	public boolean deleteFile() {
		boolean re = true;
		try {
			// re becomes false only when delete throws; the boolean returned by delete is not
			// used.
			if (file != null)
				file.delete();
		} catch (Exception ex) {
			System.out.println("删除文件IO异常");
			re = false;
		}
		return re;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param filename
	 * @return
	 */
	public boolean exist(String filename) {
		// Checks PATH/secondarydir/filename+suffix without changing file or this.filename.
		String filename1 = PATH + secondarydir + "/";
		File dirFile = new File(filename1);
		File chkFile = new File(dirFile, filename + suffix);

		return chkFile.exists();
	}

	/**
	 * 删除文件夹和文件夹下的文件
	 * 
	 * @param strDirectory
	 * @return
	 */
	public static boolean deletDirectory(String strDirectory) {
		boolean isDelete = false;
		if (checkSDcard()) {
			File delFile = new File(strDirectory);
			if (delFile.exists()) {
				if (delFile.isFile()) {
					delFile.delete();
				} else if (delFile.isDirectory()) {
					// Children are removed depth first before the directory itself, because
					// File.delete fails on a non-empty directory.
					String[] children = delFile.list();
					for (int i = 0; i < children.length; i++) {
						deletDirectory(strDirectory + "/" + children[i]);
					}
					isDelete = delFile.delete();
				}
			}
		}

		return isDelete;
	}

	/**
	 * 删除所有文件
	 * 
	 */
	public static void deleteAllFile() {
		// Clears the whole cache root, including every secondarydir folder.
		delDir(PATH);
	}

	private static void delDir(String strDirectory) {
		File delFile = new File(strDirectory);
		if (delFile.exists()) {
			if (delFile.isFile()) {
				delFile.delete();
			} else if (delFile.isDirectory()) {
				String[] children = delFile.list();
				for (int i = 0; i < children.length; i++) {
					deletDirectory(strDirectory + "/" + children[i]);
				}
				delFile.delete();
			}
		}
	}

	public File initDownloadFile(String filename) {
		if (filename == null) {
			file = null;
		}
		// Sets this.filename to the directory without a trailing slash and returns a File for
		// name+suffix without creating it, so the file only appears once the caller writes to it.
		String path = PATH + secondarydir;
		this.filename = path;
		file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(path, filename + suffix);
		return file;
	}

	/**
	 * 获取已下载文件
	 * 
	 * @param filename
	 *            文件名带后缀
	 * @return
	 */
	public File getDownloadFile(String filename) {
		// filename must carry its own extension; suffix is not added here, unlike in
		// initDownloadFile.
		String path = PATH + secondarydir + "/";
		File f = new File(path + filename);
		return f;
	}

	public static String getDownloadedFilePath(String filename) {
		// Static, so it uses the static secondarydir from the latest constructed instance.
		String path = PATH + secondarydir + "/";
		return path + filename;
	}

	/**
	 * 获取已下载完成的文件
	 * 
	 * @return
	 */
	public File[] getDowloadFiles() {
		String path = PATH + secondarydir;
		this.filename = path;
		// Leaves file pointing at the directory; null means the directory does not exist.
		file = new File(path);
		if (!file.exists()) {
			return null;
		} else {
			return file.listFiles();
		}

	}

	/**
	 * 在缓存目录下查找名为 addField + 后缀 的文件，找到后作为当前文件
	 * 
	 * @param addField
	 * @return
	 */
	public boolean initAllFile(String addField) {
		boolean boo = false;

		// Searches every subdirectory of PATH, not only secondarydir. For example, addField "abc"
		// with suffix ".dat" matches the first non-empty abc.dat found.
		String filename1 = addField + suffix;
		File pathFile = new File(PATH);
		if (pathFile.exists() && pathFile.isDirectory()) {
			File[] files = pathFile.listFiles();
			// Stops at the first match; when several copies exist, the order returned by listFiles
			// decides which one wins.
			for (int i = 0; i < files.length; i++) {
				if (initAllFile(files[i], filename1)) {
					return true;
				}
			}
		}
		return boo;
	}

	/**
	 * 递归查找本地缓存中名称相同且非空的文件
	 * 
	 * @param file
	 * @param filename1
	 * @return
	 */
	private boolean initAllFile(File file, String filename1) {
		boolean boo = false;
		if (checkSDcard()) {
			if (filename1 == null || "".equals(filename1.trim())) {
				return boo;
			}
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (initAllFile(files[i], filename1)) {
							return true;
						}
					}
				} else if (file.isFile() && file.exists() && file.length() > 0) {
					// Zero-byte files fail the length test above, so an empty file with a matching
					// name is not chosen.
					if (filename1.equals(file.getName())) {
						// On a match the instance switches to this file, so later reads such as
						// getData use it.
						this.file = file;
						this.filename = file.getPath();
						boo = true;
					}
				}
			}
		}

		return boo;
	}

	/**
	 * 将byte[]写入文件
	 * 
	 * @param b
	 * @param filePath
	 */
	public static File getFileFromBytes(byte[] b, String filePath) {
		BufferedOutputStream stream = null;
		File file = null;
		try {
			// Creates or truncates filePath and writes b through a buffer that is closed in
			// finally; the File is returned whether or not the write succeeded.
			file = new File(filePath);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return file;
	}

	public File getFile() {
		return file;
	}
}
