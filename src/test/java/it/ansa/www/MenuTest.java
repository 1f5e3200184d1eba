/*
 * Exercises the side menu's ExpandableListView against Controller.lista_menu and the news server.
 * tap converts a packed group or child position to a flat row and clicks it. lista waits until
 * RegioniListFragment shows a given row count. The first test checks the group views, the bold
 * selection, the one-expanded-group rule and the home button. The second checks a submenu list:
 * its header row ignores a real touch, a news tap opens at the right pager page, and the list kept
 * on the menu item is reused with the server stopped. A pull then fails; cancel empties the list,
 * and retry, after the server restarts, replaces the kept list.
 */
package it.ansa.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import it.ansa.www.fragments.DettaglioPagerFragment;
import it.ansa.www.fragments.FragmentMenu;
import it.ansa.www.fragments.HomeListaFragment;
import it.ansa.www.fragments.RegioniListFragment;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.oggetti.tablet.OggettoMenu;
import it.ansa.www.utils.Controller;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedList;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The side menu opens each entry's news, one group open at a time, the selection
 * marked, home again from the home button; a submenu's list has its header row, which a tap
 * leaves alone, opens the tapped news, is kept on the menu item, reloads on pull-to-refresh and
 * offers retry/cancel on error.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void menuOpensEntriesOneGroupAtATime() {
		HomeActivity home = TestSupport.startHome();
		LinkedList<OggettoMenu> menu = Controller.getInstance().lista_menu;
		ExpandableListView elv = menu(home);
		ExpandableListAdapter adapter = elv.getExpandableListAdapter();
		// One menu group per lista_menu entry.
		assertEquals(menu.size(), adapter.getGroupCount());
		assertEquals("Ultima ora", ((TextView) adapter.getGroupView(1, false, null, elv)).getText().toString());
		// Group 5 is drawn with a view other than a plain TextView.
		assertFalse(adapter.getGroupView(5, false, null, elv) instanceof TextView);
		assertEquals("Lombardia", ((TextView) adapter.getChildView(3, 1, true, null, elv)).getText().toString());
		assertTrue(content(home) instanceof HomeListaFragment);

		// Group 1 has no children, so tapping it opens its news list directly, here three rows.
		tap(home, ExpandableListView.getPackedPositionForGroup(1));
		ListView lista = lista(home, 3);
		assertEquals("Incendio in un capannone a Prato", ((OggettoNotizia) lista.getAdapter().getItem(0)).get("title"));
		assertTrue(menu.get(1).isSelezionato());
		assertFalse(menu.get(0).isSelezionato());
		// The selected group is drawn in the default bold typeface.
		assertSame(Typeface.DEFAULT_BOLD, ((TextView) adapter.getGroupView(1, false, null, elv)).getTypeface());

		tap(home, ExpandableListView.getPackedPositionForGroup(3));
		assertTrue(elv.isGroupExpanded(3));
		// Expanding group 4 collapses group 3, both in the list view and in the OggettoMenu model.
		tap(home, ExpandableListView.getPackedPositionForGroup(4));
		assertTrue(elv.isGroupExpanded(4) && menu.get(4).isExpanded());
		assertFalse(elv.isGroupExpanded(3) || menu.get(3).isExpanded());

		// The home button brings back the home list and moves the selection back to group 0.
		home.findViewById(R.id.home_btn).performClick();
		TestSupport.waitFor(() -> content(home) instanceof HomeListaFragment);
		assertTrue(menu.get(0).isSelezionato());
		assertFalse(menu.get(1).isSelezionato());
	}

	@Test
	public void submenuListOpensNewsKeepsListAndRetries() throws Exception {
		HomeActivity home = TestSupport.startHome();
		tap(home, ExpandableListView.getPackedPositionForGroup(3));
		tap(home, ExpandableListView.getPackedPositionForChild(3, 1));
		// One header row showing the submenu name, plus two news rows.
		ListView lista = lista(home, 1 + 2);
		assertEquals(1, lista.getHeaderViewsCount());
		assertEquals("Lombardia", ((TextView) lista.getAdapter().getView(0, null, lista)).getText().toString());
		// The news list that Controller keeps on the submenu item, checked again later by
		// identity.
		LinkedList<OggettoNotizia> tenuta = Controller.getInstance().lista_menu.get(3).getListaSottoMenu().get(1).getListaNotizie();
		assertEquals(2, tenuta.size());

		// A finger's tap on the header row opens nothing.
		View header = lista.getChildAt(0);
		// A real touch sequence lets the ListView handle the header row itself, which
		// performItemClick would bypass by calling the listener directly.
		long t = SystemClock.uptimeMillis();
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, header.getTop() + 5, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, header.getTop() + 5, 0));
		// Runs the callbacks the ListView posts for a tap, so any click it would fire has happened
		// before the check.
		shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(content(home) instanceof RegioniListFragment);

		// Row 1, below the header, is the list's first news.
		lista.performItemClick(null, 1, 1);
		// Row 1, after the header, is news 0 of the kept list, so the pager opens at 0.
		TestSupport.waitFor(() -> content(home) instanceof DettaglioPagerFragment);
		ViewPager pager = content(home).getView().findViewById(R.id.pager_news);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("Milano, chiusa la fermata Duomo della M1", tenuta.get(0).get("title"));

		// The kept list shows again without asking the (now stopped) server.
		NewsServer.ensureStarted().stop();
		Fragment prima = content(home);
		tap(home, ExpandableListView.getPackedPositionForChild(3, 1));
		// Waits for a new fragment instance, not the RegioniListFragment that was already shown.
		TestSupport.waitFor(() -> content(home) != prima && content(home) instanceof RegioniListFragment);
		ListView ancora = lista(home, 3);
		// The same object as in the kept list, so no new list was built for this row.
		assertSame(tenuta.get(0), ancora.getAdapter().getItem(1));

		// The RegioniListFragment's root view is the SwipeRefreshLayout, whose private listener is
		// read as in HomeTest.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) content(home).getView();
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);

		// With the server stopped, the refresh fails and asks whether to retry; cancel leaves only
		// the header row and turns the spinner off.
		refresh.onRefresh();
		erroreConnessione().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(home.getMainLooper()).idle();
		assertEquals(1, ancora.getAdapter().getCount());
		assertFalse(swipe.isRefreshing());

		// Second attempt: the server is started again before Riprova is pressed, so the retry
		// succeeds.
		refresh.onRefresh();
		AlertDialog errore = erroreConnessione();
		NewsServer.ensureStarted();
		errore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> ancora.getAdapter().getCount() == 3 && !swipe.isRefreshing());
		// The successful reload stores a new list on the menu item instead of reusing the kept
		// one.
		assertNotSame(tenuta, Controller.getInstance().lista_menu.get(3).getListaSottoMenu().get(1).getListaNotizie());
	}

	private static ExpandableListView menu(HomeActivity home) {
		return ((FragmentMenu) home.getSupportFragmentManager().findFragmentByTag("MENU_FRAGMENT")).getExpandableListView();
	}

	private static Fragment content(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Taps a menu row as a user would, by its packed group/child position. */
	private static void tap(HomeActivity home, long packed) {
		ExpandableListView elv = menu(home);
		// The packed position becomes the flat row the list uses, which depends on which groups
		// are expanded.
		elv.performItemClick(null, elv.getFlatListPosition(packed), 0);
		shadowOf(home.getMainLooper()).idle();
	}

	/** The RegioniListFragment's list once it holds that many rows. */
	private static ListView lista(HomeActivity home, int righe) {
		TestSupport.waitFor(() -> content(home) instanceof RegioniListFragment);
		ListView lv = content(home).getView().findViewById(R.id.listview);
		// The list is ready only once its adapter is set and holds the expected row count.
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == righe);
		return lv;
	}

	private static AlertDialog erroreConnessione() {
		AlertDialog[] alert = new AlertDialog[1];
		// A one-slot array lets the lambda keep the dialog it matched; it matches only a showing
		// dialog with the retry message.
		TestSupport.waitFor(() -> (alert[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && alert[0].isShowing()
				&& "Errore di connessione, riprovare?".equals(String.valueOf(shadowOf(alert[0]).getMessage())));
		return alert[0];
	}
}
