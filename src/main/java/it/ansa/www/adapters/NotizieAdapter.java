package it.ansa.www.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import it.ansa.www.oggetti.OggettoNotizia;

import java.util.LinkedList;

/**
 * One row per news item, drawn by OggettoNotizia.getView.
 */
public class NotizieAdapter extends BaseAdapter {

    private LinkedList<OggettoNotizia> notizie;
    private FragmentActivity act;

    public NotizieAdapter(LinkedList<OggettoNotizia> notizie, FragmentActivity act) {
        this.notizie = notizie;
        this.act = act;
    }

    @Override
    public int getCount() {
        return notizie.size();
    }

    @Override
    public OggettoNotizia getItem(int position) {
        return notizie.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = notizie.get(position).getView(act);
        // getView gives null once the activity is finishing; the list still needs a row.
        return view != null ? view : new View(parent.getContext());
    }
}
