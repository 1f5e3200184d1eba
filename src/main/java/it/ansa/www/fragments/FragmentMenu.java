/*
 * Builds the side menu as an expandable list over the menu list that the Controller singleton
 * holds, and turns taps into screen changes in HomeActivity. The selection state lives in the menu
 * objects themselves. Before a new choice, every entry and sub-entry is deselected; then the
 * chosen one is selected and the adapter refreshed so the highlight moves. Tapping an entry
 * without children opens a screen chosen by the entry's name, while entries with children fall
 * through to the list's normal expand. At startup a synthetic click on the first row runs the same
 * group handling.
 */
package it.ansa.www.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ogury.cm.OguryChoiceManager;
import com.ogury.cm.OguryConsentListener;
import com.ogury.core.OguryError;

import it.ansa.www.HomeActivity;
import it.ansa.www.R;
import it.ansa.www.fragments.tablet.ExpandableListFragment;
import it.ansa.www.fragments.tablet.ExpandableMenuAdapter;
import it.ansa.www.oggetti.tablet.OggettoMenu;
import it.ansa.www.utils.Controller;

import java.util.HashMap;

public class FragmentMenu extends ExpandableListFragment {
	private ExpandableMenuAdapter adapter;
	private HashMap<String, Integer> mappaMenu = new HashMap<String, Integer>();
	private int MAIN_MENU = 666;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.exp_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mappaMenu.put("MENU_SELEZIONATO", 3);
		mappaMenu.put("SOTTOMENU_SELEZIONATO", MAIN_MENU);

		// The adapter is given the Controller's list itself, so selection and expanded flags set
		// on those objects show up after each notify call.
		adapter = new ExpandableMenuAdapter(getActivity(), Controller.getInstance().lista_menu);
		setListAdapter(adapter);
        getListView().setVerticalScrollBarEnabled(false);

		// Null indicators remove the default expand arrows for both groups and children.
		getExpandableListView().setGroupIndicator(null);
		getExpandableListView().setChildIndicator(null);
        
		getExpandableListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
		
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// This reset assumes every menu entry has a non-null sub-menu list, not only the
				// clicked one.
				for(int i=0; i<Controller.getInstance().lista_menu.size(); i++) {
					OggettoMenu voceMenu = Controller.getInstance().lista_menu.get(i);
					for (int j=0; j<voceMenu.getListaSottoMenu().size(); j++) {
						voceMenu.getListaSottoMenu().get(j).deseleziona();
					}
					voceMenu.deseleziona();
				}

