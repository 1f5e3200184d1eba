/*
 * Runs a search for the CHIAVE_RICERCA argument and shows the results in the ListFragment's list.
 * Results are parsed into the shared Controller.lista_ricerca. The adapter and the tap handler
 * both read that list, so a list position maps directly to a result. The search starts only when
 * no list adapter is set yet. An empty result shows an alert instead of a list, and a network
 * error offers a retry.
 */
package it.ansa.www.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.ListFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.peldatra.libreria.caricamenti.Caricamento;
import com.peldatra.libreria.chiamate.ChiamataRestGet;
import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.AlertUtility.OnAlertButtonClick;

import it.ansa.www.AnsaApplication;
import it.ansa.www.HomeActivity;
import it.ansa.www.R;
import it.ansa.www.adapters.NotizieAdapter;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.utils.Controller;
import it.ansa.www.utils.Parser;

import java.util.LinkedList;

public class RicercaFragment extends ListFragment{

	private ProgressBar prog;
	
	private String chiaveRicerca;
	
	private NotizieAdapter adapter;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A missing menu triggers a restart, but the rest of this method still runs.
		if(Controller.getInstance().lista_menu==null||Controller.getInstance().lista_menu.isEmpty()){
			((HomeActivity)getActivity()).restartApp();
		}
		
		chiaveRicerca = getArguments().getString("CHIAVE_RICERCA");
		View root = inflater.inflate(R.layout.ricerca_fragment, container, false);
		prog = (ProgressBar) root.findViewById(R.id.progress_ricerca);
		prog.setVisibility(View.GONE);
		
		((HomeActivity)getActivity()).setTitolo("Ricerca");
		
		// The search event is sent to analytics only when a key was passed.
		if(chiaveRicerca!=null){
			AnsaApplication application = (AnsaApplication) getActivity().getApplication();
			Tracker  mTracker = application.getDefaultTracker();
			HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder("RICERCA", chiaveRicerca);
			 mTracker.send(eb.build());
			
		}
		
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// Searches only while no adapter is set, so the request is not repeated once results are
		// showing.
		if(getListAdapter()==null){
			chiamataRicerca(chiaveRicerca);
		}
		
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The group and child passed are fixed at 0. The final true flag differs from the news
		// lists' false.
		Controller.getInstance().lista_ricerca.get(position).showDettaglio(getActivity(), 0, 0, position,false, true);
	}
	
	
	private void chiamataRicerca(String key){
		// Without a "SEARCH" URL the app is restarted instead of searching.
		if(Controller.getInstance().mappa_urls.containsKey("SEARCH")){
			String url = Controller.getInstance().mappa_urls.get("SEARCH");
			// The key replaces SEARCHVALUE URL-encoded, so a query of several words stays one address.
			url = url.replace("SEARCHVALUE", Uri.encode(key));
			
			ChiamataRestGet ric = new ChiamataRestGet(getActivity(), url);
			ric.setOnCallListener(new OnCallListener() {
				
				@Override
				public boolean onCallDone(String response) {
					LinkedList<OggettoNotizia> listaRicerca = Parser.getInstance().parsaNews(response);
					// Stored on the shared Controller so that onListItemClick can read the same
					// list the adapter shows.
					Controller.getInstance().lista_ricerca = listaRicerca;
					return false;
				}
				
				@Override
				public void onPostCall() {
					prog.setVisibility(View.GONE);

					// The progress bar is hidden first, so it also goes away when the fragment is
					// detached or hidden. In that case results stay stored but are not shown.
					if(getActivity()==null||!isVisible()){
						return;
					}
					
					if(Controller.getInstance().lista_ricerca.size()==0){
						AlertUtility.getInstance().showAlert(getActivity(), "Nessuna notizia trovata secondo i criteri di ricerca", null);
						return;
					}

					adapter = new NotizieAdapter(Controller.getInstance().lista_ricerca, getActivity());
					setListAdapter(adapter);

				}
				
				@Override
				public void onPreCall(Caricamento caricamento) {
					// Swaps the library's loading dialog for the inline progress bar.
					caricamento.dismiss();
					prog.setVisibility(View.VISIBLE);
					
				}
				
				@Override
				public void onError() {
					prog.setVisibility(View.GONE);
					if (getActivity() == null) return;
					
					AlertUtility.getInstance().showTwoButtonAlert(getActivity(), "Errore di connessione, riprovare?", new OnAlertButtonClick() {
						
						@Override
						public void onClick() {
							// Retrying reuses the stored key and shows the bar again.
							chiamataRicerca(chiaveRicerca);
							prog.setVisibility(View.VISIBLE);
						}
					}, new OnAlertButtonClick() {
						
						@Override
						public void onClick() {
							
						}
					}, false);
					
				}
			});
			
			ric.execute();
			
		}else{
			((HomeActivity)getActivity()).restartApp();
		}
		
		
	}

	
	
}
