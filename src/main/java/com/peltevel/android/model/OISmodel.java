package com.peltevel.android.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.peltevel.android.view.OISlinearAdView;
import com.peltevel.android.view.OISlinearButtonMenuPlusView;
import com.peltevel.android.view.OISlinearButtonMenuView;

/**
 * State that the instream controller, the menu controllers and the views share: the ad on show,
 * its linear view, the countdown (close) view and the menu views.
 */
public class OISmodel {

	public interface LinearMenuPlusListener {
		public void onShowLinearButtonMenuPlus();

		public void onHideLinearButtonMenuPlus();
	}

	@SuppressLint("StaticFieldLeak")
	private static Context context;

	private OISvast2 currentAd;
	private OISlinearAdView linearAdView;
	private final TextView countdownView;
	private final OISlinearButtonMenuPlusView linearButtonMenuPlusView;
	private final OISlinearButtonMenuView linearIconMenuView;
	// while true, the linear ad stays paused when its window gets the focus back
	private boolean pauseAdOnFocus = false;
	private LinearMenuPlusListener linearMenuPlusListener;

	public OISmodel(Context c) {
		context = c;
		countdownView = new TextView(c);
		linearButtonMenuPlusView = new OISlinearButtonMenuPlusView(c);
		linearIconMenuView = new OISlinearButtonMenuView(c);
	}

	/**
	 * The context the last OIS was made with.
	 */
	public static Context getContext() {
		return context;
	}

	public OISvast2 getCurrentAd() {
		return currentAd;
	}

	public void setCurrentAd(OISvast2 ad) {
		currentAd = ad;
	}

	public void setLinearAdView(OISlinearAdView view) {
		linearAdView = view;
	}

	public TextView getCountdownView() {
		return countdownView;
	}

	public OISlinearButtonMenuPlusView getLinearButtonMenuPlusView() {
		return linearButtonMenuPlusView;
	}

	public OISlinearButtonMenuView getLinearIconMenuView() {
		return linearIconMenuView;
	}

	public boolean isPauseAdOnFocus() {
		return pauseAdOnFocus;
	}

	public void setPauseAdOnFocus(boolean pause) {
		pauseAdOnFocus = pause;
	}

	/**
	 * Pauses the linear ad; with track, its pause trackers go out.
	 */
	public void pauseLinear(boolean track) {
		linearAdView.pause();
		if (track) currentAd.callTracker("pause");
	}

	/**
	 * Plays the linear ad on; with track, its resume trackers go out.
	 */
	public void resumeLinear(boolean track) {
		linearAdView.start();
		if (track) currentAd.callTracker("resume");
	}

	public LinearMenuPlusListener getLinearMenuPlusListener() {
		return linearMenuPlusListener;
	}

	public void setLinearMenuPlusListener(LinearMenuPlusListener l) {
		linearMenuPlusListener = l;
	}
}
