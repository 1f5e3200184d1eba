/*
 * Runs SplashActivity against the local NewsServer and checks what the startup leaves in the
 * Controller: URLs, menu, topics, home sections, flags and a push id. A second test stops the
 * server first, waits for the connection error alert, restarts the server and taps the retry
 * button. It then expects HomeActivity with the home loaded.
 */
package it.ansa.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import it.ansa.www.utils.Controller;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The splash loads config, menu and home from the news server and goes on to HomeActivity;
 * a failed load offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void splashReachesHomeWithServerData() {
		assertEquals(HomeActivity.class.getName(), TestSupport.splashToHome().getComponent().getClassName());
		Controller c = Controller.getInstance();
		// The URLs come from the server's config, built on its base address; the MyNews URL
		// carries the username the app holds.
		assertEquals(NewsServer.BASE + "/home?device=phone", c.mappa_urls.get("HOME"));
		assertEquals(NewsServer.BASE + "/mynews?user=" + c.username, c.mappa_urls.get("GET_MYNEWS"));
		// These counts pin the server's sample data: the menu groups, the topics and the size of
		// each home section.
		assertEquals(13, c.lista_menu.size());
		assertEquals("home", c.lista_menu.get(0).getNome());
		assertEquals("Lombardia", c.lista_menu.get(3).getListaSottoMenu().get(1).get("name"));
		assertEquals(4, c.lista_aggiornamenti.size());
		assertEquals(1, c.lista_home_scroll.size());
		assertEquals(8, c.lista_notizie_home.size());
		assertEquals(3, c.lista_home_video.size());
		assertEquals(3, c.lista_home_foto.size());
		assertTrue(c.tickerAttivo);
		// No purchase is owned in this test, so the user is not a subscriber.
		assertFalse(c.abbonato);
		assertFalse(c.ID_PUSH.isEmpty());
	}

	@Test
	public void failedLoadOffersRetry() {
		// Stopping the server first makes the splash's startup requests fail.
		NewsServer.ensureStarted().stop();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A one-element array lets the lambda keep the dialog it finds for the retry tap later on.
		AlertDialog[] alert = new AlertDialog[1];
		TestSupport.waitFor(() -> (alert[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && alert[0].isShowing()
				&& "Errore di connessione, riprovare?".equals(String.valueOf(shadowOf(alert[0]).getMessage())));

		// Restarted before the retry tap, so the second load can succeed.
		NewsServer.ensureStarted();
		alert[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(HomeActivity.class.getName(), TestSupport.nextScreen(splash).getComponent().getClassName());
		// The full home of eight news shows the retry repeated the whole load, not just the
		// navigation.
		assertEquals(8, Controller.getInstance().lista_notizie_home.size());
	}
}
