/*
 * Opens the Credits, FAQ and Terms entries from the side menu and checks the URL each loads into
 * InfoFragment's WebView on the news server. apri finds the group by name in
 * Controller.lista_menu, taps its row and drains the main looper, so the fragment transaction has
 * run before the WebView is read. The test then triggers the FAQ page's form link through the
 * WebViewClient. It checks that an empty form adds nothing to the server's recorded "assistenza"
 * requests, and that a filled one adds one request carrying the email and message.
 */
package it.ansa.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import it.ansa.www.fragments.FragmentMenu;
import it.ansa.www.fragments.InfoFragment;
import it.ansa.www.utils.Controller;

import java.util.List;
import java.util.Map;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Credits, FAQ and Terms load their page in InfoFragment's WebView; the FAQ's form link
 * opens AssistenzaDialog, whose filled request reaches the server and whose empty one is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	/** Taps the menu group of that name, as a user would, and returns the WebView it shows. */
	static WebView apri(HomeActivity home, String nome) {
		// The group index is used as the flat row position, which holds while no group above it is
		// expanded.
		int riga = 0;
		while (!Controller.getInstance().lista_menu.get(riga).getNome().equals(nome))
			riga++;
		((FragmentMenu) home.getSupportFragmentManager().findFragmentByTag("MENU_FRAGMENT")).getExpandableListView().performItemClick(null, riga, riga);
		// Runs the pending fragment transaction so the content frame holds InfoFragment.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof InfoFragment);
		return home.findViewById(R.id.webview_info);
	}

	@Test
	public void pagesLoadAndFormReachesServer() {
		HomeActivity home = TestSupport.startHome();
		assertEquals(NewsServer.BASE + "/page/credits", shadowOf(apri(home, "Credits")).getLastLoadedUrl());
		assertEquals(NewsServer.BASE + "/page/termini", shadowOf(apri(home, "Termini e condizioni")).getLastLoadedUrl());
		WebView faq = apri(home, "FAQ");
		assertEquals(NewsServer.BASE + "/page/faq", shadowOf(faq).getLastLoadedUrl());

		assertTrue(shadowOf(faq).getWebViewClient().shouldOverrideUrlLoading(faq, "form://gotoform"));
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ASSISTENZA_DIALOG");
		assertTrue(dialog.getDialog().isShowing());

		// The list of requests already recorded is read before sending, so the check below counts
		// only what this test adds.
		List<Map<String, String>> inviate = NewsServer.ensureStarted().recorded("assistenza");
		// Sends with both fields empty; the count check at the end shows that this tap added no
		// request.
		dialog.requireView().findViewById(R.id.button_invia_assistenza).performClick();
		((EditText) dialog.requireView().findViewById(R.id.edit_email_assistenza)).setText("mario@example.org");
		((EditText) dialog.requireView().findViewById(R.id.edit_messaggio_assistenza)).setText("La app non si aggiorna");
		dialog.requireView().findViewById(R.id.button_invia_assistenza).performClick();
		// The send runs in the background, and the "Richiesta inviata" alert marks its end.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Richiesta inviata".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		List<Map<String, String>> ora = NewsServer.ensureStarted().recorded("assistenza");
		// Exactly one new request, the filled one, is the last recorded entry.
		assertEquals(inviate.size() + 1, ora.size());
		assertEquals("mario@example.org", ora.get(ora.size() - 1).get("email"));
		assertEquals("La app non si aggiorna", ora.get(ora.size() - 1).get("messaggio"));
	}
}
