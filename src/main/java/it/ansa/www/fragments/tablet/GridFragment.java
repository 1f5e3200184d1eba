/*
 * Builds a three-column GridView in code and, once the activity exists, resolves the menu entry
 * from its two arguments. If that entry already holds news, they are shown at once. Otherwise the
 * feed is fetched, parsed with Parser.parsaNews, stored back on the entry with settaListaNotizie
 * and then shown, so later instances for the same entry skip the network. Tapping a cell opens the
 * tablet detail for that news with the same two positions.
 */
package it.ansa.www.fragments.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.peldatra.libreria.caricamenti.Caricamento;
import com.peldatra.libreria.chiamate.ChiamataRestGet;
import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.AlertUtility.OnAlertButtonClick;

import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.oggetti.tablet.OggettoMenu;
import it.ansa.www.oggetti.tablet.OggettoVoceMenu;
import it.ansa.www.utils.Controller;
import it.ansa.www.utils.Parser;

import java.util.LinkedList;

/**
 * Tablet grid of the news of one entry of Controller.lista_menu: GROUP_POSITION, and CHILD_POSITION
 * 777 for the group itself or else that submenu. The feed is fetched once and kept on the entry.
 */
public class GridFragment extends Fragment
{
	private GridView grid;
	private OggettoVoceMenu voce;
	/**
	 * Kept as fields so the click handler can pass them on to showDettaglioTablet.
	 */
	private int groupPosition, childPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		grid = new GridView(getActivity());
		grid.setNumColumns(3);
		return grid;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// getInt returns 0 for a missing key, so absent arguments select group 0 and its first
		// submenu.
		groupPosition = getArguments().getInt("GROUP_POSITION");
		childPosition = getArguments().getInt("CHILD_POSITION");
		OggettoMenu menu = Controller.getInstance().lista_menu.get(groupPosition);
		// 777 marks the group itself. For example, GROUP_POSITION 2 with CHILD_POSITION 777 shows
		// lista_menu[2], while CHILD_POSITION 1 shows its second submenu.
		voce = (childPosition == 777) ? menu : menu.getListaSottoMenu().get(childPosition);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				((OggettoNotizia) parent.getItemAtPosition(position)).showDettaglioTablet(getActivity(), groupPosition, childPosition);
			}
		});

		// An empty stored list counts as not loaded, so an entry whose feed has no items is
		// fetched again every time.
		if (voce.getListaNotizie().size() > 0)
			mostraNotizie(voce.getListaNotizie());
		else
			getNews();
	}

	private void mostraNotizie(final LinkedList<OggettoNotizia> lista)
	{
		grid.setAdapter(new BaseAdapter()
		{
			public int getCount() { return lista.size(); }
			public Object getItem(int position) { return lista.get(position); }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Each cell is a new view from getTabletView; convertView is never reused.
				return lista.get(position).getTabletView(getActivity(), false);
			}
		});
	}

	private void getNews()
	{
		// The feed address carries placeholders: NUMBER_VAL becomes 25 and DEVICE_VAL becomes 5,
		// so "n=NUMBER_VAL&d=DEVICE_VAL" turns into "n=25&d=5".
		String url = voce.get("feed").replace("NUMBER_VAL", "25").replace("DEVICE_VAL", "5");
		ChiamataRestGet chiamata = new ChiamataRestGet(getActivity(), url);
		chiamata.setOnCallListener(new OnCallListener()
		{
			// Set in onCallDone and read in onPostCall, it carries the parsed list between the two
			// callbacks.
			private LinkedList<OggettoNotizia> lista;

			@Override
			public void onPreCall(Caricamento caricamento)
			{
			}

			@Override
			public boolean onCallDone(String response)
			{
				// An unreadable feed yields an empty list instead of an exception, and that empty
				// list is still stored and shown.
				lista = Parser.getInstance().parsaNews(response);
				return false;
			}

			@Override
			public void onPostCall()
			{
				voce.settaListaNotizie(lista);
				mostraNotizie(lista);
			}

			@Override
			public void onError()
			{
				// The fragment may be detached by the time the call fails; with no Activity there
				// is nowhere to show the alert.
				if (getActivity() == null) return;
				AlertUtility.getInstance().showTwoButtonAlert(getActivity(), "Errore di connessione, riprovare?", new OnAlertButtonClick()
				{
					@Override
					public void onClick()
					{
						// Retrying repeats the same fetch for the same entry.
						getNews();
					}
				}, null, false);
			}
		});
		chiamata.execute();
	}
}
