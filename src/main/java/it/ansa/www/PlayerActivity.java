/*
 * Plays one video full screen in landscape through VideoPlayerController, which may run an ad
 * before the content when START_ADV is set. Player callbacks drive the state: onPlay and onResume
 * set play and start the progress tick through setPlay, while onPause stops it through setPausa.
 * onCompleted closes the activity once the content ends, but not when an ad ends. Touching the
 * video toggles an overlay holding the progress row, the play-pause button and the close label.
 * onResume and onPause forward to the controller, so playback follows the activity lifecycle.
 */
package it.ansa.www;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.ansa.www.utils.gcm.PrerollVideoView;
import it.ansa.www.utils.gcm.VideoPlayer;
import it.ansa.www.utils.gcm.VideoPlayerController;

import java.util.Formatter;
import java.util.Locale;

/**
 * Landscape full-screen player. run() is the 1-second progress tick on handler. hideOverlay,
 * posted on overlayHandler, hides the overlay after 3 s.
 */
public class PlayerActivity extends AppCompatActivity implements Runnable {
    private PrerollVideoView mVideoPlayer;
    private ImageView playPausa;
    private ProgressBar progress = null;
    private int durataVideo = 0;
    /**
     * Elapsed time in ms as counted by run(). It grows by 1000 per tick and is never read back
     * from the player.
     */
    private int posizioneVideo = 0;
    /**
     * Mirrors the player state from its callbacks. The play-pause button uses it to decide whether
     * to pause or play.
     */
    boolean play = true;
    private TextView textDurata;
    private TextView textProgress;
    private TextView titoloVideo;
    private ProgressBar loading;
    private String titolo;
    private LinearLayout layoutProgress;

    private Handler handler;
    private Handler overlayHandler;
    private Runnable hideOverlay;

    private String url_video;
    private TextView chiudi;
    private ViewGroup mAdUIContainer;
    /**
     * Read from the START_ADV extra; a missing key reads as false.
     */
    private Boolean startAdv = true;
    protected VideoPlayerController mVideoPlayerController;

