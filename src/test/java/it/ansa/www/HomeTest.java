/*
 * Checks the home screen, reached through the splash, against the news server's data. Each test
 * starts from TestSupport.startHome and inspects views or Controller fields. The cases are: the
 * list rows and a pull-to-refresh that refills them; row taps and the interstitial counter; the
 * ticker and the Consensi menu entry; the exit dialog; and where a push tap leads. Small helpers
 * find the content fragment, read row text, check the footer pagers, and fire the refresh listener
 * directly, because Robolectric draws no spinner animation.
 */
package it.ansa.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import it.ansa.www.adapters.FlipperPagerAdapter;
import it.ansa.www.fragments.DettaglioPagerFragment;
import it.ansa.www.fragments.FragmentMenu;
import it.ansa.www.fragments.RegioniListFragment;
import it.ansa.www.utils.Controller;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The home, the consent, the exit, the push tap and the ticker tap, from the splash on the news
 * server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The list is an adapter wrapped with one flipper header and two pager footers, so its count
	 * is the news count plus three.
	 */
	@Test
	public void homeShowsServerDataAndPullReloadsHome() throws Exception {
		HomeActivity home = TestSupport.startHome();
		ListView list = home.findViewById(R.id.listview);
		TextView data = home.findViewById(R.id.dataAggiornamento);
		TestSupport.waitFor(() -> data.getText().length() > 0 && list.getAdapter() != null);
		// The update date shows today's date in the dd/MM/yyyy format, and the time shows
		// two-digit hours and minutes.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), data.getText().toString());
		assertTrue(((TextView) home.findViewById(R.id.oraAggiornamento)).getText().toString().matches("\\d\\d:\\d\\d"));

		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		assertEquals("Manovra, via libera della Camera", text(adapter.getView(0, null, list), R.id.text_flipper_titolo));
		// One header (the flipper), eight news rows at positions 1 to 8, and two footers: Video at
		// 9 and Foto at 10.
		assertEquals(1 + 8 + 2, adapter.getCount());
		assertEquals("Governo, vertice a Palazzo Chigi sulle riforme", text(adapter.getView(1, null, list), R.id.text_titolo_notizia));
		assertEquals("Neve sulle Alpi, aperti gli impianti", text(adapter.getView(8, null, list), R.id.text_titolo_notizia));
		assertPager(adapter.getView(9, null, list), "Video", "Video, il voto alla Camera sulla manovra");
		assertPager(adapter.getView(10, null, list), "Foto", "Le luci di Natale in piazza Navona");

		// stale rows on screen: a pull fetches HOME again and shows its news
		Controller.getInstance().lista_notizie_home.clear();
		((BaseAdapter) adapter.getWrappedAdapter()).notifyDataSetChanged();
		// With the news list cleared, only the header and the two footers remain, which gives a
		// count of 1 + 2 = 3.
		assertEquals(1 + 2, list.getAdapter().getCount());
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
		pull(swipe);
		// The refresh is done once the app turns the spinner off and the list is back to 11 rows.
		TestSupport.waitFor(() -> !swipe.isRefreshing() && list.getAdapter().getCount() == 1 + 8 + 2);
		assertEquals("Governo, vertice a Palazzo Chigi sulle riforme",
				text(list.getAdapter().getView(1, null, list), R.id.text_titolo_notizia));
	}

	@Test
	public void rowTapOpensDetailAndEveryFourthTapGoesThroughInterstitial() {
		HomeActivity home = TestSupport.startHome();
		ListView list = home.findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Starting from zero, this tap opens the detail directly and leaves the counter at 1.
		Controller.getInstance().clickFreq = 0;
		list.performItemClick(null, 3, 3);
		assertDetailAt(home, 3);
		assertEquals(1, Controller.getInstance().clickFreq);

		// Going back to the home list before the next tap, and waiting until the detail fragment
		// is gone.
		home.getSupportFragmentManager().popBackStack();
		TestSupport.waitFor(() -> content(home) != null && !(content(home) instanceof DettaglioPagerFragment));
		// At 3, the next tap is the fourth: the counter wraps to 0, and the detail still opens at
		// the tapped row.
		Controller.getInstance().clickFreq = 3;
		((ListView) home.findViewById(R.id.listview)).performItemClick(null, 5, 5);
		assertDetailAt(home, 5);
		assertEquals(0, Controller.getInstance().clickFreq);
	}

	@Test
	public void tickerOpensMenuRowOneAndConsensiOpensConsentEditor() {
		HomeActivity home = TestSupport.startHome();
		// The server's configuration enables the ticker; the tap below depends on it.
		assertTrue(Controller.getInstance().tickerAttivo);
		home.findViewById(R.id.home_ticker).performClick();
		TestSupport.waitFor(() -> content(home) instanceof RegioniListFragment);
		// The ticker opens the list of menu group 1, titled Ultima ora, with a CHILD_POSITION of
		// 777.
		assertEquals(1, content(home).getArguments().getInt("GROUP_POSITION"));
		assertEquals(777, content(home).getArguments().getInt("CHILD_POSITION"));
		assertEquals("Ultima ora", ((TextView) home.findViewById(R.id.titolo)).getText().toString());

		// Clears earlier log lines, so only an entry logged by the Consensi tap can match below.
		ShadowLog.reset();
		ExpandableListView menu = ((FragmentMenu) home.getSupportFragmentManager().findFragmentByTag("MENU_FRAGMENT")).getExpandableListView();
		assertEquals("Consensi", Controller.getInstance().lista_menu.get(12).getNome());
		// Converts group 12 to the row index the list uses, which shifts when a group above it is
		// expanded.
		int row = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(12));
		menu.performItemClick(null, row, row);
		assertTrue(ShadowLog.getLogsForTag("OguryChoiceManager").stream().anyMatch(l -> l.msg.startsWith("edit")));
	}

	@Test
	public void backAtRootAsksAndSiResetsVideoCountersAndCloses() {
		HomeActivity home = TestSupport.startHome();
		// Values other than 1, so the reset done by the positive button is visible.
		Controller.getInstance().numeroVideo = 4;
		Controller.getInstance().repeatVideo = 2;
		home.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vuoi chiudere l'app?", shadowOf(ask).getMessage().toString());
		// The negative button only closes the dialog and keeps the home running.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> !ask.isShowing());
		assertFalse(home.isFinishing());

		home.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button finishes the home and puts both video counters back to 1.
		TestSupport.waitFor(home::isFinishing);
		assertEquals(1, Controller.getInstance().numeroVideo);
		assertEquals(1, Controller.getInstance().repeatVideo);
	}

	@Test
	public void pushTapOpensActiveHomeElseSplash() {
		// Both static flags are cleared, so neither activity counts as open during this test.
		PhotoActivity.isActive = false;
		PlayerActivity.isActive = false;
		// setup() runs the home up to resumed, with the intent the splash would pass.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, TestSupport.splashToHome()).setup();
		assertEquals(HomeActivity.class.getName(), pushTarget().getComponent().getClassName());
		// Once paused and stopped, the home is no longer active, and the push tap goes to the
		// splash.
		home.pause().stop();
		assertEquals(SplashActivity.class.getName(), pushTarget().getComponent().getClassName());
	}

	private static Intent pushTarget() {
		// Builds a fresh PushActivity on each call and returns the intent it starts.
		return shadowOf(Robolectric.buildActivity(PushActivity.class).setup().get()).getNextStartedActivity();
	}

	private static Fragment content(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Waits for the detail fragment, then checks that its pager opened at the tapped row.
	 */
	private static void assertDetailAt(HomeActivity home, int position) {
		TestSupport.waitFor(() -> content(home) instanceof DettaglioPagerFragment);
		ViewPager pager = content(home).getView().findViewById(R.id.pager_news);
		assertEquals(position, pager.getCurrentItem());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Each footer holds a three-page pager; instantiating page 0 returns that page's view, which
	 * carries the first title.
	 */
	private static void assertPager(View footer, String label, String firstTitle) {
		assertEquals(label, text(footer, R.id.text_titolo_pager));
		ViewPager pager = footer.findViewById(R.id.pager_home);
		assertEquals(3, ((FlipperPagerAdapter) pager.getAdapter()).getCount());
		assertEquals(firstTitle, text((View) pager.getAdapter().instantiateItem(pager, 0), R.id.text_flipper_titolo));
		assertTrue(footer.findViewById(R.id.indicator) instanceof CirclePageIndicator);
	}

	/**
	 * Ends a pull as the gesture does: the spinner shows, then the layout's listener runs. The
	 * gesture itself calls the listener when its spinner animation ends, which needs a drawing
	 * pass Robolectric doesn't make, so the listener is read from the layout.
	 */
	private static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
		// mListener is a private field of the library class, so getDeclaredField throws if it is
		// absent.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// The spinner is turned on first, so the test can wait for the app to turn it off when the
		// reload ends.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}
}
