/*
 * Lists the user's saved news. When the activity is created, the list fetches the GET_MYNEWS URL,
 * parses the body, marks each item as a favourite, and stores the list in
 * Controller.lista_my_news. onPostCall then sets a NotizieAdapter over that list. A click opens a
 * DettaglioPagerFragment with arguments marking the my-news source and the clicked row.
 */
package it.ansa.www.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.peldatra.libreria.caricamenti.Caricamento;
import com.peldatra.libreria.chiamate.ChiamataRestGet;
import com.peldatra.libreria.chiamate.OnCallListener;

import it.ansa.www.AnsaApplication;
import it.ansa.www.HomeActivity;
import it.ansa.www.R;
import it.ansa.www.adapters.NotizieAdapter;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.utils.Controller;
import it.ansa.www.utils.Parser;

import java.util.LinkedList;

public class MyNewsFragment extends ListFragment {

    public MyNewsFragment(){

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fetch is started before the selector and the tracking event are set; the list gets
        // its adapter only in onPostCall.
        getMyNews();
        getListView().setSelector(R.drawable.menu_text_selector_new);
        Tracker t = ((AnsaApplication) getActivity().getApplication()).getDefaultTracker();

        t.send(new HitBuilders.EventBuilder()
                .setCategory("ACCESSO AREA")
                .setAction("MYNEWS")
                .build());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {


        DettaglioPagerFragment dettaglioPagerFragment = new DettaglioPagerFragment();

        Bundle bundle = new Bundle();
        // The value 777 as both category and subcategory, together with MYNEWS true and HOME and
        // RICERCA false, marks this list as the source; CURRENT_ITEM is the clicked row index.
        bundle.putInt("NUMERO_CATEGORIA", 777);//Passiamo uno speciale numero categoria
        bundle.putInt("NUMERO_SOTTOCATEGORIA", 777);//Passiamo uno speciale numero sottocategoria
        bundle.putInt("CURRENT_ITEM", position);//Specifichiamo l'item cliccato
        bundle.putBoolean("HOME", false);//Non è la home
        bundle.putBoolean("RICERCA", false);//Non è la ricerca
        bundle.putBoolean("MYNEWS", true);//È la sotto categoria my news
        dettaglioPagerFragment.setArguments(bundle);

        // Hides the ticker, when it is enabled and visible, before the detail replaces the
        // content.
        if(Controller.getInstance().tickerAttivo) {
            if (((HomeActivity) getActivity()).ticker.getVisibility() == View.VISIBLE) {
                ((HomeActivity) getActivity()).ticker.setVisibility(View.GONE);
            }
        }

        // Added to the back stack so Back returns to this list; the custom animations slide the
        // views on entry and reverse direction on pop.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out)
                .addToBackStack(null)
                .replace(R.id.content_frame, dettaglioPagerFragment, "DETTAGLIO_FRAGMENT")
                .commit();
    }

    private void getMyNews(){

        // Restarts the app when the menu list is null or empty, but the request below is still
        // built and run afterwards.
        if (Controller.getInstance().lista_menu == null || Controller.getInstance().lista_menu.isEmpty()) {
            ((HomeActivity) getActivity()).restartApp();
        }
        ChiamataRestGet chiamataRestGet = new ChiamataRestGet(getActivity(), Controller.getInstance().mappa_urls.get("GET_MYNEWS"));

        chiamataRestGet.setOnCallListener(new OnCallListener() {
            @Override
            public void onPreCall(Caricamento caricamento) {
                // The library's loading indicator is dismissed at once, so no loading view is
                // shown for this call.
                caricamento.dismiss();
            }

            @Override
            public void onPostCall() {

                // Built from the Controller list that onCallDone has just filled.
                NotizieAdapter adapter = new NotizieAdapter(Controller.getInstance().lista_my_news, getActivity());
                setListAdapter(adapter);

            }

            @Override
            public boolean onCallDone(String result) {

                LinkedList<OggettoNotizia> lista_my_news = Parser.getInstance().parsaNews(result);

                // Every parsed item comes from the user's saved list, so each one is flagged as a
                // favourite before it is stored.
                for(int i=0;i<lista_my_news.size(); i++){
                    lista_my_news.get(i).setPreferito(true);
                }

                Controller.getInstance().lista_my_news = lista_my_news;

                return false;
            }

            @Override
            public void onError() {

            }
        });

        chiamataRestGet.execute();
    }
}
