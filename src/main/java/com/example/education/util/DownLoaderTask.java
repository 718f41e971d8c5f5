/*
 * Downloads one URL into mOutDir on a background thread and reports success as a Boolean. Only an
 * HTTP 200 response creates the directory and copies the body, and any exception yields false. On
 * success, when the context is a TestActivity, onPostExecute opens its unzip dialog on the main
 * thread.
 */
package com.example.education.util;

import android.content.Context;
import android.os.AsyncTask;

import com.example.education.TestActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到指定目录，完成后交给TestActivity解压
 */
public class DownLoaderTask extends AsyncTask<Void, Integer, Boolean> {

	private final String mUrl;
	private final String mOutDir;
	private final Context mContext;

	public DownLoaderTask(String url, String outDir, Context context) {
		mUrl = url;
		mOutDir = outDir;
		mContext = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(mUrl);
			String path = url.getPath();
			// The file is named after the text following the last slash of the URL path, so a path
			// ending in /data.zip saves data.zip.
			File outFile = new File(mOutDir, path.substring(path.lastIndexOf('/') + 1));
			conn = (HttpURLConnection) url.openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			new File(mOutDir).mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(outFile);
			try {
				Util.copy(in, out);
			} finally {
				// Both streams close even when the copy throws; the exception then reaches the
				// outer catch and gives false.
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every exit, including the early return for a non-200 code.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result && mContext instanceof TestActivity) {
			((TestActivity) mContext).showUnzipDialog();
		}
	}

}
