/*
 * Runs Util.uploadFile off the main thread, with params[0] as the address and params[1] as the
 * file path, and returns its result as a string.
 */
package com.example.education.Upload;

import android.os.AsyncTask;

import com.example.education.util.Util;

import java.io.File;

/**
 * 上传文件，参数：地址、文件路径；返回响应码
 */
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... params) {
		return String.valueOf(Util.uploadFile(new File(params[1]), params[0]));
	}

}
