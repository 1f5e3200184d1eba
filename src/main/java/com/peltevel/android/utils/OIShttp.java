package com.peltevel.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Fetches an address on a background thread and tells its HttpListener, on the main thread, the
 * body of a 2xx answer or the failure. Trackers are sent with it and no listener.
 */
public class OIShttp {

	public interface HttpListener {
		public void onResponse(String response, String uri);

		public void onError(String uri);
	}

	private HttpListener listener;

	public void setHttpListener(HttpListener l) {
		listener = l;
	}

	public void get(final String uri) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (conn.getResponseCode() / 100 == 2) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
						in.close();
						body = out.toString("UTF-8");
					} else {
						OISlog.w("http " + conn.getResponseCode() + " " + uri);
					}
					conn.disconnect();
				} catch (Exception e) {
					OISlog.w("http failed " + uri + ": " + e);
				}
				final String response = body;
				if (listener != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							if (response != null) listener.onResponse(response, uri);
							else listener.onError(uri);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Fills the cache-busting placeholders of an ad address: [timestamp] with the current time in
	 * milliseconds, [random] with a random number.
	 */
	public static String setPlaceholder(String url) {
		return url.replace("[timestamp]", String.valueOf(System.currentTimeMillis()))
				.replace("[random]", String.valueOf(new Random().nextInt(Integer.MAX_VALUE)));
	}
}
