/*
 * Low-level helpers: reading the Wi-Fi MAC address, and a multipart POST writer used by uploadFile
 * here and by HttpClientUtil. The stream copy is shared with the HTTP readers and the zip
 * extractor. postMultipart writes the whole body and closes the stream, leaving the caller to read
 * the status and disconnect.
 */
package com.example.education.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public class Util {

	private static final String LINE_END = "\r\n";

	/**
	 * 获取WIFI的MAC地址
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// A missing Wi-Fi service and missing connection info both yield null instead of throwing.
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	/**
	 * 上传文件（表单字段名file），返回响应码，失败返回-1
	 */
	public static int uploadFile(File file, String requestURL) {
		HttpURLConnection conn = null;
		try {
			// No plain fields and one file part named file; only the status is returned, and the
			// body is never read.
			conn = postMultipart(requestURL, null,
					Collections.singletonMap("file", file));
			return conn.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing file or an unreachable address, comes back as -1
			// rather than as an exception.
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 以multipart/form-data方式POST普通字段和文件，返回已发送请求的连接
	 */
	static HttpURLConnection postMultipart(String requestURL,
			Map<String, String> fields, Map<String, File> files)
			throws IOException {
		// A random UUID is used as the boundary, so it is very unlikely to appear inside a field
		// value or a file.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(requestURL)
				.openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		// Plain fields may be null, as uploadFile passes them, but files may not, because the loop
		// below iterates over it directly.
		if (fields != null) {
			for (Map.Entry<String, String> field : fields.entrySet()) {
				write(out, "--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\""
						+ field.getKey() + "\"" + LINE_END + LINE_END
						+ field.getValue() + LINE_END);
			}
		}
		for (Map.Entry<String, File> file : files.entrySet()) {
			write(out, "--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + file.getKey()
					+ "\"; filename=\"" + file.getValue().getName() + "\""
					+ LINE_END + "Content-Type: application/octet-stream"
					+ LINE_END + LINE_END);
			InputStream in = new FileInputStream(file.getValue());
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			write(out, LINE_END);
		}
		write(out, "--" + boundary + "--" + LINE_END);
		out.close();
		return conn;
	}

	private static void write(OutputStream out, String text)
			throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	/**
	 * 复制流，返回复制的字节数
	 */
	static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8 * 1024];
		long count = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

}
