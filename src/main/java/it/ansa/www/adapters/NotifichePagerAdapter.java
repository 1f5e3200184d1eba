/*
 * Pager with exactly two pages, each a new ListView built on demand. Page 0 lists the push
 * notifications passed in, and tapping one opens a NotificaDialog with its area, message and
 * title, the title under the key alert. Page 1 lists the shared Controller update entries, and
 * tapping one flips its active state in place.
 */
package it.ansa.www.adapters;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import it.ansa.www.R;
import it.ansa.www.fragments.NotificaDialog;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.utils.Controller;

import java.util.LinkedList;

public class NotifichePagerAdapter extends PagerAdapter {

    private FragmentActivity act;

    private LinkedList<OggettoNotizia> listaPush;

    /**
     * Each field is replaced every time its page is instantiated. The page 1 click handler
     * refreshes whichever adapter the field holds at that moment.
     */
    private BaseAdapter adapter, pushAdapter;

    public NotifichePagerAdapter(LinkedList<OggettoNotizia> notizie, FragmentActivity act) {
        this.act = act;
        this.listaPush = notizie;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListView lv = new ListView(act);
        switch (position) {
            case 0:
                pushAdapter = new NotizieAdapter(listaPush, act);
                lv.setAdapter(pushAdapter);
                lv.setSelector(R.drawable.menu_text_selector_new);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Here position is the tapped row; it shadows the page position of
                        // instantiateItem.
                        Bundle b = new Bundle();
                        b.putString("area", listaPush.get(position).get("area"));
                        b.putString("message", listaPush.get(position).get("message"));
                        b.putString("alert", listaPush.get(position).get("title"));

                        NotificaDialog pushDialog = new NotificaDialog();
                        pushDialog.setArguments(b);
                        pushDialog.show(act.getSupportFragmentManager(), "");
                    }
                });
                break;
            case 1:
                adapter = new NotificheAdapter(Controller.getInstance().lista_aggiornamenti, act);
                lv.setAdapter(adapter);
                // This list gets no pressed highlight; the redrawn row shows the result of the
                // toggle.
                lv.setSelector(android.R.color.transparent);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Flips the flag on the shared Controller list, true to false and back,
                        // then redraws the rows so the new state shows.
                        boolean attivo = Controller.getInstance().lista_aggiornamenti.get(position).isAttivo();
                        Controller.getInstance().lista_aggiornamenti.get(position).setAttivo(!attivo);
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            // Not reached while getCount returns 2. Any other position would still add an empty
            // ListView.
            default:
                break;
        }
        ((ViewPager) container).addView(lv);
        return lv;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
