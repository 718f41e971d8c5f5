/*
 * Sends a form as multipart/form-data and returns the reply text: submitForm passes the
 * MultipartForm's address and field maps to Util.postMultipart, then reads the reply through
 * HttpUtil.readText and always disconnects afterwards.
 */
package com.example.education.util;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpClientUtil {

	/**
	 * 提交表单，返回响应内容
	 */
	public static String submitForm(MultipartForm form) throws IOException {
		HttpURLConnection conn = Util.postMultipart(form.action,
				form.normalFields, form.fileFields);
		try {
			return HttpUtil.readText(conn);
		} finally {
			conn.disconnect();
		}
	}

	public class MultipartForm {
		private String action;
		/**
		 * Insertion-ordered, so parts go out in the order they were added; adding a name again
		 * replaces its earlier value.
		 */
		private Map<String, String> normalFields = new LinkedHashMap<String, String>();
		private Map<String, File> fileFields = new LinkedHashMap<String, File>();

		public void setAction(String action) {
			this.action = action;
		}

		public void addNormalField(String name, String value) {
			normalFields.put(name, value);
		}

		public void addFileField(String name, File file) {
			fileFields.put(name, file);
		}
	}

}
