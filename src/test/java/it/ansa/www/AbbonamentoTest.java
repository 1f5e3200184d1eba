/*
 * Drives the home screen end to end: it finds the Abbonamento menu entry by name, clicks it, and
 * confirms that AbbonamentoFragment fills the content frame. The subscribe button is pressed
 * twice, first with billing unpaid and then after setPaid. Only the second press must set
 * Controller's abbonato, change the status text and add a SYNC request carrying the order id. The
 * After hook resets billing so that no paid state carries into other tests.
 */
package it.ansa.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingTestAccess;

import it.ansa.www.fragments.AbbonamentoFragment;
import it.ansa.www.fragments.FragmentMenu;
import it.ansa.www.utils.Controller;

import java.util.List;
import java.util.Map;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "Abbonamento" shows AbbonamentoFragment; its subscribe action changes nothing while the
 * billing answers unpaid, and once paid marks the user subscribed and posts the order to SYNC.
 */
@RunWith(RobolectricTestRunner.class)
public class AbbonamentoTest {

	@After
	public void unpaid() {
		BillingTestAccess.reset();
	}

	@Test
	public void subscribeOnlyWhenPaid() {
		HomeActivity home = TestSupport.startHome();
		// The row is found by name rather than by a fixed index, so a change in menu order does
		// not break the test.
		int riga = 0;
		while (!Controller.getInstance().lista_menu.get(riga).getNome().equals("Abbonamento"))
			riga++;
		((FragmentMenu) home.getSupportFragmentManager().findFragmentByTag("MENU_FRAGMENT")).getExpandableListView().performItemClick(null, riga, riga);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AbbonamentoFragment);
		TextView status = home.findViewById(R.id.text_status_abbonamento);
		String nonAbbonato = status.getText().toString();
		List<Map<String, String>> sync = NewsServer.ensureStarted().recorded("sync");

		home.findViewById(R.id.button_abbonati).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Controller.getInstance().abbonato);
		assertEquals(nonAbbonato, status.getText().toString());

		BillingTestAccess.setPaid("GPA.1234-5678");
		home.findViewById(R.id.button_abbonati).performClick();
		// The paid purchase completes asynchronously, so the test waits for a new SYNC request
		// instead of idling the looper once.
		TestSupport.waitFor(() -> NewsServer.ensureStarted().recorded("sync").size() > sync.size());
		assertTrue(Controller.getInstance().abbonato);
		assertFalse(nonAbbonato.equals(status.getText().toString()));
		List<Map<String, String>> ora = NewsServer.ensureStarted().recorded("sync");
		assertEquals(sync.size() + 1, ora.size());
		assertEquals("GPA.1234-5678", ora.get(ora.size() - 1).get("orderId"));
	}
}
