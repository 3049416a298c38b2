/*
 * File-system helpers on path strings: checks that a file exists or is non-empty, deletion of a
 * file or a whole directory tree, and writing a string to a file as UTF-8. Null or empty paths
 * count as absent.
 */
package com.telmerex.globalLibrary.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	public static boolean fileExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/**
	 * 文件存在、是普通文件且不为空
	 */
	public static boolean fileAvaliable(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.length() > 0;
	}

	/**
	 * 删除文件，返回是否删除成功
	 */
	public static boolean deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		// isFile is false for a directory, so a directory path is not deleted here and false is
		// returned.
		return file.isFile() && file.delete();
	}

	/**
	 * 删除目录及其中全部内容
	 */
	public static boolean removeDir(File dir) {
		// Children are removed depth-first, because File.delete removes only an empty directory; a
		// null listing (not a directory, or unreadable) goes straight to deleting dir itself.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					removeDir(f);
				} else {
					f.delete();
				}
			}
		}
		return dir.delete();
	}

	/**
	 * 以 UTF-8 写入文本文件（如歌词），需要时创建上级目录。返回是否写入成功。
	 */
	public static boolean createFile(String path, String content) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so the content replaces the old text
			// instead of being appended.
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
