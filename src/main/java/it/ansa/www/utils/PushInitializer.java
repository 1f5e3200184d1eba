/*
 * Registers with Google Cloud Messaging off the main thread and passes the resulting token to the
 * listener from onPostExecute, which runs on the main thread; start() begins each registration.
 */
package it.ansa.www.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers this install for push and reports its token, "" when the registration fails.
 */
public class PushInitializer {

	private static final String SENDER_ID = "ansa_push";

	private final Activity activity;
	private final IOnCompleted listener;

	public PushInitializer(Activity activity, IOnCompleted listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void start() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					// register blocks on the network, which is why it runs in doInBackground and
					// not on the thread that called start().
					return GoogleCloudMessaging.getInstance(activity).register(SENDER_ID);
				} catch (IOException e) {
					e.printStackTrace();
					return "";
				}
			}

			@Override
			protected void onPostExecute(String token) {
				listener.onCompleted(token);
			}
		}.execute();
	}
}
