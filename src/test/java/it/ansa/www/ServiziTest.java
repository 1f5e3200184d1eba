/*
 * Drives HomeActivity under Robolectric to check the side menu's paid services, MyNews and
 * Notifiche, which open only when the Controller's abbonato flag is set. Each test starts the app
 * through TestSupport, opens menu groups with tapGroup, and reads the screen back from the
 * fragment in content_frame. alert reads the latest dialog and dismisses it. The subscriber test
 * also calls the local NewsServer over HTTP, both to set up server state and to check what the app
 * sent. The @After hook resets BillingTestAccess after every test.
 */
package it.ansa.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingTestAccess;

import it.ansa.www.adapters.NotificheAdapter;
import it.ansa.www.fragments.FragmentMenu;
import it.ansa.www.fragments.MyNewsFragment;
import it.ansa.www.fragments.NotificaDialog;
import it.ansa.www.fragments.NotificheFragment;
import it.ansa.www.oggetti.OggettoAggiornamento;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.utils.Controller;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * MyNews and the notifications are for subscribers (others get an alert); a
 * subscriber sees the saved news and the received pushes and topics, and leaving the notifications
 * sends the active topic codes to PUSH.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiziTest {

	/**
	 * Runs after every test, failed ones included, so an owned purchase set in one test does not
	 * carry into the next test in the same JVM.
	 */
	@After
	public void unpaid() {
		BillingTestAccess.reset();
	}

	@Test
	public void unsubscribedGetsAlerts() {
		HomeActivity home = TestSupport.startHome();
		// prima is the fragment shown before any tap, so the final assertSame proves that neither
		// refused tap replaced the content.
		Fragment prima = content(home);
		tapGroup(home, "MyNews");
		// alert() dismisses the dialog it reads, so the next tap's dialog is the one the second
		// check finds.
		assertTrue(alert().startsWith("Per accedere ai contenuti occorre essere abbonati"));
		tapGroup(home, "Notifiche");
		assertTrue(alert().startsWith("Per ricevere le notifiche occorre essere abbonati"));
		assertSame(prima, content(home));
	}

	@Test
	public void subscriberSeesMyNewsPushesAndTopics() throws Exception {
		// Set before startHome so the app sees an owned purchase while it starts; the assertion on
		// abbonato confirms it took effect.
		BillingTestAccess.setOwned("GPA.0000-1111");
		HomeActivity home = TestSupport.startHome();
		Controller c = Controller.getInstance();
		assertTrue(c.abbonato);

		OggettoNotizia salvata = c.lista_notizie_home.get(2);
		salvata.salvaRimuoviNotiziaPreferita(home, false);
		// The save reaches the server in the background, so the test polls the server's MyNews
		// list for this username until it holds the id; opening MyNews earlier could load a list
		// without it.
		TestSupport.waitFor(() -> NewsServer.ensureStarted().myNews(c.username).contains(salvata.get("id")));
		tapGroup(home, "MyNews");
		// MyNews fills its adapter after a load, so the wait needs a non-null adapter and not just
		// the fragment; otherwise the count could be read too early.
		TestSupport.waitFor(() -> content(home) instanceof MyNewsFragment && ((MyNewsFragment) content(home)).getListAdapter() != null);
		MyNewsFragment myNews = (MyNewsFragment) content(home);
		assertEquals(1, myNews.getListAdapter().getCount());
		OggettoNotizia riga = (OggettoNotizia) myNews.getListAdapter().getItem(0);
		assertEquals(salvata.get("title"), riga.get("title"));
		// The row built from the server's list is marked as a favourite, not just titled like the
		// saved item.
		assertTrue(riga.isPreferito());

		// The server already holds POL for this token: it shows switched on.
		new URL(NewsServer.BASE + "/push?token=" + c.ID_PUSH + "&cod=POL").openStream().close();
		tapGroup(home, "Notifiche");
		TestSupport.waitFor(() -> content(home) instanceof NotificheFragment);
		ViewPager pager = content(home).getView().findViewById(R.id.pager);
		// The pager builds its pages asynchronously, and pagina scans only attached children, so
		// both pages must be present before either is looked up.
		TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
		ListView pushes = pagina(pager, false), topics = pagina(pager, true);

		assertEquals(2, pushes.getAdapter().getCount());
		pushes.performItemClick(null, 0, 0);
		// Idling the main looper runs the fragment transaction the click posted, so NotificaDialog
		// is in the manager when the stream searches it.
		shadowOf(home.getMainLooper()).idle();
		NotificaDialog dialog = (NotificaDialog) home.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof NotificaDialog).findFirst().get();
		assertEquals("Manovra approvata alla Camera", ((TextView) dialog.getView().findViewById(R.id.text_alert)).getText().toString());
		dialog.dismiss();

		// lista is the Controller's own list, so a tap on a topic row shows up as a change on
		// these same objects.
		LinkedList<OggettoAggiornamento> lista = c.lista_aggiornamenti;
		assertEquals(lista.size(), topics.getAdapter().getCount());
		assertTrue(lista.get(0).isAttivo());
		assertFalse(lista.get(1).isAttivo());
		// Each tap flips one topic: after both, the first is off and the second on, the reverse of
		// the start.
		topics.performItemClick(null, 0, 0);
		topics.performItemClick(null, 1, 1);
		assertFalse(lista.get(0).isAttivo());
		assertTrue(lista.get(1).isAttivo());

		// Leaving the notifications by opening another group is what sends the codes; the server's
		// list for this token must become exactly CRO, so POL, stored earlier, was dropped.
		tapGroup(home, "Ultima ora");
		TestSupport.waitFor(() -> NewsServer.ensureStarted().pushCodes(c.ID_PUSH).equals(List.of("CRO")));
	}

	@Test
	public void notificationsRestoredWithoutDataRestartTheApp() {
		BillingTestAccess.setOwned("GPA.0000-1111");
		// Built through an ActivityController rather than startHome so the activity can later be
		// paused, saved and stopped step by step.
		ActivityController<HomeActivity> prima = Robolectric.buildActivity(HomeActivity.class, TestSupport.splashToHome()).setup();
		tapGroup(prima.get(), "Notifiche");
		TestSupport.waitFor(() -> content(prima.get()) instanceof NotificheFragment);
		Bundle stato = new Bundle();
		// Pause, save and stop, in the order Android uses before it may kill a background process;
		// stato receives the saved state, fragments included.
		prima.pause().saveInstanceState(stato).stop();

		// The process was gone: the screen comes back with no menu and no addresses.
		ReflectionHelpers.setStaticField(Controller.class, "instance", null);
		// Recreated from stato while the Controller singleton is null, the activity finishes at
		// once and starts SplashActivity, which loads the data again.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, prima.getIntent()).setup(stato).get();
		assertTrue(home.isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns the fragment shown in the main content frame, or null when there is none.
	 */
	private static Fragment content(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Taps the menu group with this name. */
	private static void tapGroup(HomeActivity home, String nome) {
		int group = 0;
		// The group index comes from the Controller's menu list; the name must exist, since the
		// loop would otherwise run past the end and get would throw.
		while (!Controller.getInstance().lista_menu.get(group).getNome().equals(nome)) {
			group++;
		}
		ExpandableListView elv = ((FragmentMenu) home.getSupportFragmentManager().findFragmentByTag("MENU_FRAGMENT")).getExpandableListView();
		// getFlatListPosition turns the group index into a row position, which differs from the
		// index once a group above is expanded; idling then runs the click's handlers and
		// transactions.
		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
		shadowOf(home.getMainLooper()).idle();
	}

	/** The message of the alert now showing. */
	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// String.valueOf turns the CharSequence message into a String for startsWith and equals.
		String msg = String.valueOf(shadowOf(d).getMessage());
		d.dismiss();
		return msg;
	}

	/** The pager's page of topics (NotificheAdapter) or of received pushes. */
	private static ListView pagina(ViewPager pager, boolean topics) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			// The topics page is the ListView with a NotificheAdapter, and every other ListView is
			// taken as the pushes page, so comparing the instanceof result with the flag picks
			// either page.
			if (v instanceof ListView && (((ListView) v).getAdapter() instanceof NotificheAdapter) == topics) {
				return (ListView) v;
			}
		}
		throw new AssertionError("no page");
	}
}
