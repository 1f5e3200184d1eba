/*
 * A transparent, non-scrolling WebView that shows one overlay ad creative: an image, an HTML
 * snippet or a page URL. It stays hidden until show loads something. placeTo scales it into a slot
 * and pins it to the slot's bottom or top edge. It consumes every touch and key event itself,
 * passing only finger-up touches to an optional TouchListener.
 */
package com.peltevel.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.peltevel.android.utils.OIShttp;

import java.net.URI;

public class OISoverlayAdView extends WebView {

	private TouchListener tListener;
    private OISwebViewClient client;

	public OISoverlayAdView(Context context) {
		super(context);

		this.init();
	}

	public void setTouchListener(TouchListener tListener) {
		this.tListener = tListener;
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private void init() {
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setBackgroundDrawable(null);

		// Sets software layering through a reflected call; any failure is ignored and the default
		// layer type stays.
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
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setUseWideViewPort(false);

        this.client = new OISwebViewClient();

		this.setWebViewClient(this.client);
		this.setClickable(true);

		this.setVisibility(View.GONE);
	}

	public void show(String src, String media, String mediaType){
        // A static resource whose src fails to parse as a URI is treated as inline markup. Script
        // content is wrapped in a script tag, anything else in a plain body, and media switches to
        // HTMLResource.
        if( media.equals("StaticResource") ){
            try {
                URI uri = new URI(src);
                src = uri.toString();
            } catch (Exception e) {
                if(!mediaType.startsWith("application/x-javascript")){
                    src = "<html><head></head><body style=\"margin: 0px; padding: 0px;\">"+src+"</body></html>";
                } else {
                    src = "<html><head></head><body style=\"margin: 0px; padding: 0px;\"><script type='text/javascript'>"+src+"</script></body></html>";
                }
                media = "HTMLResource";
            }
        }

        try {
            if (media.equals("StaticResource")) {
                // Stretches the image to the view's full width and height.
                loadDataWithBaseURL("", "<html><body style=\"margin:0px; padding:0px;\"><img src=\""+ OIShttp.setPlaceholder(src)+"\"  style=\"width:100%; height:100%;\"></body></html>", "text/html", "utf-8", "");
            } else if (media.equals("HTMLResource")) {
                loadDataWithBaseURL("", src, "text/html", "utf-8", "");
            } else if (media.equals("IFrameResource")) {
                loadUrl(OIShttp.setPlaceholder(src));
            }
        }catch (Exception e){
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);
	}

	public void placeTo(int slotW, int slotH, int adW, int adH, String position) {
        //adjusting scheme depending on slot width for layer maxHeight = slotH/5, with keeping proportions
        int layerHeight = (int)Math.round(slotH/5.0);                       double layerSlotRatioH = (double)layerHeight / adH;
        double layerSlotRatioW = ((double)slotW / adW);                     double layerSlotRatio = layerSlotRatioH < layerSlotRatioW ? layerSlotRatioH : layerSlotRatioW;
        int w = (int)Math.round(adW * layerSlotRatio);                      int h = (int)Math.round(adH * layerSlotRatio);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		params.leftMargin = (int)Math.round((slotW - w) / 2.0);          params.topMargin = slotH - h;
		//take into account slot position
        if(position.equals("top")){
            params.topMargin = 0;
        }

		this.setLayoutParams(params);
	}




	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed without calling super, so the WebView never scrolls or follows
		// links on touch; the listener hears only ACTION_UP.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		if (tListener != null) {
			tListener.onTouch();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent ke) {
		// Claims every key-down event.
		return true;
	}




	public interface TouchListener {
		public void onTouch();
	}

}
