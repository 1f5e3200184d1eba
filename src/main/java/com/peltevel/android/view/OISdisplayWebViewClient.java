/*
 * Handles page events for the display ad WebView. After each page load it forces a transparent
 * background and a software layer. It reports any resource whose URL ends in mraid.js to one
 * optional listener, and it hands every link navigation to the system as a view intent instead of
 * loading it in place. The listener is set after construction and may stay null, in which case the
 * mraid.js trigger is simply not reported.
 */
package com.peltevel.android.view;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltevel.android.model.OISmodel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class OISdisplayWebViewClient extends WebViewClient{
	private OISdisplayWebViewClientListener	listener;

	public interface OISdisplayWebViewClientListener{
		void onMraidTrigger();
	};
	public void setOISdisplayWebViewClientListener(OISdisplayWebViewClientListener l){
		listener = l;
	}

	@Override
    public void onPageFinished(WebView view, String url) {
    	super.onPageFinished(view, url);
    	// The background and layer type are applied again on every finished page, not only once at
    	// creation.
    	view.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= 11){
	    	setLayerType(view);
        }
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setLayerType(WebView view){
	    try {
	    	// The method is found on the runtime class by reflection. A missing method is ignored
	    	// silently, while the other reflection errors are only printed.
	    	Method method = view.getClass().getMethod("setLayerType", new Class[] { int.class, Paint.class });
	    	// A null Paint is passed here, so the layer uses no custom paint.
	    	method.invoke(view, new Object[] { View.LAYER_TYPE_SOFTWARE, null });
	    }catch (NoSuchMethodException e) {
	    }catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    }catch (IllegalAccessException e) {
	        e.printStackTrace();
	    }catch (InvocationTargetException e) {
	        e.printStackTrace();
	    }
	}

    @Override
    public void onLoadResource(WebView view, String url) {
        // The URL is lowercased with a fixed English locale so the suffix match does not depend on
        // the device language; for example, ".../MRAID.JS" matches.
        String lowerUrl = url.toLowerCase(Locale.ENGLISH);
        if (lowerUrl.endsWith("mraid.js")) {
        	// A matching resource is reported, and the superclass call is skipped for it.
        	if(listener != null) listener.onMraidTrigger();
        } else {
            super.onLoadResource(view, url);
        }
    }
    
	//Open links in the default browser not in the app
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Every navigation becomes an ACTION_VIEW intent. Returning true stops the WebView from
        // loading the URL itself, also when no app opens the link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            // The activity is started from the context returned by OISmodel.getContext, not from
            // the WebView's own context.
            OISmodel.getContext().startActivity(intent); 
        } catch (ActivityNotFoundException e) {
        }
        return true;        
    }

}
