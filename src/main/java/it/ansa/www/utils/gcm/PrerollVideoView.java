package it.ansa.www.utils.gcm;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The content player of PlayerActivity (R.id.videoPlayer): a VideoView that tells its
 * PlayerCallbacks when it plays, pauses, resumes, completes or fails.
 */
public class PrerollVideoView extends VideoView implements VideoPlayer {

	private final List<PlayerCallback> callbacks = new ArrayList<PlayerCallback>();
	private boolean inPausa = false;

	public PrerollVideoView(Context context) {
		super(context);
		init();
	}

	public PrerollVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PrerollVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				for (PlayerCallback callback : callbacks)
					callback.onCompleted();
			}
		});
		setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				for (PlayerCallback callback : callbacks)
					callback.onError();
				// Not handled here: VideoView shows its own error message, whose OK ends the video as
				// a completion does.
				return false;
			}
		});
	}

	@Override
	public void addPlayerCallback(PlayerCallback callback) {
		callbacks.add(callback);
	}

	@Override
	public void play() {
		start();
		for (PlayerCallback callback : callbacks) {
			if (inPausa)
				callback.onResume();
			else
				callback.onPlay();
		}
		inPausa = false;
	}

	@Override
	public void pause() {
		super.pause();
		inPausa = true;
		for (PlayerCallback callback : callbacks)
			callback.onPause();
	}
}
