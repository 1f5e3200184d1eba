package it.ansa.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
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

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 17: on a large screen the splash opens HomeActivityTablet, whose home fills its slots from
 * the tablet home and refreshes from HOME, and whose menu opens a category grid and a news detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w1024dp-h600dp-land")
public class TabletTest {

	private static final int[] SLOT = { R.id.contenitore_home_tablet_foto_grande, R.id.contenitore_home_tablet_video,
			R.id.contenitore_homt_tablet_notizia3, R.id.contenitore_homt_tablet_notizia4, R.id.contenitore_homt_tablet_notizia5,
			R.id.contenitore_homt_tablet_notizia6, R.id.contenitore_homt_tablet_notizia7, R.id.contenitore_homt_tablet_notizia8 };

	/** The title of the last tile in slot i. */
	private static String titolo(HomeActivityTablet tablet, int i) {
		ViewGroup slot = tablet.findViewById(SLOT[i]);
		return ((TextView) slot.getChildAt(slot.getChildCount() - 1).findViewById(R.id.text_titolo_notizia_tablet)).getText().toString();
	}

	private static String atteso(int i) {
		Controller c = Controller.getInstance();
		return (i < 3 ? c.lista_home_scroll.get(i) : c.lista_notizie_home.get(i - 3)).get("title");
	}

	@Test
	public void tabletHomeMenuGridAndDetail() {
		Intent intent = TestSupport.splashToHome();
		assertEquals(HomeActivityTablet.class.getName(), intent.getComponent().getClassName());
		HomeActivityTablet tablet = Robolectric.buildActivity(HomeActivityTablet.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment home = tablet.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(home instanceof HomeTabletFragment);
		assertEquals("Manovra, via libera della Camera", titolo(tablet, 0));
		for (int i = 0; i < SLOT.length; i++)
			assertEquals(atteso(i), titolo(tablet, i));

		LinkedList<OggettoNotizia> vecchia = Controller.getInstance().lista_notizie_home;
		((HomeTabletFragment) home).getNews();
		TestSupport.waitFor(() -> Controller.getInstance().lista_notizie_home != vecchia);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(vecchia.size(), Controller.getInstance().lista_notizie_home.size());
		assertNotSame(vecchia.get(0), Controller.getInstance().lista_notizie_home.get(0));
		assertEquals(atteso(3), titolo(tablet, 3));

		TabletFragmentMenu menu = (TabletFragmentMenu) tablet.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		menu.getExpandableListView().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tablet.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GridFragment);
		GridView grid = (GridView) tablet.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Incendio in un capannone a Prato", ((TextView) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.text_titolo_notizia_tablet)).getText().toString());

		grid.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment dettaglio = tablet.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(dettaglio instanceof DettaglioFragment);
		assertEquals("Incendio in un capannone a Prato",
				((TextView) dettaglio.requireView().findViewById(R.id.text_titolo_dettaglio)).getText().toString());
	}
}
