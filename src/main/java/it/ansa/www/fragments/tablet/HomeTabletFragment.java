/*
 * Shows a tablet home page made of nine slots, eight filled with news tiles taken from the shared
 * Controller lists and the ninth with a plain red LinearLayout. onCreateView caches the slot
 * containers and onActivityCreated fills them through creaView. getNews fetches the "HOME" URL
 * asynchronously and stores the parsed list in Controller.lista_notizie_home. It then rebuilds the
 * slots through creaView and tells the host HomeActivityTablet to stop its refresh. Slots 1 to 3
 * read lista_home_scroll and slots 4 to 8 read lista_notizie_home, so both lists must be filled
 * before any build.
 */
package it.ansa.www.fragments.tablet;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import androidx.fragment.app.Fragment;

import com.peldatra.libreria.caricamenti.Caricamento;
import com.peldatra.libreria.chiamate.ChiamataRestGet;
import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.AlertUtility.OnAlertButtonClick;

import it.ansa.www.HomeActivityTablet;
import it.ansa.www.R;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.utils.Controller;
import it.ansa.www.utils.Parser;

import java.util.LinkedList;

public class HomeTabletFragment extends Fragment
{
	/**
	 * Slot containers looked up in onCreateView; they stay null until then, and creaView
	 * dereferences every one of them.
	 */
	private LinearLayout contNotiziaGrande, contNotiziaVideo, contNotizia3, contNotizia4, contNotizia5, contNotizia6, contNotizia7, contNotizia8, contNotizia9;