    /**
     * True between onStart and onStop; PushActivity reads it.
     */
    static boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_player);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The intent must carry extras, since getExtras() is used without a null check.
        startAdv = getIntent().getExtras().getBoolean("START_ADV");
        url_video = getIntent().getExtras().getString("video");
        titolo = getIntent().getExtras().getString("title");

        // init must run first: it finds the views that initListener uses and builds
        // mVideoPlayerController, which the next line starts.
        init();
        initListener();
        mVideoPlayerController.play();
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    private void initListener() {

        chiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showProgressBar(boolean keepVisible) {

        // Works as a toggle. The overlay is shown only when both the play-pause button and the
        // progress row are hidden; otherwise it is hidden and any pending hide is cancelled.
        if (!playPausa.isShown() && !layoutProgress.isShown()) {

            layoutProgress.setVisibility(View.VISIBLE);
            chiudi.setVisibility(View.VISIBLE);

            playPausa.setImageResource(play ? R.drawable.video_overlay_pausa : R.drawable.video_overlay_play);

            playPausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // While playing, the pending hide is cancelled so the overlay stays up during
                    // the pause; on play it hides again after 3 s. The icon and play change later
                    // in the player's onPause and onResume callbacks, not here.
                    if (play) {
                        overlayHandler.removeCallbacks(hideOverlay);
                        mVideoPlayer.pause();
                    } else {
                        overlayHandler.postDelayed(hideOverlay, 3000);
                        mVideoPlayer.play();
                    }
                }
            });

            // The touch listener always passes false, so the overlay hides itself after 3 s.
            if (!keepVisible) {
                overlayHandler.postDelayed(hideOverlay, 3000); // Make the handler run in 3 seconds
            }

        } else {
            layoutProgress.setVisibility(View.GONE);
            chiudi.setVisibility(View.GONE);
            overlayHandler.removeCallbacks(hideOverlay);
        }
    }

    private void setPausa() {
        playPausa.setImageResource(R.drawable.video_overlay_play);
        handler.removeCallbacks(this);
    }

    private void setPlay() {
        handler.postDelayed(this, 1000);
        playPausa.setImageResource(R.drawable.video_overlay_pausa);
    }


    @Override
    public void onBackPressed() {
        handler.removeCallbacks(this);
        super.onBackPressed();
    }

    private Formatter mFormatter;
    private StringBuilder mFormatBuilder;

    private void init() {
        playPausa = (ImageView) this.findViewById(R.id.image_play_pausa_video);
        mVideoPlayer = (PrerollVideoView) this.findViewById(R.id.videoPlayer);

        mVideoPlayer.addPlayerCallback(new VideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
                loading.setVisibility(View.GONE);
                // During an ad the tick stays stopped and the duration unset, so ad time doesn't
                // feed the progress bar.
                if (!mVideoPlayerController.isDisplayingAd()) {

                    // Duration is read 1.5 s after playback starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            durataVideo = mVideoPlayer.getDuration();
                            textDurata.setText(stringForTime(durataVideo));
                            progress.setProgress(0);
                            progress.setMax(durataVideo);
                        }
                    }, 1500);

                    play = true;
                    setPlay();
                }
            }

            @Override
            public void onCompleted() {
                // The end of a preroll ad doesn't close the player; only the end of the content
                // does.
                if (!mVideoPlayerController.isDisplayingAd())
                    finish();
            }

            @Override
            public void onPause() {
                play = false;
                setPausa();
            }

            @Override
            public void onResume() {
                play = true;
                setPlay();
            }

            @Override
            public void onError() {
            }
        });

        mAdUIContainer = (ViewGroup) this.findViewById(R.id.videoPlayerWithAdPlayback);

        mVideoPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showProgressBar(false);
                }

                // Returning true consumes every touch on the video view.
                return true;
            }
        });

        mVideoPlayerController = new VideoPlayerController(this, mVideoPlayer, mAdUIContainer, startAdv);

        mVideoPlayerController.setContentVideo(url_video);

        textDurata = (TextView) this.findViewById(R.id.text_durata);
        textProgress = (TextView) this.findViewById(R.id.text_progress);
        titoloVideo = (TextView) this.findViewById(R.id.text_titolo_video);

        progress = (ProgressBar) this.findViewById(R.id.progressBar);
        loading = (ProgressBar) this.findViewById(R.id.fake_loading);
        layoutProgress = (LinearLayout) this.findViewById(R.id.layout_progress);
        chiudi = (TextView) this.findViewById(R.id.text_chiudi_video);

        titoloVideo.setText(titolo);

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        handler = new Handler();
        overlayHandler = new Handler();

        hideOverlay = new Runnable() {
            @Override
            public void run() {
                layoutProgress.setVisibility(View.GONE);
                chiudi.setVisibility(View.GONE);
            }
        };
    }

    @Override
    protected void onResume() {
        if (mVideoPlayerController != null)
            mVideoPlayerController.resume();

        super.onResume();
    }

    @Override
    protected void onPause() {
        // The tick is stopped before the controller pauses.
        if (handler != null)
            handler.removeCallbacks(this);
        if (mVideoPlayerController != null)
            mVideoPlayerController.pause();

        super.onPause();
    }

    private String stringForTime(int timeMs) {
        // Example: 3725000 ms gives 3725 s, so 5 s, 2 min and 1 h, formatted as 1:02:05. 75000 ms
        // has no hours and gives 01:15.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends to mFormatBuilder, so the builder is cleared before each use.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    @Override
    public void run() {
        // Advances by a fixed second per tick, so the shown position counts ticks since playback
        // began. The tick stops in setPausa, onPause and onBackPressed.
        posizioneVideo = posizioneVideo + 1000;
        progress.setProgress(posizioneVideo);
        textProgress.setText(stringForTime(posizioneVideo));
        handler.postDelayed(this, 1000);

        // Duration is re-read on each tick and also resets the bar's maximum.
        durataVideo = mVideoPlayer.getDuration();
        textDurata.setText(stringForTime(durataVideo));

        progress.setMax(durataVideo);
    }
}
