/*
 * Runs as an AsyncTask, so extraction happens off the main thread. Entries that resolve outside
 * the output directory and directory entries are skipped. Files that already exist are kept unless
 * replaceAll is set. Any failure ends the loop, is logged, and the bytes counted so far are still
 * returned.
 */
package com.example.education.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压zip文件到指定目录，返回解压的字节数
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {

	private static final String TAG = "ZipExtractorTask";
	private final File mInput;
	private final File mOutput;
	private final boolean mReplaceAll;

	public ZipExtractorTask(String in, String out, Context context, boolean replaceAll) {
		mInput = new File(in);
		mOutput = new File(out);
		mReplaceAll = replaceAll;
	}

	@Override
	protected Long doInBackground(Void... params) {
		long extractedSize = 0L;
		ZipFile zip = null;
		try {
			mOutput.mkdirs();
			// The trailing separator makes the prefix check exact: with base /data/out/, a sibling
			// such as /data/out2/x fails it, and so does an entry named ../x.
			String base = mOutput.getCanonicalPath() + File.separator;
			zip = new ZipFile(mInput);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File destination = new File(mOutput, entry.getName());
				if (!destination.getCanonicalPath().startsWith(base)) {
					Log.e(TAG, "跳过解压目录之外的文件：" + entry.getName());
					continue;
				}
				if (entry.isDirectory() || (!mReplaceAll && destination.exists())) {
					continue;
				}
				// Parent folders are created here because directory entries are skipped, and a
				// file entry may come before its folder's entry or have none.
				destination.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(destination);
				try {
					extractedSize += Util.copy(in, out);
				} finally {
					out.close();
					in.close();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "解压失败：" + mInput, e);
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return extractedSize;
	}

}
