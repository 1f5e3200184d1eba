/*
 * Shows the news list for one menu entry. The entry is picked from Controller.lista_menu by the
 * GROUP_POSITION and CHILD_POSITION arguments. A child position of 777 selects the group entry
 * itself; any other value selects a submenu, whose name is shown as a non-selectable header row.
 * News already cached on the entry is shown directly; otherwise, and on every pull-to-refresh, the
 * feed is fetched, parsed and cached back on the entry. Index errors while resolving the entry or
 * its news restart the app.
 */
package it.ansa.www.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import it.ansa.www.oggetti.tablet.OggettoVoceMenu;
import it.ansa.www.utils.Controller;
import it.ansa.www.utils.Parser;

import java.util.LinkedList;

public class RegioniListFragment extends Fragment  {
    /**
     * Holds the list currently shown: either the entry's cached news or the latest parse result.
     */
    private LinkedList<OggettoNotizia> lista;

    private SwipeRefreshLayout swipeRefreshLayout;

    private int groupPosition;

    private int childPosition;

    private ListView listView;

    /**
     * Supplies the "feed" URL and the news cache. It is resolved in onActivityCreated before
     * getNews can run.
     */
    private OggettoVoceMenu voce;

    /**
     * The caller must attach a Bundle with GROUP_POSITION and CHILD_POSITION, because
     * onActivityCreated reads both from getArguments.
     */
    public static RegioniListFragment newInstance(int i) {

        return new RegioniListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is the SwipeRefreshLayout itself, so it is cast and returned as the
        // fragment's view.
        swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(
                R.layout.fragment_swipe_refresh, container, false);
        listView = (ListView) swipeRefreshLayout.findViewById(R.id.listview);
        return swipeRefreshLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing key reads as 0 through Bundle.getInt.
        groupPosition = getArguments().getInt("GROUP_POSITION");
        childPosition = getArguments().getInt("CHILD_POSITION");
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNews();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OggettoNotizia notizia = null;
                // 777 marks a top-level menu entry; otherwise the list has a header row
                if (childPosition == 777) {
                    notizia = Controller.getInstance().lista_menu.get(groupPosition).getListaNotizie().get(position);
                } else {
                    // With the header row at position 0, the first news row is position 1, so
                    // position - 1 gives index 0.
                    notizia = Controller.getInstance().lista_menu.get(groupPosition).getListaSottoMenu().get(childPosition).getListaNotizie().get(position - 1);
                }

                // Only the first tap changes clickFreq, raising it from 0 to 1. Later taps leave
                // it as it is.
                if (Controller.getInstance().clickFreq == 0) Controller.getInstance().clickFreq++;

                click(position, notizia);
            }
        });

        // The scroll bar is hidden and the tap selector set once, before any adapter is attached.
        listView.setVerticalScrollBarEnabled(false);

        try {
            if (childPosition == 777) {
                voce = Controller.getInstance().lista_menu.get(groupPosition);
                if (voce.get("name") != null) {
                    AnsaApplication application = (AnsaApplication) getActivity().getApplication();
                    Tracker mTracker = application.getDefaultTracker();
                    HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder("ACCESSO AREA", voce.get("name"));
                    mTracker.send(eb.build());
                }

            } else {
                voce = Controller.getInstance().lista_menu.get(groupPosition).getListaSottoMenu().get(childPosition);
                // A black bar with white text showing the submenu name. It appears only in submenu
                // lists.
                TextView tv = new TextView(getActivity());
                tv.setBackgroundColor(Color.BLACK);
                tv.setTextColor(Color.WHITE);
                tv.setPadding(10, 10, 10, 10);
                tv.setText(Controller.getInstance().lista_menu.get(groupPosition).getListaSottoMenu().get(childPosition).get("name"));
                if (voce.get("name") != null) {
                    AnsaApplication application = (AnsaApplication) getActivity().getApplication();
                    Tracker mTracker = application.getDefaultTracker();
                    HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder("ACCESSO AREA", voce.get("name"));
                    mTracker.send(eb.build());
                }

                // The header is added only while no adapter is set. That puts it before the
                // setAdapter calls below and keeps it from being added twice.
                if (listView.getAdapter() == null) {
                    listView.addHeaderView(tv, null, false);
                }


            }
        } catch (IndexOutOfBoundsException e) {
            ((HomeActivity) getActivity()).restartApp();
        }

        listView.setSelector(R.drawable.menu_text_selector_new);

        try {

            // An empty or absent cache triggers a fetch. Otherwise the cached list is reused
            // without a network call.
            if (voce.getListaNotizie() == null || voce.getListaNotizie().size() == 0) {
                getNews();
            } else {
                lista = voce.getListaNotizie();
                listView.setAdapter(new NotizieAdapter(lista, getActivity()));
            }
        } catch (Exception e) {
            ((HomeActivity) getActivity()).restartApp();
        }

    }

    /**
     * Applies the same header offset as the tap handler, so the detail view gets the news index
     * rather than the row index.
     */
    private void click(int position, OggettoNotizia notizia) {
        if (childPosition == 777) {
            notizia.showDettaglio(getActivity(), groupPosition, childPosition, position, false, false);
        } else {
            notizia.showDettaglio(getActivity(), groupPosition, childPosition, position - 1, false, false);
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();

        listView.setAdapter(null);
    }

    private void getNews() {
        // The refresh spinner is shown here and hidden in onPostCall or by the error alert's
        // second button.
        swipeRefreshLayout.setRefreshing(true);
        String url = voce.get("feed");


        url = getUrlNews(url);

        ChiamataRestGet chiamata = new ChiamataRestGet(getActivity(), url);

        chiamata.setOnCallListener(new OnCallListener() {

            @Override
            public boolean onCallDone(String response) {
                lista = Parser.getInstance().parsaNews(response);
                return false;
            }

            @Override
            public void onPostCall() {
                // Caches the parsed list on the menu entry, so a later visit reuses it instead of
                // refetching.
                voce.settaListaNotizie(lista);
                listView.setAdapter(new NotizieAdapter(lista, getActivity()));

                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onPreCall(Caricamento caricamento) {
                caricamento.dismiss();

            }

            @Override
            public void onError() {
                // A detached fragment has no activity to show the alert on, so the error is
                // dropped.
                if (getActivity() == null) return;
                AlertUtility.getInstance().showTwoButtonAlert(getActivity(), "Errore di connessione, riprovare?", new OnAlertButtonClick() {

                    @Override
                    public void onClick() {
                        // Retrying starts a complete new request, with the spinner shown again.
                        getNews();
                    }
                }, new OnAlertButtonClick() {

                    @Override
                    public void onClick() {
                        swipeRefreshLayout.setRefreshing(false);
                        // Declining replaces the list with an empty adapter and hides the spinner.
                        listView.setAdapter(new NotizieAdapter(new LinkedList<OggettoNotizia>(), getActivity()));

                    }
                }, false);
            }
        });

        chiamata.execute();

    }

    /**
     * Fills the feed template's placeholders. For example, "...?n=NUMBER_VAL&d=DEVICE_VAL" becomes
     * "...?n=25&d=5".
     */
    private String getUrlNews(String url) {

        url = url.replace("NUMBER_VAL", "25");
        url = url.replace("DEVICE_VAL", "5");

        return url;
    }

}
