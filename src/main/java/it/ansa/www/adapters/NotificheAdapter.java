/*
 * Serves list rows straight from the caller's LinkedList, indexed by position.
 */
package it.ansa.www.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import it.ansa.www.oggetti.OggettoAggiornamento;

import java.util.LinkedList;

/**
 * One row per notification topic, drawn by OggettoAggiornamento.getView.
 */
public class NotificheAdapter extends BaseAdapter {

    /**
     * The caller's list itself is held, so changes to it show on the next redraw.
     */
    private LinkedList<OggettoAggiornamento> aggiornamenti;
    private FragmentActivity act;

    public NotificheAdapter(LinkedList<OggettoAggiornamento> aggiornamenti, FragmentActivity act) {
        this.aggiornamenti = aggiornamenti;
        this.act = act;
    }

    @Override
    public int getCount() {
        return aggiornamenti.size();
    }

    @Override
    public OggettoAggiornamento getItem(int position) {
        // LinkedList.get walks the nodes, so a lookup costs more the further down the row is.
        return aggiornamenti.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it moves when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not passed on, so rows are not recycled here.
        return aggiornamenti.get(position).getView(act);
    }
}
