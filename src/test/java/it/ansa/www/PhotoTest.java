package it.ansa.www;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import it.ansa.www.fragments.FragmentMenu;
import it.ansa.www.fragments.RegioniListFragment;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.utils.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A photo item of the "Foto" group's "Gallerie" submenu opens PhotoActivity at that item
 * with its title; a photostory opens its own images. Each page shows its image.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Test
	public void galleryItemOpensPhotoAtItemAndPhotostoryItsImages() {
		ListView gallerie = openGallerie(TestSupport.startHome());

		PhotoActivity photo = tap(gallerie, 2);
		ViewPager pager = photo.findViewById(R.id.view_pager);
		assertEquals(1, pager.getCurrentItem());
		TestSupport.waitFor(() -> immagini(pager));
		assertEquals("Le Dolomiti imbiancate", ((TextView) photo.findViewById(R.id.text_foto)).getText().toString());

		OggettoNotizia story = (OggettoNotizia) gallerie.getItemAtPosition(3);
		assertEquals(3, story.getListaPhotostory().size());
		ViewPager storia = tap(gallerie, 3).findViewById(R.id.view_pager);
		assertEquals(story.getListaPhotostory().size(), storia.getAdapter().getCount());
		assertEquals(0, storia.getCurrentItem());
		TestSupport.waitFor(() -> immagini(storia));
	}

	/** Each page that the pager holds shows its image. */
	private static boolean immagini(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((ImageView) pager.getChildAt(i)).getDrawable() == null) return false;
		}
		return pager.getChildCount() > 0;
	}

	/** Opens Foto > Gallerie from the side menu and returns its loaded list. */
	private static ListView openGallerie(HomeActivity home) {
		assertEquals("Foto", Controller.getInstance().lista_menu.get(4).getNome());
		ExpandableListView menu = ((FragmentMenu) home.getSupportFragmentManager().findFragmentByTag("MENU_FRAGMENT")).getExpandableListView();
		int group = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(4));
		menu.performItemClick(null, group, group);
		shadowOf(Looper.getMainLooper()).idle(); // the menu redraws its rows between two taps
		int child = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 0));
		menu.performItemClick(null, child, child);
		TestSupport.waitFor(() -> content(home) instanceof RegioniListFragment && content(home).getView() != null);
		ListView list = content(home).getView().findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 3);
		return list;
	}

	/** Taps a row and starts PhotoActivity from the intent the app starts. */
	private static PhotoActivity tap(ListView list, int position) {
		list.performItemClick(null, position, position);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
	}

	private static Fragment content(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
