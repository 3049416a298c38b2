// Stand-in for the e-cloud SDK's DownloadService: copies a file of the cloud folder into a stream,
// reporting progress, until done or aborted.
package com.cn21.sdk.ecloud.netapi;

import com.cn21.sdk.ecloud.netapi.exception.ECloudResponseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CancellationException;

public class DownloadService {
	private final Session mSession;
	private volatile boolean mAborted = false;

	public interface DownloadObserver {

		void onConnected(DownloadService service);

		void onProgress(DownloadService service, long bytesDone, long bytesTotal);
	}

	DownloadService(Session session) {
		mSession = session;
	}

	/**
	 * Writes the file from offset, length bytes (0: to its end), then closes out. An abort stops it
	 * with a CancellationException.
	 */
	public void download(long fileId, long offset, long length, OutputStream out, DownloadObserver observer)
			throws ECloudResponseException, IOException {
		File file = ECloudServiceFactory.get().fileOf(mSession, fileId);
		long total = length > 0 ? length : file.length() - offset;
		InputStream in = new FileInputStream(file);
		try {
			in.skip(offset);
			observer.onConnected(this);
			byte[] buffer = new byte[8192];
			long done = 0;
			while (done < total) {
				if (mAborted) {
					throw new CancellationException("download aborted");
				}
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, total - done));
				if (n < 0) {
					break;
				}
				out.write(buffer, 0, n);
				done += n;
				observer.onProgress(this, done, total);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public boolean isAborted() {
		return mAborted;
	}

	public void abortService() {
		mAborted = true;
	}
}
