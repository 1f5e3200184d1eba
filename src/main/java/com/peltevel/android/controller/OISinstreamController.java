package com.peltevel.android.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.android.model.OISconfig;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.model.OISvast2;
import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.utils.OISlog;
import com.peltevel.android.view.OISdisplayAdView;
import com.peltevel.android.view.OISlinearAdView;
import com.peltevel.android.view.OISlinearButtonMenuView;
import com.peltevel.android.view.OISvpaidAdView;

import java.util.LinkedList;

/**
 * Plays the prerolls of its OISconfig one after another in the container (a RelativeLayout): each
 * address is read by OISvast2, then a linear video plays in OISlinearAdView, a VPAID ad in
 * OISvpaidAdView and display markup in OISdisplayAdView, with a countdown that turns into the
 * close button after the configured delay. The listener hears willShowAd before an ad shows, then
 * proceedStart once the prerolls are done, or didFailLoad when none could play.
 */
public class OISinstreamController {

	/**
	 * What the app hears of the prerolls; the notices it may ignore do nothing by default.
	 */
	public interface ResponseListener {
		public default void pauseContent(boolean pause) {
		}

		public default void hideControls() {
		}

		public default void showControls() {
		}

		public void proceedStart();

		public default void proceedEnd() {
		}

		public default void updateProgress(int position, int duration, int remaining) {
		}

		public default void linearPreparedToPlay() {
		}

		public void didFailLoad();

		/**
		 * True when the app opens the address itself; otherwise the controller opens it.
		 */
		public boolean handleClickThru(String url);

		public void willShowAd();

		/**
		 * Given the container's size, answers the ad's {width, height}.
		 */
		public int[] updateDimensions(int width, int height);

		public default void midrollIsActive(boolean active) {
		}
	}

	private final OISmodel model;
	private final ViewGroup container;
	private final OISconfig config = new OISconfig();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LinkedList<String> queue = new LinkedList<String>();
	private ResponseListener listener;
	// the view of the ad on show: OISlinearAdView, OISvpaidAdView or OISdisplayAdView
	private View adView;
	private boolean played, started;
	private int countdown;
	// the preroll being fetched or played; an answer for an earlier one is dropped
	private OISvast2 loading;
	// a preroll that hasn't started playing this long after its fetch began counts as failed
	private static final int START_TIMEOUT_MS = 10000;

	public OISinstreamController(OISmodel model, ViewGroup container) {
		this.model = model;
		this.container = container;
		TextView close = model.getCountdownView();
		close.setTextColor(Color.WHITE);
		close.setBackgroundColor(Color.argb(160, 0, 0, 0));
		close.setPadding(20, 10, 20, 10);
		// the menus' fallback addresses open like the ad's own click-through
		model.getLinearIconMenuView().setClickListener(new OISlinearButtonMenuView.ClickListener() {
			@Override
			public void onClick(String url) {
				openClickThru(url);
			}
		});
	}

	public OISconfig config() {
		return config;
	}

	public void setResponseListener(ResponseListener listener) {
		this.listener = listener;
	}

	public void onBeforeContent() {
		queue.addAll(config.getPrerolls());
		played = false;
		next();
	}

	/**
	 * Places the ad's views at the size that the listener's updateDimensions gives.
	 */
	public void resize() {
		int[] size = listener.updateDimensions(container.getWidth(), container.getHeight());
		if (adView instanceof OISlinearAdView) ((OISlinearAdView) adView).setDimensions(size[0], size[1], 0, 0);
		else if (adView instanceof OISvpaidAdView) ((OISvpaidAdView) adView).placeTo(size[0], size[1], 0, 0, true);
		else if (adView instanceof OISdisplayAdView) ((OISdisplayAdView) adView).placeTo(size[0], size[1], 0, 0, true);
		if (model.getLinearMenuPlusListener() != null) {
			model.getLinearButtonMenuPlusView().placeTo(model.getCurrentAd().getLinearMenuPlusExtension(), size[0], size[1], 0, 0);
		}
	}

	private void next() {
		handler.removeCallbacks(timeout);
		if (queue.isEmpty()) {
			loading = null;
			if (played) listener.proceedStart();
			else listener.didFailLoad();
			return;
		}
		final OISvast2 ad = new OISvast2(config);
		loading = ad;
		handler.postDelayed(timeout, START_TIMEOUT_MS);
		ad.setParserListener(new OISvast2.ParserListener() {
			@Override
			public void onParseComplete() {
				if (ad == loading) show(ad);
			}

			@Override
			public void onParseError() {
				if (ad == loading) next();
			}
		});
		ad.parseFromUri(queue.poll());
	}

