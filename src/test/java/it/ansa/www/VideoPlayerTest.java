package it.ansa.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.peltevel.android.view.OISlinearAdView;

import it.ansa.www.utils.Controller;
import it.ansa.www.utils.gcm.PrerollVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * A video of the home's video pager opens PlayerActivity, with the preroll as the video
 * counters decide; the content follows in PrerollVideoView, the overlay pauses and plays it, and
 * its end, or the OK of VideoView's message when it fails, closes the player. Robolectric's
 * VideoView plays nothing: the test plays the players' part through ShadowVideoView's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

	/** Taps page i of the home's video pager and returns the intent it starts. */
	private static Intent tapVideo(HomeActivity home, int i) {
		ListView list = home.findViewById(R.id.listview);
		// footers: the video pager, then the photo pager
		int position = list.getAdapter().getCount() - 2;
		list.setSelection(position); // scrolled to it, the pager is attached and fills its pages
		ShadowLooper.idleMainLooper();
		View footer = list.getAdapter().getView(position, null, list);
		ViewPager pager = footer.findViewById(R.id.pager_home);
		pager.setCurrentItem(i, false);
		String title = Controller.getInstance().lista_home_video.get(i).get("title");
		for (int c = 0; c < pager.getChildCount(); c++) {
			View page = pager.getChildAt(c);
			if (title.equals(((TextView) page.findViewById(R.id.text_flipper_titolo)).getText().toString()))
				page.performClick();
		}
		return shadowOf(home).getNextStartedActivity();
	}

	private static int icon(PlayerActivity player) {
		return shadowOf(((ImageView) player.findViewById(R.id.image_play_pausa_video)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void prerollThenContentWithOverlayAndClose() {
		Controller.getInstance().numeroVideo = 1; // = prerollStart: this video has the preroll
		HomeActivity home = TestSupport.startHome();
		Intent intent = tapVideo(home, 0);
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("START_ADV", false));
		String video = Controller.getInstance().lista_home_video.get(0).get("video");
		assertEquals(video, intent.getStringExtra("video"));

		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		ViewGroup adBox = player.findViewById(R.id.videoPlayerWithAdPlayback);
		TestSupport.waitFor(() -> adBox.getChildCount() > 0 && adBox.getChildAt(0) instanceof OISlinearAdView);
		ShadowVideoView ad = shadowOf((OISlinearAdView) adBox.getChildAt(0));
		assertTrue(player.mVideoPlayerController.isDisplayingAd());
		PrerollVideoView content = player.findViewById(R.id.videoPlayer);
		ShadowVideoView contentShadow = shadowOf(content);
		assertNull(contentShadow.getVideoPath());

		ShadowLooper.idleMainLooper();
		ad.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, ad.getCurrentVideoState());
		ad.getOnCompletionListener().onCompletion(null);

		assertFalse(player.mVideoPlayerController.isDisplayingAd());
		assertEquals(View.GONE, adBox.getVisibility());
		assertEquals(video, contentShadow.getVideoPath());
		assertTrue(content.isPlaying());

		// a touch on the player shows the overlay; its button pauses and plays again
		long t = SystemClock.uptimeMillis();
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ImageView playPausa = player.findViewById(R.id.image_play_pausa_video);
		assertTrue(playPausa.isShown());
		assertEquals(R.drawable.video_overlay_pausa, icon(player));
		playPausa.performClick();
		assertEquals(ShadowVideoView.PAUSE, contentShadow.getCurrentVideoState());
		assertEquals(R.drawable.video_overlay_play, icon(player));
		playPausa.performClick();
		assertTrue(content.isPlaying());
		assertEquals(R.drawable.video_overlay_pausa, icon(player));

		contentShadow.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void countersDecideThePrerollAndWithoutItTheContentPlaysAtOnce() {
		Controller c = Controller.getInstance();
		c.numeroVideo = 2; // past prerollStart (1): an ad every prerollRepetition (2)
		c.repeatVideo = 1;
		HomeActivity home = TestSupport.startHome();
		Intent senza = tapVideo(home, 1);
		assertFalse(senza.getBooleanExtra("START_ADV", true));
		assertEquals(2, c.repeatVideo);
		assertTrue(tapVideo(home, 2).getBooleanExtra("START_ADV", false));
		assertEquals(0, c.repeatVideo);
		assertEquals(4, c.numeroVideo);

		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, senza).setup().get();
		PrerollVideoView content = player.findViewById(R.id.videoPlayer);
		assertEquals(c.lista_home_video.get(1).get("video"), shadowOf(content).getVideoPath());
		assertTrue(content.isPlaying());
		assertFalse(player.mVideoPlayerController.isDisplayingAd());
		assertEquals(0, ((ViewGroup) player.findViewById(R.id.videoPlayerWithAdPlayback)).getChildCount());

		// the content fails to play: VideoView's own error message, whose OK closes the player
		ReflectionHelpers.setField(VideoView.class, content, "mOnErrorListener", shadowOf(content).getOnErrorListener());
		ReflectionHelpers.setField(VideoView.class, content, "mOnCompletionListener", shadowOf(content).getOnCompletionListener());
		ReflectionHelpers.<MediaPlayer.OnErrorListener>getField(content, "mErrorListener").onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(player.isFinishing());
	}
}
