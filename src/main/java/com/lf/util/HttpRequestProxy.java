/*
 * Sends an HTTP form POST and returns the reply body as text. One static call encodes the body,
 * writes it, reads the whole reply and releases the connection.
 */
package com.lf.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpRequestProxy {
	/** Posts params form-encoded in charset; the reply body decoded in charset, or "" on any failure. */
	public static String doPost(String url, Map params, String charset) {
		try {
			StringBuilder body = new StringBuilder();
			// Joins entries in the map's own iteration order, URL-encoding keys and values in
			// charset; a null value is sent empty, so {a="x y", b=null} gives a=x+y&b=.
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				body.append(body.length() == 0 ? "" : "&")
						.append(URLEncoder.encode(String.valueOf(e.getKey()), charset)).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), charset));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			try {
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body.toString().getBytes(charset));
				} finally {
					out.close();
				}
				// For a status of 400 or above HttpURLConnection throws here, and the outer catch
				// turns that into the empty reply.
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				try {
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) != -1;) {
						reply.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				return new String(reply.toByteArray(), charset);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return "";
		}
	}
}
