/*
 * A transparent WebView that loads a VPAID ad page by URL and then controls it through JavaScript.
 * The web view client's finish callback sets initComplete. Only after that does placeTo forward
 * the size and view mode to the page's SCvpaidInstance.resizeAd; before it, placeTo only lays out
 * the view. Page console output goes to OISlog, media may start without a user gesture on API 17
 * and up, and caching is off. close hides and clears the view without destroying it.
 */
package com.peltevel.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.utils.OISlog;

public class OISvpaidAdView extends WebView {

    private OISvpaidWebViewClient client;
    private int displayWidth;
    private int displayHeight;
    /**
     * Set true once the page finishes loading and never set back to false.
     */
    private boolean initComplete = false;
    /**
     * Sent as the third resizeAd argument; stays "normal" until placeTo runs after the load has
     * finished.
     */
    String viewMode = "normal";



    public OISvpaidAdView(Context context) {
        super(context);
        this.init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void init() {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setBackgroundDrawable(null);

        if (Build.VERSION.SDK_INT >= 11) {
            try {
                View.class
                        .getMethod("setLayerType", int.class, Paint.class)
                        .invoke(
                                this,
                                View.LAYER_TYPE_SOFTWARE,
                                new Paint());
            } catch (Exception ignored) {
            }
        }

        this.setPadding(0,0,0,0);
        this.setId(222);

        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);

        this.client = new OISvpaidWebViewClient();
        this.client.setClientListener(new OISvpaidWebViewClient.ClientListener() {
            @Override
            public void onFinish() {
                onLoadFinish();
            }
        });
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                OISlog.d("JS Console (" + consoleMessage.lineNumber() + "): "+consoleMessage.message());
                // Returning true marks the console message as handled.
                return true;
            }
        });
        this.setWebViewClient(this.client);
        this.setClickable(true);

        this.setVisibility(View.GONE);
    }

    public void load(String src){
        try {
            // A failed load destroys the view, so this instance cannot load anything again.
            this.loadUrl(OIShttp.setPlaceholder(src));

            this.setVisibility(View.VISIBLE);
        }catch (Exception e){
            this.setVisibility(View.GONE);
            this.destroy();
        }
    }

    public void placeTo(int w, int h, int left, int top, boolean fullscreen) {
        this.displayWidth = w;
        this.displayHeight = h;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        // Example: placeTo(1280, 720, 0, 0, true) after the load calls resizeAd(1280, 720,
        // "fullscreen") in the page.
        params.leftMargin = 0; params.topMargin = top;

        this.setLayoutParams(params);

        if(initComplete){
            // Updated only here, so a fullscreen request made before the load finishes is not
            // recorded.
            viewMode = fullscreen ? "fullscreen" : "normal";
            //resizeAd(width, height, viewMode)
            this.loadUrl("javascript:SCvpaidInstance.resizeAd("+String.valueOf(this.displayWidth)+", "+String.valueOf(this.displayHeight)+", \""+this.viewMode+"\");");
        }
    }

    public void close(){
        // Acts only on a view that is not already gone, so a second call does nothing.
        if(this.getVisibility() != View.GONE){
            this.clearView();
            this.clearCache(true);
            this.clearHistory();
            this.clearFocus();
            this.setVisibility(View.GONE);
        }
    }

    private void onLoadFinish(){
        this.initComplete = true;
    }




    public interface TouchListener {
        public void onTouch();
    }

}
