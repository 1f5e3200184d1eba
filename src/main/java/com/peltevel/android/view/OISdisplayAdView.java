/*
 * Sets up a WebView to show HTML ad content. It is transparent, has no scroll bars, zoom or cache,
 * runs JavaScript and starts hidden. The constructor runs init once, which creates the
 * OISdisplayWebViewClient that getClient returns, so callers can attach a listener to it. placeTo
 * sizes the view inside a RelativeLayout parent, and close clears the page state and hides the
 * view again.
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

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class OISdisplayAdView extends WebView {
	public interface TouchListener{
		public void onTouch();
	};
	// Created in init and installed as this view's WebViewClient, so getClient returns the client
	// that handles this view's loads.
	private OISdisplayWebViewClient client;
	public OISdisplayAdView(Context context) {
		super(context);
		init();
	}
	public OISdisplayWebViewClient getClient(){
		return client;
	}
    private void init(){
    	client = new OISdisplayWebViewClient();
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);
        setBackgroundDrawable(null);
        // setLayerType exists only from API 11, so it is looked up and called by reflection, and
        // any failure is ignored. In that case the view keeps its default layer type.
        if (Build.VERSION.SDK_INT >= 11){
	        try {
	        	View.class.getMethod("setLayerType", int.class, Paint.class ).invoke(this, View.LAYER_TYPE_SOFTWARE, new Paint());
		    } catch (Exception e) {
		    }
        }        
        setPadding(0, 0, 0, 0);
        this.setId(222);
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true); 
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        // The chrome client reports every console message as handled by returning true.
        this.setWebChromeClient(new WebChromeClient(){
        	@Override
        	public boolean onConsoleMessage(ConsoleMessage cm) {
        	    return true;
        	}
        });
        this.setWebViewClient(client);
        this.setClickable(true);
        // The view starts hidden, and close relies on this state to skip clearing a view that was
        // never shown.
        this.setVisibility(GONE);
    }
    
    public void placeTo(int w, int h, int addOffsetX, int addOffsetY, boolean resizable){
		// These are RelativeLayout params, so the top margin takes effect only when the parent is
		// a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		params.leftMargin = 0;
		params.topMargin = addOffsetY;
        this.setLayoutParams(params);
    } 
    public void close(){
    	// Repeated calls do nothing once the view is GONE, so the page is cleared at most once per
    	// time it is shown.
    	if(this.getVisibility() != View.GONE){
	    	this.clearView();
	    	this.clearCache(true);
	    	this.clearHistory();
	    	this.clearFocus();
	    	this.setVisibility(View.GONE);
    	}
    }
}
