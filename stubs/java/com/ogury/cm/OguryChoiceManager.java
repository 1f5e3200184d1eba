package com.ogury.cm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Ogury's consent manager (Ogury Choice Manager): there is no consent form here, so
 * ask and edit log the call and answer NO_ANSWER through onComplete, posted on the main thread.
 */
public class OguryChoiceManager {

	private static final String TAG = "OguryChoiceManager";

	public enum Answer {
		FULL_APPROVAL, PARTIAL_APPROVAL, REFUSAL, NO_ANSWER
	}

	public static void ask(Activity activity, OguryConsentListener listener) {
		answer("ask", listener);
	}

	public static void edit(Activity activity, OguryConsentListener listener) {
		answer("edit", listener);
	}

	private static void answer(String call, OguryConsentListener listener) {
		Log.d(TAG, call + ": no consent form, answer " + Answer.NO_ANSWER);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(Answer.NO_ANSWER));
	}
}
