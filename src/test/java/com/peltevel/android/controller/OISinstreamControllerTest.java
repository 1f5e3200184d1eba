/*
 * Runs OISinstreamController against the shared NewsServer stub. start builds a fresh activity
 * with an empty RelativeLayout as the ad container, records each listener callback and calls
 * onBeforeContent. Tests then poll with waitFor, idling the main looper, until views appear in the
 * container or tracking hits arrive, and they drive the preroll by invoking the shadow's listeners
 * by hand. Tracking checks look only at hits recorded after start, because the server keeps the
 * hits of earlier tests.
 */
package com.peltevel.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.RelativeLayout;

import com.peltevel.android.OIS;
import com.peltevel.android.view.OISdisplayAdView;
import com.peltevel.android.view.OISlinearAdView;
import com.peltevel.android.view.OISlinearButtonMenuPlusView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/**
 * A preroll from the news server plays in the container, then the listener hears
 * proceedStart; a broken one ends in didFailLoad; a low player and a link that no app opens don't
 * stop it. Robolectric's VideoView plays nothing, so the
 * test plays the player's part through ShadowVideoView's listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OISinstreamControllerTest {

	private final List<String> events = new ArrayList<String>();
	private RelativeLayout box;
	private int hitsBefore;
	/**
	 * updateDimensions returns this pair, and a test may replace it before calling start.
	 */
	private int[] size = {480, 320};
	private Activity activity;

	private OISinstreamController start(String url) {
		// The number of track hits recorded so far. tracked scans only from this index, so hits
		// from earlier tests cannot satisfy its checks.
		hitsBefore = NewsServer.ensureStarted().recorded("track").size();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		box = new RelativeLayout(activity);
		activity.setContentView(box);
		OISinstreamController controller = new OIS(activity).instreamController(box);
		controller.setResponseListener(new OISinstreamController.ResponseListener() {
			public void proceedStart() { events.add("proceedStart"); }
			public void linearPreparedToPlay() { events.add("prepared"); }
			public void didFailLoad() { events.add("didFailLoad"); }
			public boolean handleClickThru(String url) { return false; }
			public void willShowAd() { events.add("willShowAd"); }
			public int[] updateDimensions(int width, int height) { return size; }
		});
		controller.config().setLinearCloseButtonDelay(5);
		controller.config().addPreroll(url);
		controller.onBeforeContent();
		return controller;
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 250 rounds of 20 ms, about five seconds, before the final assertion
		// decides.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private <T extends View> T child(Class<T> type) {
		for (int i = 0; i < box.getChildCount(); i++) {
			if (type.isInstance(box.getChildAt(i))) return type.cast(box.getChildAt(i));
		}
		return null;
	}

	private boolean tracked(String event) {
		List<java.util.Map<String, String>> hits = NewsServer.ensureStarted().recorded("track");
		for (int i = hitsBefore; i < hits.size(); i++) {
			if (event.equals(hits.get(i).get("e"))) return true;
		}
		return false;
	}

	@Test
	public void prerollPlaysThenProceeds() throws Exception {
		start("http://127.0.0.1:8765/vast?rnd=1");
		waitFor(() -> child(OISlinearAdView.class) != null);
		assertEquals(List.of("willShowAd"), events);
		OISlinearAdView video = child(OISlinearAdView.class);
		ShadowVideoView player = shadowOf(video);
		assertEquals("http://127.0.0.1:8765/media/preroll_1200.mp4", player.getVideoURIString());

		ShadowLooper.idleMainLooper();
		// Robolectric never prepares the video, so the test calls the prepared listener itself.
		// After this the ad is playing and the menu plus, with its two buttons, is visible.
		player.getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		OISlinearButtonMenuPlusView menu = child(OISlinearButtonMenuPlusView.class);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(2, menu.content.getChildCount());
		waitFor(() -> tracked("impression") && tracked("start"));

		// Completing the video ends the ad: the listener hears prepared and then proceedStart, the
		// container is emptied, and a complete hit follows.
		player.getOnCompletionListener().onCompletion(null);
		assertEquals(List.of("willShowAd", "prepared", "proceedStart"), events);
		assertEquals(0, box.getChildCount());
		waitFor(() -> tracked("complete"));
	}

	@Test
	public void aLowPlayerAndALinkNoAppOpensKeepTheAdGoing() throws Exception {
		// A player 40 px high: 20 px a button, gaps included, when the menu plus opens and again
		// when the host resizes the ad, as the splash does when the screen turns.
		size = new int[]{160, 40};
		OISinstreamController controller = start("http://127.0.0.1:8765/vast?rnd=1");
		waitFor(() -> child(OISlinearAdView.class) != null);
		ShadowLooper.idleMainLooper();
		shadowOf(child(OISlinearAdView.class)).getOnPreparedListener().onPrepared(null);
		assertEquals(2, child(OISlinearButtonMenuPlusView.class).content.getChildCount());
		// resize lays the ad out again at the low size. The test passes only if this and the link
		// check below run without adding any listener event.
		controller.resize();

		// checkActivities(true) makes Robolectric throw when an intent finds no activity to handle
		// it, so the unopenable link is exercised as it would be on a device.
		shadowOf(activity.getApplication()).checkActivities(true);
		OISdisplayAdView display = new OISdisplayAdView(activity);
		// The URL must still be consumed with true, and no listener event may follow.
		assertTrue(display.getClient().shouldOverrideUrlLoading(display, "nessunaapp://annuncio"));
		assertEquals(List.of("willShowAd", "prepared"), events);
	}

	@Test
	public void brokenPrerollFails() throws Exception {
		start("http://127.0.0.1:8765/vast/broken");
		// The loop waits for any event, and the assertion then requires it to be didFailLoad
		// alone, with no willShowAd.
		waitFor(() -> !events.isEmpty());
		assertEquals(List.of("didFailLoad"), events);
		assertEquals(0, box.getChildCount());
	}
}
