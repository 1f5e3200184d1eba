package it.ansa.www;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: holds the one analytics Tracker that every screen sends its hits to.
 */
public class AnsaApplication extends Application {

	private Tracker mTracker;

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
		}
		return mTracker;
	}
}
