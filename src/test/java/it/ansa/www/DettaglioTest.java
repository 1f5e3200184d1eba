/*
 * Drives the news detail screen on Robolectric from a tap on a home row. openDetail taps the row,
 * waits until DettaglioPagerFragment has laid out, and returns the ViewPager page that is on
 * screen. The first test checks that page's text, the share intent, and the alert a non-subscriber
 * gets from the star. The second marks a purchase as owned through BillingTestAccess, so
 * Controller reports a subscriber, and checks that the star adds and then removes the news in the
 * news server's MyNews list. After each test, billing is reset so the owned purchase is not left
 * for later tests.
 */
package it.ansa.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingTestAccess;

import it.ansa.www.fragments.DettaglioPagerFragment;
import it.ansa.www.utils.Controller;

import java.util.Collections;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The news detail opened from a home row: its page, share, and the MyNews star for
 * unsubscribed and subscribed users.
 */
@RunWith(RobolectricTestRunner.class)
public class DettaglioTest {

	@After
	public void unpaid() {
		// Clears the purchase set by subscriberStarSavesAndRemovesNewsOnServer.
		BillingTestAccess.reset();
	}

	@Test
	public void detailShowsTappedNewsSharesItAndStarNeedsSubscription() {
		// Position 2 of the home list is the third news row, which the server serves with this
		// title and date.
		View page = openDetail(TestSupport.startHome(), 2);
		String title = "Treni, sciopero nazionale di otto ore venerdì";
		assertEquals(title, text(page, R.id.text_titolo_dettaglio));
		assertEquals("18/12/2026 10:20", text(page, R.id.text_data_dettaglio));
		assertTrue(text(page, R.id.text_testo_dettaglio).startsWith("I sindacati dei trasporti hanno confermato"));

		page.findViewById(R.id.image_condividi_notizia).performClick();
		// Robolectric records started activities instead of launching them, so the share intent is
		// read back from the application's shadow.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(title));

		page.findViewById(R.id.image_salva_notizia).performClick();
		// Without a subscription, the star only shows this alert and saves nothing.
		assertEquals("Per salvare le notizie all'interno della sezione MyNews è necessario essere abbonati.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void subscriberStarSavesAndRemovesNewsOnServer() {
		BillingTestAccess.setOwned("ORD-DETTAGLIO");
		View page = openDetail(TestSupport.startHome(), 2);
		assertTrue(Controller.getInstance().abbonato);
		NewsServer server = NewsServer.ensureStarted();
		String user = Controller.getInstance().username;

		page.findViewById(R.id.image_salva_notizia).performClick();
		// The same row, index 2 of lista_home_unita, carries the saved flag; once it is set, the
		// server holds exactly news "102" for this user.
		TestSupport.waitFor(() -> Controller.getInstance().lista_home_unita.get(2).isPreferito());
		assertEquals(Collections.singletonList("102"), server.myNews(user));
		// the flag flips on the call's thread; the star takes taps again once its result reaches the main thread
		long end = System.currentTimeMillis() + 300;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);

		page.findViewById(R.id.image_salva_notizia).performClick();
		// The second tap undoes the first: the flag clears and the user's MyNews list on the
		// server is empty.
		TestSupport.waitFor(() -> !Controller.getInstance().lista_home_unita.get(2).isPreferito());
		assertTrue(server.myNews(user).isEmpty());
	}

	/** Taps the home row at this list position and returns the detail page on screen. */
	private static View openDetail(HomeActivity home, int position) {
		ListView list = home.findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Zeroing clickFreq keeps this tap from being the one routed through the interstitial,
		// which HomeTest shows happening when the counter is at 3.
		Controller.getInstance().clickFreq = 0;
		list.performItemClick(null, position, position);
		// Waiting for a nonzero width ensures the pager has been laid out, so the child left edges
		// and the scroll offset compared below are real.
		TestSupport.waitFor(() -> content(home) instanceof DettaglioPagerFragment && content(home).getView().getWidth() > 0);
		ViewPager pager = content(home).getView().findViewById(R.id.pager_news);
		assertEquals(position, pager.getCurrentItem());
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager also keeps neighbouring pages as children, and only the page on screen has
			// its left edge at the current scroll offset.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		// Reached only if no child lines up with the scroll offset.
		throw new AssertionError("no page on screen");
	}

	private static Fragment content(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
