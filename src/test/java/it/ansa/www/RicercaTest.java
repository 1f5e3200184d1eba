/*
 * Drives the search field through its IME search action and follows what RicercaFragment shows.
 * cerca sets the text, fires the action and waits for a new RicercaFragment in the content frame.
 * The test checks that an empty field changes nothing, that a two-word query returns two results
 * whose row opens the detail at the same position, and that a query with no results shows an alert
 * and no rows. It then points the SEARCH address at a different server path, leaves for home while
 * that search is in flight, and waits for the left fragment's progress view to be hidden.
 */
package it.ansa.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import it.ansa.www.fragments.DettaglioPagerFragment;
import it.ansa.www.fragments.HomeListaFragment;
import it.ansa.www.fragments.RicercaFragment;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.utils.Controller;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The search field's IME search opens RicercaFragment with the server's results, whose rows
 * open the news; an empty query does nothing; no results gives an alert; a failure after the user
 * left the screen shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RicercaTest {

	@Test
	public void searchShowsResultsOpensNewsAndAlertsWhenNone() {
		HomeActivity home = TestSupport.startHome();
		EditText campo = home.findViewById(R.id.editText_ricerca);
		Fragment prima = content(home);
		assertTrue(prima instanceof HomeListaFragment);

		// With the field empty, the action opens nothing and the home list stays.
		campo.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(home.getMainLooper()).idle();
		assertSame(prima, content(home));

		// Two words: the query must reach the server as one address.
		RicercaFragment ricerca = cerca(home, campo, "il derby");
		TestSupport.waitFor(() -> ricerca.getListAdapter() != null);
		// Two results for "il derby"; row 1 is the Inter news.
		assertEquals(2, ricerca.getListAdapter().getCount());
		assertEquals("Serie A, l'Inter vince il derby", ((OggettoNotizia) ricerca.getListAdapter().getItem(1)).get("title"));

		ricerca.getListView().performItemClick(null, 1, 1);
		TestSupport.waitFor(() -> content(home) instanceof DettaglioPagerFragment);
		// The detail opens at the tapped result's position.
		assertEquals(1, ((ViewPager) content(home).getView().findViewById(R.id.pager_news)).getCurrentItem());

		// This query comes back with no results, which shows the alert while the list stays empty
		// or unset.
		RicercaFragment vuota = cerca(home, campo, "nessunrisultato");
		AlertDialog[] alert = new AlertDialog[1];
		TestSupport.waitFor(() -> (alert[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && alert[0].isShowing());
		assertEquals("Nessuna notizia trovata secondo i criteri di ricerca", String.valueOf(shadowOf(alert[0]).getMessage()));
		assertTrue(vuota.getListAdapter() == null || vuota.getListAdapter().isEmpty());

		// A search that fails after the user went back home ends quietly.
		Controller.getInstance().mappa_urls.put("SEARCH", NewsServer.BASE + "/nessuna?q=SEARCHVALUE");
		campo.setText("manovra");
		campo.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Runs the fragment transaction so the new RicercaFragment's view exists before its
		// progress view is read.
		home.getSupportFragmentManager().executePendingTransactions();
		View prog = content(home).getView().findViewById(R.id.progress_ricerca);
		// The progress view is visible while the search is in flight.
		assertEquals(View.VISIBLE, prog.getVisibility());
		// Leaving for home while the search is still pending.
		home.findViewById(R.id.home_btn).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		assertTrue(content(home) instanceof HomeListaFragment);
		// The progress view of the fragment the user left is hidden once the failed search ends.
		TestSupport.waitFor(() -> prog.getVisibility() == View.GONE);
	}

	private static Fragment content(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Returns the RicercaFragment that replaces whatever fragment was showing before.
	 */
	private static RicercaFragment cerca(HomeActivity home, EditText campo, String testo) {
		Fragment prima = content(home);
		campo.setText(testo);
		campo.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Compared with the earlier fragment, so a second search waits for its own new fragment
		// and not the previous RicercaFragment.
		TestSupport.waitFor(() -> content(home) != prima && content(home) instanceof RicercaFragment);
		return (RicercaFragment) content(home);
	}
}
