package it.ansa.www.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.ansa.www.AnsaApplication;
import it.ansa.www.HomeActivity;
import it.ansa.www.R;
import it.ansa.www.utils.Controller;

public class InfoFragment extends Fragment {

    public InfoFragment(){

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The app restarts when the Controller's menu list is null or empty, but the view is still
        // inflated and returned after the call.
        if (Controller.getInstance().lista_menu == null || Controller.getInstance().lista_menu.isEmpty()) {
            ((HomeActivity) getActivity()).restartApp();
        }
        View v = inflater.inflate(R.layout.info_fragment, container, false);

        // The content URL and the title both come from the arguments; the title must be present,
        // since contains is called on it.
        final String urlContenuto = getArguments().getString("http://ansa.cloudapp.net/ANSA2.0/getHome.aspx");
        final String titolo = getArguments().getString("title");

        // A title containing "Termini" logs the terms event, one containing "FAQ" logs the FAQ
        // event, and any other title logs CREDITS.
        if(titolo.contains("Termini")){
            Tracker t = ((AnsaApplication) getActivity().getApplication()).getDefaultTracker();

            t.send(new HitBuilders.EventBuilder()
                    .setCategory("ACCESSO AREA")
                    .setAction("TERMINI E CONDIZIONI")
                    .build());

        }else if(titolo.contains("FAQ")){
            Tracker t = ((AnsaApplication) getActivity().getApplication()).getDefaultTracker();

            t.send(new HitBuilders.EventBuilder()
                    .setCategory("ACCESSO AREA")
                    .setAction("FAQ")
                    .build());

        }
        else{
            Tracker t = ((AnsaApplication) getActivity().getApplication()).getDefaultTracker();

            t.send(new HitBuilders.EventBuilder()
                    .setCategory("ACCESSO AREA")
                    .setAction("CREDITS")
                    .build());
        }

        ((TextView)v.findViewById(R.id.text_nome_info_fragment)).setText(titolo);

        WebView webView = (WebView) v.findViewById(R.id.webview_info);
        final ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.progressBar_info);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // This link is never loaded: returning true consumes it after the dialog is shown,
                // and every other URL goes to the default WebViewClient handling.
                if(url.equalsIgnoreCase("form://gotoform")){
                    AssistenzaDialog assistenzaDialog = new AssistenzaDialog();
                    assistenzaDialog.show(getActivity().getSupportFragmentManager(), "ASSISTENZA_DIALOG");
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the progress bar once any page finishes loading.
                progressBar.setVisibility(View.GONE);


            }
        });
        webView.loadUrl(urlContenuto);

        return v;
    }
}
