/*
 * Blocking HTTP GET and form POST over HttpURLConnection, with 10-second connect and read
 * timeouts, shared through a singleton created on first use. doGet builds on doGetIS and reads the
 * body with FileUtilCache.read. Each IOException, and each status other than 200, becomes a null
 * result rather than an exception.
 */
package com.landevik.wenjin.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步 HTTP 请求(须在子线程调用)
 */
public class HttpUtil {

	private static final int TIMEOUT = 10000;
	private static HttpUtil instance;

	/**
	 * 连接与其输入流, 由调用者关闭
	 */
	public static class HttpConnAndIS {
		public HttpURLConnection conn;
		public InputStream is;
	}

	/**
	 * synchronized, so two threads calling this at the same time cannot create two instances.
	 */
	public static synchronized HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	/**
	 * @return 响应内容, 失败时为 null
	 */
	public String doGet(String url) {
		HttpConnAndIS connAndIS = doGetIS(url);
		if (connAndIS == null) {
			return null;
		}
		try {
			// read closes the stream and the finally block disconnects, so doGet leaves nothing
			// open on any path.
			return FileUtilCache.read(connAndIS.is);
		} catch (IOException e) {
			return null;
		} finally {
			connAndIS.conn.disconnect();
		}
	}

	/**
	 * @return 连接及输入流, 失败时为 null
	 */
	public HttpConnAndIS doGetIS(String url) {
		try {
			HttpConnAndIS connAndIS = new HttpConnAndIS();
			connAndIS.conn = open(url);
			// On a status other than 200 the connection is released here, because the caller only
			// gets null and could not close it.
			if (connAndIS.conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connAndIS.conn.disconnect();
				return null;
			}
			connAndIS.is = connAndIS.conn.getInputStream();
			return connAndIS;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 表单 POST
	 *
	 * @return 响应内容, 失败时为 null
	 */
	public String doPost(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Pairs are joined with & and each key and value is URL-encoded as UTF-8; for
				// example, {q: "a b"} becomes q=a+b.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return FileUtilCache.read(conn.getInputStream());
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}
}