				// groupPosition and childPosition index straight into lista_menu and its
				// sub-lists, and they are passed on unchanged in the bundle for
				// RegioniListFragment.
				Controller.getInstance().lista_menu.get(groupPosition).getListaSottoMenu().get(childPosition).seleziona();
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
				Bundle bundle = new Bundle();
				bundle.putInt("GROUP_POSITION", groupPosition);
				bundle.putInt("CHILD_POSITION", childPosition);
				((HomeActivity)getActivity()).switchContent(new RegioniListFragment(), Controller.getInstance().lista_menu.get(groupPosition).getNome(), bundle, false);
				((HomeActivity)getActivity()).setTitolo(Controller.getInstance().lista_menu.get(groupPosition).getNome());
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						((HomeActivity)getActivity()).supportInvalidateOptionsMenu();
					}
				});
				// Returning false leaves the click unconsumed, so the list's default child
				// handling also runs.
				return false;
			
			}
		});
		
		getExpandableListView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@SuppressWarnings("deprecation")
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				OggettoMenu menu = Controller.getInstance().lista_menu.get(groupPosition);
				// A divider changes nothing, and false lets the list treat it like any other
				// group.
				if (menu.isDivider()) {
					return false;
				}
				
				// Only leaf entries open a screen here. For entries with sub-menus the method
				// returns false, which leads to the default expand and then the expand listener
				// below.
				if ( menu.getListaSottoMenu()==null || menu.getListaSottoMenu().size() == 0 ) {
					for(int i=0; i<Controller.getInstance().lista_menu.size(); i++) {
						OggettoMenu voceMenu = Controller.getInstance().lista_menu.get(i);
						for (int j=0; j<voceMenu.getListaSottoMenu().size(); j++) {
							voceMenu.getListaSottoMenu().get(j).deseleziona();
						}
						voceMenu.deseleziona();
					}
					
					// Entries are matched by display name, ignoring case, so renaming an entry in
					// the menu data changes which branch it reaches.
					if (menu.getNome().equalsIgnoreCase("home")) {
						((HomeActivity)getActivity()).switchContent(new HomeListaFragment(), "HOME_FRAGMENT", null, false);
						((HomeActivity)getActivity()).setTitolo("");
						menu.seleziona();
					} 
					else if (menu.getNome().equalsIgnoreCase("Abbonamento")) {
						((HomeActivity)getActivity()).switchContent(new AbbonamentoFragment(), "", null, false);
						((HomeActivity)getActivity()).setTitolo("Info");
						menu.seleziona();
					} 
					else if (menu.getNome().equalsIgnoreCase("MyNews")) {
						// Without a subscription, neither MyNews nor Notifiche is opened or
						// selected; only a dialog is shown.
						if(Controller.getInstance().abbonato) {
							((HomeActivity)getActivity()).switchContent(new MyNewsFragment(), "", null, false);
							((HomeActivity)getActivity()).setTitolo("Servizi");
							menu.seleziona();
						}
						else {
							AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
							ad.setPositiveButton("Ok", null);
							ad.setTitle("Attenzione");
							ad.setMessage("Per accedere ai contenuti occorre essere abbonati. Se vuoi abbonarti, vai alla pagina \"Abbonamento\"");
							ad.create().show();
						}
					}
					else if (menu.getNome().equalsIgnoreCase("Notifiche")) {
						if(Controller.getInstance().abbonato) {
							((HomeActivity)getActivity()).switchContent(new NotificheFragment(), "", null, false);
							((HomeActivity)getActivity()).setTitolo("Servizi");
							menu.seleziona();
						}
						else {
							AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
							ad.setPositiveButton("Ok", null);
							ad.setTitle("Attenzione");
							ad.setMessage("Per ricevere le notifiche occorre essere abbonati. Se vuoi abbonarti, vai alla pagina \"Abbonamento\"");
							ad.create().show();
						}
					}
					else if (menu.getNome().equalsIgnoreCase("Credits")) {
						// The page URL is read from mappa_urls under CREDITS and passed to
						// InfoFragment along with the title. FAQ and Termini e condizioni follow
						// the same pattern with their own keys.
						Bundle bundle = new Bundle();
						bundle.putString("title", "Credits");
						bundle.putString("http://ansa.cloudapp.net/ANSA2.0/getHome.aspx", Controller.getInstance().mappa_urls.get("CREDITS"));
						((HomeActivity)getActivity()).switchContent(new InfoFragment(), "", bundle, false);
						((HomeActivity)getActivity()).setTitolo("Info");
						menu.seleziona();
					}
					else if (menu.getNome().equalsIgnoreCase("FAQ")) {
						Bundle bundle = new Bundle();
						bundle.putString("title", "FAQ");
						bundle.putString("http://ansa.cloudapp.net/ANSA2.0/getHome.aspx", Controller.getInstance().mappa_urls.get("FAQ"));
						((HomeActivity)getActivity()).switchContent(new InfoFragment(), "", bundle, false);
						((HomeActivity)getActivity()).setTitolo("Info");
						menu.seleziona();
					}
					else if (menu.getNome().equalsIgnoreCase("Termini e condizioni")) {
						Bundle bundle = new Bundle();
						bundle.putString("title", "Termini e condizioni");
						bundle.putString("http://ansa.cloudapp.net/ANSA2.0/getHome.aspx", Controller.getInstance().mappa_urls.get("TERMINI"));
						((HomeActivity)getActivity()).switchContent(new InfoFragment(), "", bundle, false);
						((HomeActivity)getActivity()).setTitolo("Info");
						menu.seleziona();
					}
					else if (menu.getNome().equalsIgnoreCase("Consensi")) {
						// Consensi opens the consent editor, and it neither switches the screen
						// nor selects the entry, so the previous highlight is cleared and nothing
						// takes its place.
						OguryChoiceManager.edit(getActivity(), new OguryConsentListener() {
							@Override
							public void onComplete(OguryChoiceManager.Answer answer) {

							}
							@Override
							public void onError(OguryError error) {}
						});
					}
					else {
						// Any other leaf entry opens its news list, with the group index as the
						// category.
						Bundle bundle = new Bundle();
						bundle.putInt("GROUP_POSITION", groupPosition);
						// 777: voce di menu senza sottomenu
						bundle.putInt("CHILD_POSITION", 777);
						if (groupPosition == 1) {
							((HomeActivity)getActivity()).switchContent(new RegioniListFragment(), "", bundle, false);
						}
						else {
							((HomeActivity)getActivity()).switchContent(new RegioniListFragment(), "", bundle, false);
						}	
						((HomeActivity)getActivity()).setTitolo(menu.getNome());
						menu.seleziona();
					}
					// This runs after any leaf entry, including those whose subscription check
					// failed.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							((HomeActivity)getActivity()).supportInvalidateOptionsMenu();
						}
					});
				}
				return false;
			}
			
		});
		
		getExpandableListView().setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
				// Collapsing stores the closed state on the entry so the adapter can draw it.
				Controller.getInstance().lista_menu.get(groupPosition).setExpanded(false);
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
			}
		});
		
		getExpandableListView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {									
			public void onGroupExpand(int groupPosition) {
				Controller.getInstance().lista_menu.get(groupPosition).setExpanded(true);

				// un solo gruppo espanso alla volta
				for (int i = 0 ; i < Controller.getInstance().lista_menu.size() ; i++) {
					// collapseGroup fires the collapse listener only for a group that was actually
					// open, and that listener clears the entry's expanded flag.
					if (i!=groupPosition) {
						getExpandableListView().collapseGroup(i);
					}
				}
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();

			}
		});
		
		// The synthetic click on flat position 0 goes through onGroupClick for the first entry, so
		// the screen for that entry is opened when the menu is first built.
		getExpandableListView().performItemClick(getExpandableListView(), 0, getId());
		
	}
}
