package com.example.education.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class HttpUtil {

	/**
	 * GET请求，返回UTF-8文本；地址中的中文、空格等按UTF-8编码后发送
	 */
	public static String getHttpContent(String url) throws Exception {
		URL u = new URL(url);
		URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(),
				u.getPort(), u.getPath(), u.getQuery(), u.getRef());
		HttpURLConnection conn = (HttpURLConnection) new URL(
				uri.toASCIIString()).openConnection();
		try {
			return readText(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 读取响应内容，响应码不是200时抛出异常
	 */
	static String readText(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("请求失败，响应码：" + code);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Util.copy(conn.getInputStream(), out);
		return new String(out.toByteArray(), "UTF-8");
	}

}
