// Stand-in for the network library com.bbk.toolloader.net (not served): a real HTTP POST of the
// parameters off the main thread; the body of a 200 answer goes to onSuccess, anything else to
// onFailure, both on the main thread.
package com.bbk.toolloader.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetRequestUtil {

	private static NetRequestUtil instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized NetRequestUtil getInstance(Context context) {
		if (instance == null) {
			instance = new NetRequestUtil();
		}
		return instance;
	}

	public void postRequest(final String url, final Map<String, String> params, final RequestCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				String error = null;
				try {
					body = post(url, params);
				} catch (Exception e) {
					error = String.valueOf(e);
				}
				final String response = body;
				final String failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callback.onSuccess(response);
						} else {
							callback.onFailure(failure);
						}
					}
				});
			}
		}).start();
	}

	private static String post(String url, Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
