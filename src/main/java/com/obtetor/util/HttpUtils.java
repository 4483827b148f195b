/*
 * Sends URL-encoded UTF-8 form posts and returns either the session cookie or the response text.
 * post() builds the body, opens the connection with 10-second connect and read timeouts, writes
 * the body and fetches the response code before handing the open connection back. fetchCookie()
 * keeps the name=value part of each Set-Cookie header, and postForm() reads the body as UTF-8
 * text. Both disconnect after reading, and on an IOException they log it and return null.
 */
package com.obtetor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpUtils {

	/**
	 * 提交登录表单，返回服务端设置的Cookie
	 * 
	 * @return Cookie头的值，失败时为null
	 */
	public static String fetchCookie(String url, List<NameValuePair> params) {
		try {
			HttpURLConnection conn = post(url, params);
			StringBuilder sb = new StringBuilder();
			// Scanning starts at 1 because key 0 belongs to the status line and is null in the
			// JDK's connection, which would end the loop at once. The loop stops at the first
			// index with no key. With the headers "Set-Cookie: a=1; path=/" and "Set-Cookie: b=2"
			// the result is "a=1; b=2".
			for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
				if ("Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
					if (sb.length() > 0) {
						sb.append("; ");
					}
					sb.append(conn.getHeaderField(i).split(";", 2)[0].trim());
				}
			}
			conn.disconnect();
			// With no Set-Cookie header this is an empty string, not null; only an IOException
			// gives null.
			return sb.toString();
		} catch (IOException e) {
			LogUtil.logError("ObteTor", "获取Cookie失败:" + e);
			return null;
		}
	}

	/**
	 * 提交表单，返回响应内容
	 * 
	 * @return 响应内容，失败时为null
	 */
	public static String postForm(String url, List<NameValuePair> params) {
		try {
			HttpURLConnection conn = post(url, params);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.logError("ObteTor", "请求失败:" + e);
			return null;
		}
	}

	private static HttpURLConnection post(String url, List<NameValuePair> params)
			throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair p : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Names and values are encoded separately, so an & or = inside them cannot split a
			// pair.
			form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue(), "UTF-8"));
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		// The request completes here, so a connection failure throws into the callers' catch. An
		// error status does not throw here; in postForm it surfaces through getInputStream, which
		// throws for statuses of 400 and above.
		conn.getResponseCode();
		return conn;
	}
}
