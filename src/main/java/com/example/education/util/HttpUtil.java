/*
 * Fetches UTF-8 text over HTTP GET after percent-encoding the characters a URL may not hold;
 * readText, which HttpClientUtil also uses, turns any status other than 200 into an IOException.
 */
package com.example.education.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtil {

	/** 地址中不合法的字符（中文、空格等） */
	private static final Pattern ILLEGAL = Pattern
			.compile("[^A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

	/**
	 * GET请求，返回UTF-8文本；地址中的中文、空格等按UTF-8编码后发送，已编码的参数值（%XX）保持不变
	 */
	public static String getHttpContent(String url) throws Exception {
		Matcher m = ILLEGAL.matcher(url);
		StringBuffer encoded = new StringBuffer();
		while (m.find()) {
			// Each run of disallowed characters is encoded as UTF-8, and the + that URLEncoder
			// writes for a space becomes %20, so "a b" is sent as "a%20b"; % is allowed by the
			// pattern, so an existing %XX is left alone.
			m.appendReplacement(encoded,
					URLEncoder.encode(m.group(), "UTF-8").replace("+", "%20"));
		}
		m.appendTail(encoded);
		HttpURLConnection conn = (HttpURLConnection) new URL(
				encoded.toString()).openConnection();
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
		// The whole body is buffered before decoding, so a multi-byte character split across reads
		// stays whole.
		Util.copy(conn.getInputStream(), out);
		return new String(out.toByteArray(), "UTF-8");
	}

}
