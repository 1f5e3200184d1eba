package it.ansa.www.utils.gcm;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.peltevel.android.OIS;
import com.peltevel.android.controller.OISinstreamController;

import it.ansa.www.utils.Controller;

import java.util.Random;

/**
 * Plays PlayerActivity's video: with startAdv, first the preroll that com.peltevel.android's
 * instream player shows in the ad container, then the content in the PrerollVideoView.
 */
public class VideoPlayerController {

	private final Context context;
	private final PrerollVideoView videoPlayer;
	private final ViewGroup adUiContainer;
	private final Boolean startAdv;
	private String contentVideoUrl;
	private boolean displayingAd = false;
	/* the content is playing: kept by the player's callbacks */
	private boolean contenutoInCorso = false;
	/* the video that pause() stopped, which resume() starts again */
	private VideoView inPausa;

	public VideoPlayerController(Context context, PrerollVideoView videoPlayer, ViewGroup adUiContainer, Boolean startAdv) {
		this.context = context;
		this.videoPlayer = videoPlayer;
		this.adUiContainer = adUiContainer;
		this.startAdv = startAdv;

		videoPlayer.addPlayerCallback(new VideoPlayer.PlayerCallback() {
			@Override
			public void onPlay() {
				contenutoInCorso = true;
			}

			@Override
			public void onCompleted() {
				contenutoInCorso = false;
			}

			@Override
			public void onPause() {
				contenutoInCorso = false;
			}

			@Override
			public void onResume() {
				contenutoInCorso = true;
			}

			@Override
			public void onError() {
				contenutoInCorso = false;
			}
		});
	}

	public void setContentVideo(String url) {
		contentVideoUrl = url;
	}

	public boolean isDisplayingAd() {
		return displayingAd;
	}

	/** With startAdv the preroll goes first and the content follows it; otherwise the content plays at once. */
	public void play() {
		if (startAdv)
			playPreroll();
		else
			playContent();
	}

	private void playPreroll() {
		OISinstreamController instream = new OIS(context).instreamController(adUiContainer);
		instream.setResponseListener(new OISinstreamController.ResponseListener() {
			@Override
			public void proceedStart() {
				playContent();
			}

			@Override
			public void didFailLoad() {
				playContent();
			}

			@Override
			public boolean handleClickThru(String url) {
				return false;
			}

			@Override
			public void willShowAd() {
				displayingAd = true;
			}

			@Override
			public int[] updateDimensions(int width, int height) {
				// The player is full screen.
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				return new int[]{metrics.widthPixels, metrics.heightPixels};
			}
		});
		// "[random]" becomes a number from 1 to 99998, as in SplashActivity.
		instream.config().addPreroll(Controller.getInstance().smartClipId.replace("[random]", "" + (new Random().nextInt(99998) + 1)));
		instream.onBeforeContent();
	}

	private void playContent() {
		displayingAd = false;
		adUiContainer.setVisibility(View.GONE);
		videoPlayer.setVideoPath(contentVideoUrl);
		videoPlayer.play();
	}

	/** Pauses the video that is playing: the preroll's or the content. */
	public void pause() {
		if (displayingAd) {
			VideoView annuncio = videoAnnuncio();
			if (annuncio != null && annuncio.isPlaying()) {
				annuncio.pause();
				inPausa = annuncio;
			}
		} else if (contenutoInCorso) {
			videoPlayer.pause();
			inPausa = videoPlayer;
		}
	}

	/** Starts again what pause() stopped; a video that was not playing stays as it is. */
	public void resume() {
		if (inPausa == videoPlayer)
			videoPlayer.play();
		else if (inPausa != null)
			inPausa.start();
		inPausa = null;
	}

	/* the preroll's linear video (OISlinearAdView, a VideoView) that the instream player put in the container */
	private VideoView videoAnnuncio() {
		for (int i = 0; i < adUiContainer.getChildCount(); i++) {
			if (adUiContainer.getChildAt(i) instanceof VideoView)
				return (VideoView) adUiContainer.getChildAt(i);
		}
		return null;
	}
}