	private void show(OISvast2 ad) {
		model.setCurrentAd(ad);
		started = false;
		if ("vpaid".equals(ad.getAdType())) {
			OISvpaidAdView vpaid = new OISvpaidAdView(OISmodel.getContext());
			vpaid.load(ad.getMediaFile());
			adView = vpaid;
		} else if ("video".equals(ad.getMediaType())) {
			adView = linearView(ad);
		} else if (ad.getResource().length() > 0) {
			OISdisplayAdView display = new OISdisplayAdView(OISmodel.getContext());
			if (ad.getResourceType().equals("HTMLResource")) display.loadDataWithBaseURL("", ad.getResource(), "text/html", "utf-8", "");
			else display.loadUrl(OIShttp.setPlaceholder(ad.getResource()));
			display.setVisibility(View.VISIBLE);
			adView = display;
		} else {
			OISlog.w("no player for " + ad.getAdType() + " " + ad.getMediaType());
			ad.callTracker("error");
			next();
			return;
		}
		listener.willShowAd();
		container.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		if (adView instanceof OISlinearAdView && ad.getLinearMenuPlusExtension() != null) {
			new OISlinearMenuPlusController(model);
			container.addView(model.getLinearButtonMenuPlusView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		RelativeLayout.LayoutParams corner = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		corner.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		corner.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		container.addView(model.getCountdownView(), corner);
		resize();
		countdown = config.getLinearCloseButtonDelay();
		model.getCountdownView().setOnClickListener(null);
		tick.run();
		if (adView instanceof OISlinearAdView) {
			((OISlinearAdView) adView).setVideoURI(Uri.parse(OIShttp.setPlaceholder(ad.getMediaFile())));
			adView.setVisibility(View.VISIBLE);
		} else {
			onStart(ad);
		}
	}

	private OISlinearAdView linearView(final OISvast2 ad) {
		final OISlinearAdView video = new OISlinearAdView(OISmodel.getContext());
		model.setLinearAdView(video);
		video.setMediaDimensions(ad.getMediaWidth(), ad.getMediaHeight());
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.linearPreparedToPlay();
				video.start();
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				OISlog.w("linear ad failed: " + what + "/" + extra);
				ad.callTracker("error");
				endAd();
				return true;
			}
		});
		video.setStateListener(new OISlinearAdView.StateListener() {
			@Override
			public void onFocus() {
				if (started && !model.isPauseAdOnFocus()) video.start();
			}

			@Override
			public void onFinish() {
				ad.callTrackerAndDelete("complete");
				endAd();
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onPlay() {
				if (!started) onStart(ad);
			}
		});
		video.setTouchListener(new OISlinearAdView.TouchListener() {
			@Override
			public void onTouch() {
				ad.callTracker("click");
				openClickThru(ad.getClickThrough());
			}
		});
		return video;
	}

	/**
	 * The ad is playing: its impression and start go out and its menu plus shows.
	 */
	private void onStart(OISvast2 ad) {
		handler.removeCallbacks(timeout);
		started = true;
		played = true;
		ad.callTrackerAndDelete("impression");
		ad.callTrackerAndDelete("start");
		if (model.getLinearMenuPlusListener() != null) {
			model.getLinearMenuPlusListener().onShowLinearButtonMenuPlus();
			model.getLinearButtonMenuPlusView().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes the ad's views away and goes on to the next preroll.
	 */
	private void endAd() {
		handler.removeCallbacks(tick);
		if (model.getLinearMenuPlusListener() != null) {
			model.getLinearMenuPlusListener().onHideLinearButtonMenuPlus();
			model.setLinearMenuPlusListener(null);
		}
		if (adView instanceof OISlinearAdView) ((OISlinearAdView) adView).stopPlayback();
		else if (adView instanceof OISvpaidAdView) ((OISvpaidAdView) adView).close();
		else ((OISdisplayAdView) adView).close();
		container.removeView(adView);
		container.removeView(model.getLinearButtonMenuPlusView());
		container.removeView(model.getCountdownView());
		model.setLinearAdView(null);
		adView = null;
		next();
	}

	// no answer to the fetch, or a video that never starts: the preroll failed
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			OISlog.w("preroll did not start in time");
			if (adView == null) {
				next();
			} else {
				model.getCurrentAd().callTracker("error");
				endAd();
			}
		}
	};

	// counts the close delay down in the countdown view, which then becomes the close button
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			TextView view = model.getCountdownView();
			if (countdown > 0) {
				view.setText(String.valueOf(countdown--));
				handler.postDelayed(this, 1000);
			} else {
				view.setText("Chiudi");
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						model.getCurrentAd().callTracker("close");
						endAd();
					}
				});
			}
		}
	};

	private void openClickThru(String url) {
		if (url != null && url.length() > 0 && !listener.handleClickThru(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				OISmodel.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no app opens the link: the ad goes on
			}
		}
	}
}
