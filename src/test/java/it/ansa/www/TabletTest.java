/*
 * Runs the app under a large landscape qualifier and follows one path through the tablet screens.
 * The splash must pick HomeActivityTablet, whose home fragment fills eight slots from the
 * Controller's scroll and news lists, as SLOT and atteso map them. A refresh against a changed
 * server file must redraw the slots with the new titles. A second refresh aimed at a dead address
 * must not disturb a category grid opened from the menu. A tap in that grid must then open the
 * news detail.
 */
package it.ansa.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.ansa.www.fragments.DettaglioFragment;
import it.ansa.www.fragments.tablet.GridFragment;
import it.ansa.www.fragments.tablet.HomeTabletFragment;
import it.ansa.www.fragments.tablet.TabletFragmentMenu;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.utils.Controller;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * On a large screen the splash opens HomeActivityTablet, whose home fills its slots from
 * the tablet home and refreshes from HOME, and whose menu opens a category grid and a news detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w1024dp-h600dp-land")
public class TabletTest {

	/**
	 * Slot ids in the order atteso maps them: indexes 0 to 2 show scroll items, and 3 to 7 show
	 * home news 0 to 4.
	 */
	private static final int[] SLOT = { R.id.contenitore_home_tablet_foto_grande, R.id.contenitore_home_tablet_video,
			R.id.contenitore_homt_tablet_notizia3, R.id.contenitore_homt_tablet_notizia4, R.id.contenitore_homt_tablet_notizia5,
			R.id.contenitore_homt_tablet_notizia6, R.id.contenitore_homt_tablet_notizia7, R.id.contenitore_homt_tablet_notizia8 };

	/** The title of slot i's only tile. */
	private static String titolo(HomeActivityTablet tablet, int i) {
		ViewGroup slot = tablet.findViewById(SLOT[i]);
		// Each slot must hold exactly one tile; a refresh that added tiles instead of replacing
		// them fails here.
		assertEquals(1, slot.getChildCount());
		return ((TextView) slot.getChildAt(0).findViewById(R.id.text_titolo_notizia_tablet)).getText().toString();
	}

	private static String atteso(int i) {
		Controller c = Controller.getInstance();
		// For example, i = 5 gives lista_notizie_home.get(2), and i = 1 gives
		// lista_home_scroll.get(1).
		return (i < 3 ? c.lista_home_scroll.get(i) : c.lista_notizie_home.get(i - 3)).get("title");
	}

	@Test
	public void tabletHomeMenuGridAndDetail() throws Exception {
		Intent intent = TestSupport.splashToHome();
		assertEquals(HomeActivityTablet.class.getName(), intent.getComponent().getClassName());
		HomeActivityTablet tablet = Robolectric.buildActivity(HomeActivityTablet.class, intent).setup().get();
		// Idling lets the home fragment commit and fill its slots before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment home = tablet.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(home instanceof HomeTabletFragment);
		// A literal title for slot 0 checks the screen against known data, which the loop that
		// follows, comparing against the Controller, cannot do alone.
		assertEquals("Manovra, via libera della Camera", titolo(tablet, 0));
		for (int i = 0; i < SLOT.length; i++)
			assertEquals(atteso(i), titolo(tablet, i));

		// The newsroom changes the home; the refresh item shows the new news in slots 4-8.
		LinkedList<OggettoNotizia> vecchia = Controller.getInstance().lista_notizie_home;
		// Read from the working directory; replacing every title opening tag puts the prefix on
		// each news title.
		String dati = new String(Files.readAllBytes(Paths.get("stubs/server/data/home_tablet.xml")), StandardCharsets.UTF_8);
		NewsServer.ensureStarted().replace("home_tablet.xml", dati.replace("<title>", "<title>Nuova: "));
		// The finally passes null for home_tablet.xml to the server even when the wait times out.
		try {
			tablet.findViewById(R.id.aggiorna).performClick();
			TestSupport.waitFor(() -> Controller.getInstance().lista_notizie_home != vecchia);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			NewsServer.ensureStarted().replace("home_tablet.xml", null);
		}
		// Slot 3 maps to news 0, so it shows the old first title with the prefix.
		assertEquals("Nuova: " + vecchia.get(0).get("title"), titolo(tablet, 3));
		for (int i = 0; i < SLOT.length; i++)
			assertEquals(atteso(i), titolo(tablet, i));
		// On this screen the menu is always visible, and there is no open-menu button.
		assertTrue(tablet.findViewById(R.id.apri_menu) == null && tablet.findViewById(R.id.menu_frame).isShown());

		// A refresh that fails once the user has gone to a category ends quietly. The category's
		// own call runs after it, so its grid fills only once the refresh has answered.
		String indirizzo = Controller.getInstance().mappa_urls.put("HOME", NewsServer.BASE + "/nessuna");
		tablet.findViewById(R.id.aggiorna).performClick();
		// Put back right after the click, so only this refresh uses the dead address.
		Controller.getInstance().mappa_urls.put("HOME", indirizzo);
		TabletFragmentMenu menu = (TabletFragmentMenu) tablet.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		// Menu row 1, passed as both position and id, opens a category.
		menu.getExpandableListView().performItemClick(null, 1, 1);
		// Commits the menu's transaction now, so the fragment can be checked at once.
		tablet.getSupportFragmentManager().executePendingTransactions();
		assertTrue(tablet.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GridFragment);
		GridView grid = (GridView) tablet.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
		// The grid's adapter arrives only after the category's call answers, which, as noted
		// above, follows the failed refresh.
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		// getView with no convertView builds the first cell directly, without waiting for the grid
		// to lay itself out.
		assertEquals("Incendio in un capannone a Prato", ((TextView) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.text_titolo_notizia_tablet)).getText().toString());

		grid.performItemClick(null, 0, 0);
		// Idling runs the transaction the grid click posted, putting DettaglioFragment in
		// content_frame.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment dettaglio = tablet.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(dettaglio instanceof DettaglioFragment);
		assertEquals("Incendio in un capannone a Prato",
				((TextView) dettaglio.requireView().findViewById(R.id.text_titolo_dettaglio)).getText().toString());
	}
}
