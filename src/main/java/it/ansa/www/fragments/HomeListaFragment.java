/*
 * Shows the home news list inside a pull-to-refresh layout, built from lists kept in the shared
 * Controller singleton. onResume and each successful refresh call creaLista. creaLista joins the
 * scroll items and the news into lista_home_unita, attaches one header card and two paging footers
 * once per view, and sets a NotizieAdapter over the news. A refresh fetches the HOME URL, parses
 * the body into lista_notizie_home, and then rebuilds the list. An item click opens a news detail;
 * when the news interstitial is enabled, a click counter kept in the Controller decides when an
 * Ogury interstitial is shown first.
 */
package it.ansa.www.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.peldatra.libreria.caricamenti.Caricamento;
import com.peldatra.libreria.chiamate.ChiamataRestGet;
import com.peldatra.libreria.chiamate.OnCallListener;
import com.viewpagerindicator.CirclePageIndicator;

import it.ansa.www.AnsaApplication;
import it.ansa.www.HomeActivity;
import it.ansa.www.R;
import it.ansa.www.adapters.FlipperPagerAdapter;
import it.ansa.www.adapters.NotizieAdapter;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.utils.Controller;
import it.ansa.www.utils.OguryAdHelper;
import it.ansa.www.utils.Parser;

import java.util.LinkedList;

public class HomeListaFragment extends Fragment {

    private static final String TAG = "HomeListaFragment";

    /**
     * Image options for the header poster: results are cached in memory and on disk, and one
     * placeholder drawable is shown while loading, for an empty URI and on failure.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.no_poster_smartphone)
            .showImageOnFail(R.drawable.no_poster_smartphone)
            .showStubImage(R.drawable.no_poster_smartphone)
            .cacheOnDisc(true)
            .build();

    /**
     * The header and the footers are each built at most once per view; a non-null field means that
     * view is already attached, and onDestroyView clears these fields so a recreated ListView gets
     * fresh ones.
     */
    private View header;
    private View footerFoto;
    private View footerVideo;
    private ListView listView;
    /**
     * Kept across onResume calls so the same adapter is set again; the refresh path nulls it to
     * force a new one.
     */
    private NotizieAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The SwipeRefreshLayout is the root view, and listView is found inside it once and kept
        // for the later callbacks.
        swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(
                R.layout.fragment_swipe_refresh, container, false);
        listView = (ListView) swipeRefreshLayout.findViewById(R.id.listview);
        return swipeRefreshLayout;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {


                    @Override
                    public void onRefresh() {
                        // Turns the spinner on only when onRefresh runs while it is not already
                        // showing.
                        if(!swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(true);
                        }

                        // The request URL is looked up under the "HOME" key of the Controller's
                        // URL map.
                        ChiamataRestGet chiamataRestGet = new ChiamataRestGet(getActivity(), Controller.getInstance().mappa_urls.get("HOME"));

                        chiamataRestGet.setOnCallListener(new OnCallListener() {
                            @Override
                            public void onPreCall(Caricamento caricamento) {
                                // The call's own loading indicator is dismissed at once, so only
                                // the swipe spinner shows progress.
                                caricamento.dismiss();
                            }

                            @Override
                            public void onPostCall() {
                                // The list is rebuilt only while the fragment is visible;
                                // otherwise the next onResume calls creaLista with the new data
                                // anyway.
                                if(isVisible()&&HomeListaFragment.this!=null) {

                                    swipeRefreshLayout.setRefreshing(false);

                                    if(listView.getAdapter()!=null){
                                        listView.setAdapter(null);
                                    }
                                    // A new adapter, so the rows show the reloaded list.
                                    adapter = null;
                                    creaLista();
                                }
                            }

                            @Override
                            public boolean onCallDone(String result) {

                                // Only parses and stores the news in the Controller; the list
                                // itself is rebuilt later in onPostCall.
                                LinkedList<OggettoNotizia> lista = Parser.getInstance().parsaHome(result, getActivity());
                                Controller.getInstance().lista_notizie_home = lista;

                                return false;
                            }

                            @Override
                            public void onError() {
                                // On error only the spinner stops, and the list already shown
                                // stays as it was.
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });

                        chiamataRestGet.execute();

                    }

                });

