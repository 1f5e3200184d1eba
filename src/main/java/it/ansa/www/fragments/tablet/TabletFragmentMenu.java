/*
 * Builds the tablet side menu as an expandable list backed by Controller.lista_menu. Clicking a
 * submenu, or a group that has no submenus, clears the selection on every group and submenu and
 * marks the clicked one. It then asks the host HomeActivityTablet to switchContent to a fragment
 * chosen from the click. Right after setup, a click on the first row is simulated.
 */
package it.ansa.www.fragments.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;

import it.ansa.www.HomeActivityTablet;
import it.ansa.www.R;
import it.ansa.www.fragments.InfoFragment;
import it.ansa.www.oggetti.tablet.OggettoMenu;
import it.ansa.www.utils.Controller;

import java.util.HashMap;

public class TabletFragmentMenu extends ExpandableListFragment 
{
	private ExpandableMenuAdapter adapter;	
	private HashMap<String, Integer> mappaMenu = new HashMap<String, Integer>();
	private int MAIN_MENU = 666;

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.exp_list, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		mappaMenu.put("MENU_SELEZIONATO", 3);
		mappaMenu.put("SOTTOMENU_SELEZIONATO", MAIN_MENU);

		// The adapter is built on the shared lista_menu, so the seleziona and deseleziona calls
		// below show up once it is notified.
		adapter = new ExpandableMenuAdapter(getActivity(), Controller.getInstance().lista_menu);
		setListAdapter(adapter);

		// Null indicators remove the default expand and collapse arrows.
		getExpandableListView().setGroupIndicator(null);
		getExpandableListView().setChildIndicator(null);

		getExpandableListView().setOnChildClickListener(new OnChildClickListener() 
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
			{								
				// Clears every group and submenu first, so only the one marked next stays
				// selected.
				for(int i=0; i<Controller.getInstance().lista_menu.size(); i++)
				{
					OggettoMenu oggetto_menu = Controller.getInstance().lista_menu.get(i);

					for(int j=0; j<oggetto_menu.getListaSottoMenu().size(); j++ )
						oggetto_menu.getListaSottoMenu().get(j).deseleziona();

					oggetto_menu.deseleziona();
				}

				Controller.getInstance().lista_menu.get(groupPosition).getListaSottoMenu().get(childPosition).seleziona();
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();

				// GridFragment receives the group and child indexes of the tapped submenu, and the
				// group's name becomes the title.
				Bundle b = new Bundle();
				b.putInt("GROUP_POSITION", groupPosition);
				b.putInt("CHILD_POSITION", childPosition);
				((HomeActivityTablet)getActivity()).switchContent(new GridFragment(), Controller.getInstance().lista_menu.get(groupPosition).getNome(), b);


				// Returning false leaves the click unconsumed, so the list keeps its default
				// handling.
				return false;
			}
		});

		getExpandableListView().setOnGroupClickListener(new OnGroupClickListener()
		{			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				OggettoMenu oggetto_menu = Controller.getInstance().lista_menu.get(groupPosition);
				
				// Groups with submenus skip this branch and only expand or collapse on click.
				if(oggetto_menu.getListaSottoMenu() == null || oggetto_menu.getListaSottoMenu().size()==0)
				{
					for(int i=0; i<Controller.getInstance().lista_menu.size(); i++)
					{
						oggetto_menu = Controller.getInstance().lista_menu.get(i);

						for(int j=0; j<oggetto_menu.getListaSottoMenu().size(); j++ )
							oggetto_menu.getListaSottoMenu().get(j).deseleziona();

						oggetto_menu.deseleziona();
					}
					
					// Reloaded because the clearing loop reused the variable for the last group.
					oggetto_menu = Controller.getInstance().lista_menu.get(groupPosition);
					
					oggetto_menu.seleziona();
					
										
					// Names are matched ignoring case: "home" opens HomeTabletFragment with an
					// empty title, and "Info" opens InfoFragment. Any other name opens
					// GridFragment with CHILD_POSITION fixed at 777 instead of a child index.
					if(oggetto_menu.getNome().equalsIgnoreCase("home"))
						((HomeActivityTablet)getActivity()).switchContent(new HomeTabletFragment(), "", null);
					else if(oggetto_menu.getNome().equalsIgnoreCase("Info"))
						((HomeActivityTablet)getActivity()).switchContent(new InfoFragment(), "Info", null);					
					else
					{
						Bundle b = new Bundle();
						b.putInt("GROUP_POSITION", groupPosition);
						b.putInt("CHILD_POSITION", 777);
						((HomeActivityTablet)getActivity()).switchContent(new GridFragment(), oggetto_menu.getNome(), b);
					}
				}

				return false;
			}
		});

		getExpandableListView().setOnGroupCollapseListener(new OnGroupCollapseListener()
		{			
			@Override
			public void onGroupCollapse(int groupPosition)
			{
				// Expanding or collapsing changes which rows exist, so the adapter is told to
				// redraw them.
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
			}
		});

		getExpandableListView().setOnGroupExpandListener(new OnGroupExpandListener()
		{			
			@Override
			public void onGroupExpand(int groupPosition)
			{
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();		
			}
		});

		
		// Clicks flat position 0, the first group, through the same listeners as a tap. If that
		// group has no submenus, its content opens at startup.
		getExpandableListView().performItemClick(getExpandableListView(), 0, getId());
	}
}
