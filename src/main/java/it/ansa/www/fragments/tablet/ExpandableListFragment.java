package it.ansa.www.fragments.tablet;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * A Fragment hosting the ExpandableListView (android.R.id.list) of the layout its subclass inflates,
 * as ListFragment hosts a ListView. The list is looked up in the current view, so it is usable from
 * onActivityCreated on.
 */
public class ExpandableListFragment extends Fragment {

	public void setListAdapter(ExpandableListAdapter adapter) {
		getExpandableListView().setAdapter(adapter);
	}

	public ExpandableListView getExpandableListView() {
		return (ExpandableListView) getView().findViewById(android.R.id.list);
	}

	public ListView getListView() {
		return getExpandableListView();
	}
}
