/*
 * Downloads one URL to a file path on an AsyncTask and reports progress, completion, failure or
 * cancellation to an OnDownloadListener. download checks its arguments and starts
 * AsyncDownFileTask. On the worker thread, the task issues an HTTP GET, streams a 200 response
 * into path.temp and posts typed messages through publishProgress. On the main thread,
 * onProgressUpdate turns each message into a listener call, deleting the temp file on error or
 * cancel and renaming it to the target path on completion. cancel reaches only the most recently
 * started task.
 */
package com.evlevio.myctu.mobilebase.sdk.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.evlevio.myctu.mobilebase.sdk.uitls.FileUtil;
import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MDLDownloadFileHelper {

	/**
	 * Message type codes placed in values[0] of each progress update; the remaining values depend
	 * on the type.
	 */
	final static int DOWNLOAD_ERROR = 1;
	final static int DOWNLOAD_ING = 2;
	final static int DOWNLOAD_COMPLETE = 3;
	final static int DOWNLOAD_CANCEL = 4;

	/**
	 * Each download call replaces this reference, so cancel only reaches the latest task.
	 */
	AsyncDownFileTask downloadTask = null;

	static final String TAG = "MBDownloadFileHelper";
	/**
	 * Last percent computed from a DOWNLOAD_ING message; it is 0 until then and is not reset
	 * between downloads.
	 */
	int currentProcent;

	/**
	 * An empty url or path fails at once on the caller's thread, before any task exists, so
	 * onFailure can run before this method returns.
	 */
	public void download(String url, String filepath, OnDownloadListener onDownloadListener) {
		if (TextUtils.isEmpty(url)) {
			MBLogUtil.i(TAG, "download url  is null ，stop download");
			if (onDownloadListener != null) {
				onDownloadListener.onFailure("download url  is null");
			}
			return;
		}

		if (TextUtils.isEmpty(filepath)) {
			MBLogUtil.i(TAG, "filename params is null");
			if (onDownloadListener != null) {
				onDownloadListener.onFailure("download filename params is null");
			}
			return;
		}

		MBLogUtil.i(TAG, "filepath params is :" + filepath);

		downloadTask = new AsyncDownFileTask(filepath, onDownloadListener);
		downloadTask.execute(url);

	}

	public void cancel() {
		if (downloadTask != null) {
			downloadTask.onCancelDownload();
		}

	}

	public int getCurrentProcent() { 
		return currentProcent;
	}

	class AsyncDownFileTask extends AsyncTask<String, Object, Void> {
		String        filepath         = null;
		OnDownloadListener onDownloadListener = null;

		String tempFilePath;

		/**
		 * 
		 * @param filepath 文件的全路径名 /data/data/package/files/filename
		 */
		public AsyncDownFileTask(String filepath, OnDownloadListener onDownloadListener) {

			this.onDownloadListener = onDownloadListener;
			this.filepath = filepath;
			// Data goes to a sibling file first, e.g. /a/b.pdf streams into /a/b.pdf.temp until
			// the download completes.
			tempFilePath = filepath + ".temp";
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(String... params) {

			if (params == null || params.length < 1) {
				publishProgress(DOWNLOAD_ERROR, "url params is null");
			}

			if (TextUtils.isEmpty(filepath)) {
				publishProgress(DOWNLOAD_ERROR, "filename params is null");
			}
			download(params[0]);
			return null;
		}

		/**
		 * cancel(true) marks the task cancelled and interrupts the worker, and AsyncTask stops
		 * delivering later publishProgress calls. onProgressUpdate is then called directly, so the
		 * temp file is deleted and onCanceled runs on the calling thread without waiting for the
		 * loop in writeFile.
		 */
		public void onCancelDownload() {
			cancel(true);
			onProgressUpdate(DOWNLOAD_CANCEL);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);

			// ERROR carries a String reason at [1], while ING carries two Long values, bytes
			// written and total; writeFile therefore passes long variables so the casts below
			// hold.
			int type = (Integer) values[0];
			if (onDownloadListener == null) {
				MBLogUtil.e(TAG, "onDownloadListener is null");
				return;
			}
			switch (type) {

				case DOWNLOAD_ERROR:
					FileUtil.deleteFile(tempFilePath);
					onDownloadListener.onFailure((String) values[1]);
					break;
				case DOWNLOAD_COMPLETE:
					FileUtil.renameFile(tempFilePath, filepath);
					onDownloadListener.onComplete();
					break;
				case DOWNLOAD_CANCEL:
					MBLogUtil.d(TAG, "我取消");
					FileUtil.deleteFile(tempFilePath);
					onDownloadListener.onCanceled();
					break;
				case DOWNLOAD_ING:
					long currentFileSize = (Long) values[1];
					long filesize = (Long) values[2];

					currentProcent = getProgress(currentFileSize, filesize);
					onDownloadListener.download(currentProcent, currentFileSize, filesize);
					MBLogUtil.d(TAG, "filesize:" + currentFileSize);

					break;
				default:
					break;
			}

		}

		private void download(String url) {
			MBLogUtil.d(TAG, "download:" + url);
			// A new client is made for each download, and its connection manager is shut down in
			// finally whatever the outcome.
			HttpGet httpGet  = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(httpGet);
				// Only a 200 response is written to disk; any other status becomes a
				// DOWNLOAD_ERROR carrying the code, e.g. "httpStatusCode:404".
				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					// This is negative when the server sends no length, and getProgress then
					// reports 0.
					long        contentLength  = response.getEntity().getContentLength();
					writeFile(is, contentLength);
				}
				else {
					publishProgress(DOWNLOAD_ERROR, "httpStatusCode:" + response.getStatusLine().getStatusCode());
				}
			}
			catch (ClientProtocolException e) {
				e.printStackTrace();
				publishProgress(DOWNLOAD_ERROR, e.getMessage());
			}
			catch (IOException e) {
				e.printStackTrace();
				publishProgress(DOWNLOAD_ERROR, e.getMessage());
			}
			catch (Exception e) {
				e.printStackTrace();
				publishProgress(DOWNLOAD_ERROR, e.getMessage());
			}
			finally {
				client.getConnectionManager().shutdown();
			}
		}

		private void writeFile(InputStream is, long totalLength) throws IOException {
			long                 written       = 0;
			FileOutputStream outStream = null;
			// The body is read in 8 KB chunks, so a 20000-byte body gives updates at 0, 8192,
			// 16384 and 20000 bytes, which are 0, 40, 81 and 100 percent.
			byte[]       buffer    = new byte[1024 * 8];
			int          ch        = 0;
			try {
				// Write to a temporary file; it is renamed once the download completes
				outStream = new FileOutputStream(tempFilePath);
				// An initial 0-byte update lets the listener show 0% before the first chunk
				// arrives.
				publishProgress(DOWNLOAD_ING, written, totalLength);
				while ((ch = is.read(buffer)) != -1) {

					// Returning here skips DOWNLOAD_COMPLETE, so the temp file is never renamed;
					// a cancel may have come before it was created, so it is deleted here too.
					if (isCancelled()) {
						FileUtil.deleteFile(tempFilePath);
						return;
					}
					outStream.write(buffer, 0, ch);
					written += ch;
					publishProgress(DOWNLOAD_ING, written, totalLength);
				}
				// Reached only when the stream ends without cancellation; the main-thread handler
				// then renames the temp file.
				publishProgress(DOWNLOAD_COMPLETE);
			}
			finally {
				if (outStream != null) {
					try {
						outStream.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

		/**
		 * Multiplying before dividing keeps whole-percent precision in long arithmetic: 512000 of
		 * 2048000 gives 51200000 / 2048000 = 25. A total of zero or less yields 0.
		 */
		private int getProgress(long currentFileSize, long filesize) {
			if (filesize <= 0) {
				return 0;
			}
			return (int) (100 * currentFileSize / filesize);
		}

	}

	/**
	 * Calls arrive on the main thread through onProgressUpdate, except onCanceled after cancel,
	 * which runs on the caller's thread.
	 */
	public static interface OnDownloadListener {
		/**
		 * @param reason 失败原因
		 */
		public void onFailure(String reason);

		public void onComplete();

		public void download(int procent, long currentSize, long totalSize);

		public void onCanceled();
	}

}
