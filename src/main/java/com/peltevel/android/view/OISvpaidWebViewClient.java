package com.peltevel.android.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the VPAID view: tells its ClientListener when the page has loaded.
 */
public class OISvpaidWebViewClient extends WebViewClient {

	public interface ClientListener {
		public void onFinish();
	}

	private ClientListener listener;

	public void setClientListener(ClientListener l) {
		listener = l;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (listener != null) listener.onFinish();
	}
}
