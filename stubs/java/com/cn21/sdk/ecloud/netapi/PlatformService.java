// Stand-in for the e-cloud SDK's PlatformService: lists, searches, renames, deletes and uploads in
// the local folder that acts as the cloud.
package com.cn21.sdk.ecloud.netapi;

import android.net.Uri;

import com.cn21.sdk.ecloud.netapi.bean.Folder;
import com.cn21.sdk.ecloud.netapi.bean.ListFiles;
import com.cn21.sdk.ecloud.netapi.exception.ECloudResponseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlatformService {
	private final Session mSession;

	PlatformService(Session session) {
		mSession = session;
	}

	/**
	 * The files and folders in a folder (null: the top folder), folders first, sorted by
	 * "filename" or else by time, one page of pageSize from pageNum 1. The four ints before orderBy
	 * are not used by the stand-in.
	 */
	public ListFiles listFiles(Long folderId, int fileType, int mediaType, int iconOption, int listType,
			String orderBy, boolean descending, int pageNum, int pageSize) throws ECloudResponseException, IOException {
		File[] children = folder(folderId).listFiles();
		List<File> entries = new ArrayList<File>();
		if (children != null) {
			Collections.addAll(entries, children);
		}
		return answer(entries, orderBy, descending, pageNum, pageSize);
	}

	/** The files under a folder (null: the whole cloud) whose names contain the keyword. */
	public ListFiles searchFiles(Long folderId, String keyword, int fileType, int mediaType, int iconOption,
			int listType, int recursive, String orderBy, boolean descending, int pageNum, int pageSize)
			throws ECloudResponseException, IOException {
		List<File> found = new ArrayList<File>();
		search(folder(folderId), keyword, found);
		return answer(found, orderBy, descending, pageNum, pageSize);
	}

	public Folder renameFolder(long folderId, String name) throws ECloudResponseException, IOException {
		File folder = ECloudServiceFactory.get().fileOf(mSession, folderId);
		File renamed = new File(folder.getParentFile(), name);
		if (!folder.isDirectory() || renamed.exists() || !folder.renameTo(renamed)) {
			throw new ECloudResponseException("FolderRenameFailed");
		}
		return toFolder(renamed);
	}

	public void deleteFolder(long folderId, boolean permanently) throws ECloudResponseException, IOException {
		delete(ECloudServiceFactory.get().fileOf(mSession, folderId));
	}

	public void deleteFile(long fileId, boolean permanently) throws ECloudResponseException, IOException {
		delete(ECloudServiceFactory.get().fileOf(mSession, fileId));
	}

	/** Copies a phone file into a cloud folder (null: the top folder), replacing one of the same name. */
	public com.cn21.sdk.ecloud.netapi.bean.File uploadFile(Long folderId, File localFile)
			throws ECloudResponseException, IOException {
		File target = new File(folder(folderId), localFile.getName());
		InputStream in = new FileInputStream(localFile);
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		List<File> uploaded = new ArrayList<File>();
		uploaded.add(target);
		return answer(uploaded, "filename", false, 1, 1).fileList.fileList.get(0);
	}

	/** A file: URL that a player can open. */
	public String getFileDownloadUrl(long fileId) throws ECloudResponseException, IOException {
		// The URL points at the local copy, so it opens only on this device, whereas the real
		// e-cloud service answers with a network address for the stored file.
		return Uri.fromFile(ECloudServiceFactory.get().fileOf(mSession, fileId)).toString();
	}

	private File folder(Long folderId) throws ECloudResponseException {
		File folder = folderId == null ? ECloudServiceFactory.root(mSession) : ECloudServiceFactory.get().fileOf(mSession, folderId);
		if (!folder.isDirectory()) {
			throw new ECloudResponseException("FolderNotFound");
		}
		return folder;
	}

	private static void search(File folder, String keyword, List<File> found) {
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					search(child, keyword, found);
				} else if (child.getName().contains(keyword)) {
					found.add(child);
				}
			}
		}
	}

	private static void delete(File file) throws IOException {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		if (!file.delete()) {
			throw new IOException("cannot delete " + file.getName());
		}
	}

	private ListFiles answer(List<File> entries, final String orderBy, final boolean descending, int pageNum, int pageSize) {
		Collections.sort(entries, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				int order = "filename".equals(orderBy) ? a.getName().compareTo(b.getName())
						: Long.valueOf(a.lastModified()).compareTo(b.lastModified());
				return descending ? -order : order;
			}
		});
		ListFiles listFiles = new ListFiles();
		listFiles.fileList.count = entries.size();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		for (int i = (pageNum - 1) * pageSize; i < Math.min(entries.size(), pageNum * pageSize); i++) {
			File entry = entries.get(i);
			if (entry.isDirectory()) {
				listFiles.fileList.folderList.add(toFolder(entry));
			} else {
				com.cn21.sdk.ecloud.netapi.bean.File file = new com.cn21.sdk.ecloud.netapi.bean.File();
				file.id = ECloudServiceFactory.get().idOf(entry);
				file.name = entry.getName();
				file.size = entry.length();
				file.lastOpTime = format.format(new Date(entry.lastModified()));
				file.createDate = file.lastOpTime;
				listFiles.fileList.fileList.add(file);
			}
		}
		return listFiles;
	}

	private static Folder toFolder(File entry) {
		Folder folder = new Folder();
		folder.id = ECloudServiceFactory.get().idOf(entry);
		folder.name = entry.getName();
		return folder;
	}
}
