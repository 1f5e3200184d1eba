/*
 * Feeds an ExpandableListView from the LinkedList passed in: counts and items are read straight
 * from it by position. Each row is inflated fresh and convertView is ignored. Group and child rows
 * go through creaRiga, which sets the label and highlights the selected entry; dividers get their
 * own layout with no text.
 */
package it.ansa.www.fragments.tablet;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import it.ansa.www.R;
import it.ansa.www.oggetti.tablet.OggettoMenu;
import it.ansa.www.oggetti.tablet.OggettoSottoMenu;
import it.ansa.www.oggetti.tablet.OggettoVoceMenu;

import java.util.LinkedList;

/**
 * The side menu: one group per OggettoMenu (a divider as a thin line), its submenus as children,
 * both by name; the selected entry is shown in bold ANSA green. Positions index the list directly.
 */
public class ExpandableMenuAdapter extends BaseExpandableListAdapter {

	private FragmentActivity act;
	/**
	 * The list is held by reference, not copied. Changes made to it show once the list view
	 * redraws.
	 */
	private LinkedList<OggettoMenu> listaMenu;

	public ExpandableMenuAdapter(FragmentActivity act, LinkedList<OggettoMenu> listaMenu) {
		this.act = act;
		this.listaMenu = listaMenu;
	}

	@Override
	public int getGroupCount() {
		return listaMenu.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listaMenu.get(groupPosition).getListaSottoMenu().size();
	}

	@Override
	public OggettoMenu getGroup(int groupPosition) {
		return listaMenu.get(groupPosition);
	}

	@Override
	public OggettoSottoMenu getChild(int groupPosition, int childPosition) {
		return listaMenu.get(groupPosition).getListaSottoMenu().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so child ids repeat across groups: child 0 of every group has
		// id 0.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Because ids equal positions, they stay stable only while the list is not reordered.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		OggettoMenu menu = getGroup(groupPosition);
		if (menu.isDivider()) {
			return act.getLayoutInflater().inflate(R.layout.menu_divider_row, parent, false);
		}
		return creaRiga(R.layout.menu_group_row, menu.getNome(), menu, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		OggettoSottoMenu sottoMenu = getChild(groupPosition, childPosition);
		// Children read the raw "name" field, which may be null. Groups, by contrast, use
		// getNome(), which turns a missing name into "".
		return creaRiga(R.layout.menu_child_row, sottoMenu.get("name"), sottoMenu, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private View creaRiga(int layout, String nome, OggettoVoceMenu voce, ViewGroup parent) {
		TextView riga = (TextView) act.getLayoutInflater().inflate(layout, parent, false);
		riga.setText(nome);
		// Only the selected state changes the row. Rows are never reused, so an unselected row
		// keeps the layout's default colour without needing a reset.
		if (voce.isSelezionato()) {
			riga.setTextColor(ContextCompat.getColor(act, R.color.verde_ansa));
			riga.setTypeface(Typeface.DEFAULT_BOLD);
		}
		return riga;
	}
}
