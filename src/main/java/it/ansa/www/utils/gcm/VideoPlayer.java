package it.ansa.www.utils.gcm;

/**
 * A video player as PlayerActivity and VideoPlayerController use it: it plays a video address and
 * tells its callbacks what happens.
 */
public interface VideoPlayer {

	/** What a player tells: started, ended, paused, started again after a pause, failed. */
	interface PlayerCallback {
		void onPlay();

		void onCompleted();

		void onPause();

		void onResume();

		void onError();
	}

	void addPlayerCallback(PlayerCallback callback);

	void setVideoPath(String path);

	/** Starts the video, or starts it again after pause(). */
	void play();

	void pause();

	int getDuration();
}
