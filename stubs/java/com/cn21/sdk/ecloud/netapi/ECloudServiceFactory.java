// Stand-in for the e-cloud SDK's service factory. The cloud is a local folder,
// <external storage>/ECloud/<account>; this keeps the ids given to its files and folders.
package com.cn21.sdk.ecloud.netapi;

import android.os.Environment;

import com.cn21.sdk.ecloud.netapi.exception.ECloudResponseException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ECloudServiceFactory {
	private static final ECloudServiceFactory sInstance = new ECloudServiceFactory();
	private final Map<Long, File> mFilesById = new HashMap<Long, File>();
	private final Map<String, Long> mIdsByPath = new HashMap<String, Long>();

	public static ECloudServiceFactory get() {
		return sInstance;
	}

	public PlatformService createPlatformService(Session session) {
		return new PlatformService(session);
	}

	public DownloadService createDownloadService(Session session) {
		return new DownloadService(session);
	}

	public void releaseDownloadService(DownloadService service) {
		service.abortService();
	}

	/** The account's cloud folder; a session without a token is refused. */
	static File root(Session session) throws ECloudResponseException {
		if (session.mAccessToken == null || session.mAccessToken.length() == 0) {
			throw new ECloudResponseException("InvalidAccessToken");
		}
		File root = new File(Environment.getExternalStorageDirectory(), "ECloud/" + session.mAccount);
		root.mkdirs();
		return root;
	}

	synchronized long idOf(File file) {
		Long id = mIdsByPath.get(file.getAbsolutePath());
		if (id == null) {
			id = (long) (mIdsByPath.size() + 1);
			mIdsByPath.put(file.getAbsolutePath(), id);
			mFilesById.put(id, file);
		}
		return id;
	}

	/** The file or folder with this id, if it still lies in the session's cloud. */
	synchronized File fileOf(Session session, long id) throws ECloudResponseException {
		File file = mFilesById.get(id);
		if (file == null || !file.exists() || !file.getAbsolutePath().startsWith(root(session).getAbsolutePath() + "/")) {
			throw new ECloudResponseException("FileNotFound");
		}
		return file;
	}
}
