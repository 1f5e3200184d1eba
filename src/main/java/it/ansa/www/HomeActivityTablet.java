/*
 * Runs the tablet home screen, locked to sensor landscape. It puts the tablet menu fragment in
 * menu_frame and inflates the home_tablet options menu, whose refresh item reloads the home.
 * Fragments call back into setDettaglioMenu, setInfoMenu and stopRefresh, which store a flag where
 * they have one and rebuild the options menu. switchContent clears the back stack, shows the given
 * title in the action bar and uses that same title as the fragment's tag.
 */
package it.ansa.www;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import it.ansa.www.fragments.tablet.HomeTabletFragment;
import it.ansa.www.fragments.tablet.TabletFragmentMenu;

public class HomeActivityTablet extends AppCompatActivity {

    /**
     * These flags are written before supportInvalidateOptionsMenu, though the rebuilt menu does not
     * read them.
     */
    private boolean dettaglio = false;
    private boolean info= false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        TabletFragmentMenu f = new TabletFragmentMenu();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, f).commit();

        // Requested after the first transaction is queued; the system may recreate the activity to
        // apply it.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.home_tablet, menu);
        // Returning true keeps the inflated menu visible.
        return true;
    }

    /** The refresh item reloads the home when the home is on show. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (item.getItemId() == R.id.aggiorna && f instanceof HomeTabletFragment)
        {
            ((HomeTabletFragment) f).getNews();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setDettaglioMenu(boolean mostra)
    {
        dettaglio = mostra;
        supportInvalidateOptionsMenu();
    }

    public void setInfoMenu(boolean mostra)
    {
        info = mostra;
        supportInvalidateOptionsMenu();
    }

    public void stopRefresh()
    {
        // No state changes here; rebuilding the menu is the whole effect.
        supportInvalidateOptionsMenu();
    }

    public void switchContent(Fragment f, String titolo, Bundle params)
    {
        FragmentManager fm = getSupportFragmentManager();

        // Clearing the whole stack makes the new fragment the root of the content frame.
        if (fm.getBackStackEntryCount() > 0)
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        getSupportActionBar().setTitle(titolo);

        if (params != null)
            f.setArguments(params);

        // The title doubles as the fragment tag, so fragments with the same title share a tag.
        fm.beginTransaction().replace(R.id.content_frame, f, titolo).commit();
    }
}