	/**
	 * Only inflates and caches the slots; filling waits for onActivityCreated, because the tiles
	 * are built with getActivity().
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.home_tablet_fragment, null);

		contNotiziaGrande = (LinearLayout) v.findViewById(R.id.contenitore_home_tablet_foto_grande);
		contNotiziaVideo = (LinearLayout) v.findViewById(R.id.contenitore_home_tablet_video);
		contNotizia3 = (LinearLayout) v.findViewById(R.id.contenitore_homt_tablet_notizia3);
		contNotizia4 = (LinearLayout) v.findViewById(R.id.contenitore_homt_tablet_notizia4);
		contNotizia5 = (LinearLayout) v.findViewById(R.id.contenitore_homt_tablet_notizia5);
		contNotizia6 = (LinearLayout) v.findViewById(R.id.contenitore_homt_tablet_notizia6);
		contNotizia7 = (LinearLayout) v.findViewById(R.id.contenitore_homt_tablet_notizia7);
		contNotizia8 = (LinearLayout) v.findViewById(R.id.contenitore_homt_tablet_notizia8);
		contNotizia9 = (LinearLayout) v.findViewById(R.id.contenitore_homt_tablet_notizia9);

		return v;
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so every slot field is already set.
		creaView();

	}



	/**
	 * Needs at least three items in lista_home_scroll and five in lista_notizie_home; fewer makes
	 * a get(index) throw. The tiles are read from the lists at call time, so calling this again
	 * after the lists change shows the new items.
	 */
	private void creaView()
	{
		// Each slot holds one tile: what an earlier call put there goes first.
		for (LinearLayout slot : new LinearLayout[] { contNotiziaGrande, contNotiziaVideo, contNotizia3, contNotizia4, contNotizia5,
				contNotizia6, contNotizia7, contNotizia8, contNotizia9 })
			slot.removeAllViews();

		// The large slot takes lista_home_scroll item 0. Its click handler reads the list again
		// when tapped, so it opens whatever item 0 is at that moment.
		contNotiziaGrande.addView(Controller.getInstance().lista_home_scroll.get(0).getTabletView(getActivity(), true));
		contNotiziaGrande.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				Controller.getInstance().lista_home_scroll.get(0).showDettaglioTablet(getActivity(), 0, 0);
			}
		});



		contNotiziaVideo.addView(Controller.getInstance().lista_home_scroll.get(1).getTabletView(getActivity(), true));
		contNotiziaVideo.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				Controller.getInstance().lista_home_scroll.get(1).showDettaglioTablet(getActivity(), 0, 0);
			}
		});

		contNotizia3.addView(Controller.getInstance().lista_home_scroll.get(2).getTabletView(getActivity(), true));
		contNotizia3.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				Controller.getInstance().lista_home_scroll.get(2).showDettaglioTablet(getActivity(), 0, 0);
			}
		});


		// Slots 4 to 8 map to lista_notizie_home indexes 0 to 4, so slot n shows item n - 4.
		// getNews replaces this list, which is why only these five tiles change content after a
		// refresh.
		contNotizia4.addView(Controller.getInstance().lista_notizie_home.get(0).getTabletView(getActivity(), true));
		contNotizia4.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				Controller.getInstance().lista_notizie_home.get(0).showDettaglioTablet(getActivity(), 0, 0);
			}
		});


		contNotizia5.addView(Controller.getInstance().lista_notizie_home.get(1).getTabletView(getActivity(), true));
		contNotizia5.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				Controller.getInstance().lista_notizie_home.get(1).showDettaglioTablet(getActivity(), 0, 0);
			}
		});


		contNotizia6.addView(Controller.getInstance().lista_notizie_home.get(2).getTabletView(getActivity(), true));
		contNotizia6.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				Controller.getInstance().lista_notizie_home.get(2).showDettaglioTablet(getActivity(), 0, 0);
			}
		});


		contNotizia7.addView(Controller.getInstance().lista_notizie_home.get(3).getTabletView(getActivity(), true));
		contNotizia7.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				Controller.getInstance().lista_notizie_home.get(3).showDettaglioTablet(getActivity(), 0, 0);
			}
		});


		contNotizia8.addView(Controller.getInstance().lista_notizie_home.get(4).getTabletView(getActivity(), true));
		contNotizia8.setOnClickListener(new OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				Controller.getInstance().lista_notizie_home.get(4).showDettaglioTablet(getActivity(), 0, 0);
			}
		});


		// The ninth slot gets an empty red layout that fills it, with no click listener.
		LinearLayout lin = new LinearLayout(getActivity());
		lin.setBackgroundColor(Color.RED);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lin.setLayoutParams(params);

		contNotizia9.addView(lin);
	}




















	/**
	 * Callbacks used below: onPreCall drops the loading indicator, onCallDone stores the parsed
	 * list, and onPostCall redraws and ends the host's refresh. onError offers a retry.
	 */
	public void getNews()
	{
		ChiamataRestGet chiamata = new ChiamataRestGet(getActivity(), Controller.getInstance().mappa_urls.get("HOME"));
		chiamata.setOnCallListener(new OnCallListener()
		{			
			@Override
			public void onPreCall(Caricamento caricamento)
			{
				// The Caricamento handed in is dismissed at once, so this call shows no loading
				// indicator of its own.
				caricamento.dismiss();				
			}

			@Override
			public void onPostCall()
			{
				// creaView empties each slot and fills it again. This and the next line require the
				// host to be a HomeActivityTablet.
				creaView();
				((HomeActivityTablet)getActivity()).stopRefresh();
			}

			@Override
			public boolean onCallDone(String xml)
			{
				// The parsed list replaces the shared one whole rather than merging with it.
				LinkedList<OggettoNotizia> lista_news = Parser.getInstance().parsaHome(xml, getActivity());
				Controller.getInstance().lista_notizie_home = lista_news;

				return false;
			}

			@Override
			public void onError()
			{
				// Stops when the fragment is no longer attached, since the alert needs an
				// Activity.
				if (getActivity() == null) return;
				AlertUtility.getInstance().showTwoButtonAlert(getActivity(), "Errore di connessione, riprovare?", new OnAlertButtonClick()
				{
					@Override
					public void onClick()
					{

						// A retry builds and executes a brand-new call through getNews; each
						// failure can chain another alert.
						getNews();
					}
				}, 
				new OnAlertButtonClick()
				{
					@Override
					public void onClick()
					{
						((HomeActivityTablet)getActivity()).stopRefresh();
					}
				}, 
				false);
			}
		});

		// Starts the request; the callbacks above run later.
		chiamata.execute();
	}
}