        listView.setVerticalScrollBarEnabled(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //Se non è attivo il dettaglio interstitial consentiamo di procedere
                boolean isIntersitialNewsActive = Controller.getInstance().interstitialOguryNewsEnabled;
                Log.d(TAG, "Item clicked");
                Log.d(TAG, "interstitialOguryNewsEnabled: " + isIntersitialNewsActive);
                // The position counts the header row too, and lista_home_unita puts the scroll
                // items ahead of the news, so position 0 is the header's scroll item.
                OggettoNotizia notizia = Controller.getInstance().lista_home_unita.get(position);
                if (!isIntersitialNewsActive) {
                    notizia.showDettaglio(getActivity(), 0, 0, position, true, false);
                } else {
                    //Se è attivo verifichiamo quanti dettagli sono stati aperti
                    int freqOguryNewsDetail = Controller.getInstance().OguryNewsFreq;
                    Log.d(TAG, "oguryFreq: " + freqOguryNewsDetail);
                    Log.d(TAG, "clickFreq: " + Controller.getInstance().clickFreq);

                    // Example: with OguryNewsFreq 3 and clickFreq 0, clicks one to three open the
                    // detail directly; the fourth click pushes clickFreq to 4, which is above 3,
                    // so the interstitial is shown and the counter goes back to 0.
                    Controller.getInstance().clickFreq = Controller.getInstance().clickFreq + 1;
                    if (Controller.getInstance().clickFreq > freqOguryNewsDetail) {
                        //reset click frequency
                        Controller.getInstance().clickFreq = 0;
                        //mostra l'interstitial prima di andare al dettaglio
                        showOguryInterstitial(position);
                    } else {
                        notizia.showDettaglio(getActivity(), 0, 0, position, true, false);
                    }

                }
            }
        });



        // Sends a HOME area access event to Analytics each time onActivityCreated runs for this
        // fragment.
        Tracker t = ((AnsaApplication) getActivity().getApplication()).getDefaultTracker();

        t.send(new HitBuilders.EventBuilder()
                .setCategory("ACCESSO AREA")
                .setAction("HOME")
                .build());

    }


    @Override
    public void onResume() {
        super.onResume();

        // The ticker is shown only when the Controller enables it and the host HomeActivity has
        // one; MyNewsFragment hides it when it opens a detail.
        if(Controller.getInstance().tickerAttivo) {
            if(((HomeActivity)getActivity()).ticker!=null) {
                ((HomeActivity) getActivity()).ticker.setVisibility(View.VISIBLE);
            }
        }

        // The list is rebuilt on every resume, so data changed elsewhere shows when the user
        // returns here.
        creaLista();
    }


    /**
     * Builds the header card from the first scroll item: title and subtitle parsed as HTML, a play
     * overlay when the item has a video, and the poster loaded with a fade-in.
     */
    private View creaHeaderView() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.elemento_flipper_layout, null);

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        int width = display.getWidth();  // deprecated

        // The height is 9/16 of the screen width, and the division truncates first: a width of
        // 1080 gives 1080 / 16 = 67, then 67 * 9 = 603.
        int height = (width / 16) * 9;

        // AbsListView.LayoutParams is used because this view becomes a ListView header.
        v.setLayoutParams(new AbsListView.LayoutParams(width, height));

        ((TextView)v.findViewById(R.id.text_flipper_titolo)).setText(Html.fromHtml(Controller.getInstance().lista_home_scroll.get(0).get("title")));
        ((TextView)v.findViewById(R.id.text_flipper_sottotitolo)).setText(Html.fromHtml(Controller.getInstance().lista_home_scroll.get(0).get("subtitle")));

        //Applica l'immagine
        final ImageView overlayPlay = (ImageView)v.findViewById(R.id.image_overlay_video);
        final ImageView imgFLipper = (ImageView)v.findViewById(R.id.image_flipper);


        // The overlay shows only when "video" is present and not an empty string, in any letter
        // case.
        if(Controller.getInstance().lista_home_scroll.get(0).get("video")!=null&&
                !Controller.getInstance().lista_home_scroll.get(0).get("video").equalsIgnoreCase("")){
            overlayPlay.setVisibility(View.VISIBLE);
        }
        else {
            overlayPlay.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(
                Controller.getInstance().lista_home_scroll.get(0).get("poster"),
                imgFLipper,
                options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        // The load can finish after the fragment has left its activity; in that
                        // case getActivity returns null and the fade is skipped.
                        if(getActivity()!=null) {
                            Animation a = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                            view.setAnimation(a);
                            a.start();
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }
        );

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter and drops the header and footers, so the next creaLista builds and
        // attaches new ones to the new ListView.
        listView.setAdapter(null);
        header = null;
        footerFoto = footerVideo = null;

    }

    /**
     * This builds lista_home_unita with scroll items first, then news. If the result is empty, the
     * app restarts instead; a null source already throws in addAll, before that check.
     */
    private void creaLista(){

        LinkedList<OggettoNotizia> lista = new LinkedList<>();

        //Aggiungiamo alla lista lo scrolling come prima notizia
        lista.addAll(Controller.getInstance().lista_home_scroll);

        //Aggiungiamo tutte le rimanenti notizie
        lista.addAll(Controller.getInstance().lista_notizie_home);

        //Aggiorniamo la lista contenuta nel controller
        Controller.getInstance().lista_home_unita = lista;

        // lista_home_unita has already been replaced before this check, even when the branch ends
        // in a restart.
        if(Controller.getInstance().lista_home_scroll == null || Controller.getInstance().lista_notizie_home == null || lista.size() <= 0){
            ((HomeActivity)getActivity()).restartApp();
        } else {

            //Imposta il selettore per la listview
            listView.setSelector(R.drawable.menu_text_selector_new);

            //footerVideo
            if(footerVideo == null) {
                // The video footer is added before the photo footer, so the video pager sits above
                // the photo pager below the news.
                footerVideo = creaFooter(true);
                //Aggiungi il footer alla lista
                listView.addFooterView(footerVideo);
            }

            //Header view
            if(header == null){
                header = creaHeaderView();
                //Aggiunge l'header alla lista
                listView.addHeaderView(header);
            }

            //Footer Foto
            if(footerFoto == null) {
                footerFoto = creaFooter(false);
                //Aggiungi il footer alla lista
                listView.addFooterView(footerFoto);
            }

            //Adapter
            if(adapter == null){
                // The adapter gets only lista_notizie_home; the scroll item appears through the
                // header instead.
                adapter = new NotizieAdapter(Controller.getInstance().lista_notizie_home, getActivity());
            }

            //Settiamo l'adapter alla listview
            listView.setAdapter(adapter);

        }


    }


    /**
     * Builds a titled horizontal pager with a circle indicator: true gives the "Video" title and
     * the video list, and false gives "Foto" and the photo list.
     */
    private View creaFooter(boolean presenzaVideo){

        View footer = getActivity().getLayoutInflater().inflate(R.layout.home_pager_layout, null);

        ViewPager pager = (ViewPager) footer.findViewById(R.id.pager_home);

        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the parent list to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Asking the parent not to intercept lets horizontal swipes reach the pager inside
                // the vertical list; returning false leaves the event to the pager's own handling.
                return false;
            }
        });

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        int width = display.getWidth();  // deprecated

        // Same 16:9 height rule as the header: width / 16, truncated, times 9.
        int height = (width / 16) * 9;

        pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));


        CirclePageIndicator indicator = (CirclePageIndicator) footer.findViewById(R.id.indicator);

        TextView text = (TextView)footer.findViewById(R.id.text_titolo_pager);

        if (presenzaVideo) {
            text.setText("Video");
            pager.setAdapter(new FlipperPagerAdapter (getActivity(), Controller.getInstance().lista_home_video));
        } else {
            text.setText("Foto");
            pager.setAdapter(new FlipperPagerAdapter (getActivity(), Controller.getInstance().lista_home_foto));
        }

        indicator.setFillColor(getResources().getColor(R.color.verde_ansa));
        indicator.setStrokeColor(getResources().getColor(R.color.verde_ansa));
        indicator.setStrokeWidth(0.7f);
        // The indicator is bound after the pager already has its adapter.
        indicator.setViewPager(pager);

        return footer;

    }

    private void showOguryInterstitial(int clickedPos){
        Log.d(TAG, "OGURY: showOguryInterstitial");
        // The item and position are captured as finals for the ad listener; the detail opens both
        // when the ad fails and after it is closed, so the click ends in the detail whether or not
        // the ad shows.
        final OggettoNotizia notizia = Controller.getInstance().lista_home_unita.get(clickedPos);
        final int pos = clickedPos;
        OguryAdHelper.showOguryInterstitial(getContext(),
                "/144246328/Ansa_App_Android_Ogury_Yield",
                new OguryAdHelper.OguryAdListener(){
                    @Override
                    public void onFail(){
                        super.onFail();
                        notizia.showDettaglio(getActivity(), 0, 0, pos, true, false);
                    }

                    @Override
                    public void onClose() {
                        super.onClose();
                        notizia.showDettaglio(getActivity(), 0, 0, pos, true, false);
                    }
                });
    }
}
