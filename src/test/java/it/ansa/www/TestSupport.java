package it.ansa.www;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Shared by the app's tests: waiting while the main looper runs (AsyncTask and HTTP results arrive
 * there), and the start from the splash to the home screen with the news server up.
 */
public class TestSupport {

	/** Runs the main looper, its clock going on in step, until cond holds; fails after 15 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits until the splash starts the next screen and returns its intent. Robolectric's VideoView
	 * plays nothing, so a preroll the splash shows meanwhile fails as its video would.
	 */
	public static Intent nextScreen(SplashActivity splash) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] next = new Intent[1];
		waitFor(() -> {
			ViewGroup preroll = splash.findViewById(R.id.smartclipview);
			for (int i = 0; i < preroll.getChildCount(); i++) {
				if (preroll.getChildAt(i) instanceof VideoView) {
					shadowOf((VideoView) preroll.getChildAt(i)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			}
			return (next[0] = app.getNextStartedActivity()) != null;
		});
		return next[0];
	}

	/** Runs the splash with the server up until it starts the next screen (HomeActivity). */
	public static Intent splashToHome() {
		NewsServer.ensureStarted();
		return nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
	}

	/** The HomeActivity the splash starts, set up. */
	public static HomeActivity startHome() {
		return Robolectric.buildActivity(HomeActivity.class, splashToHome()).setup().get();
	}
}
