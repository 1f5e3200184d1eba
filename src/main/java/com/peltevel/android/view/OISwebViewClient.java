package com.peltevel.android.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltevel.android.model.OISmodel;

/**
 * Client of the overlay ad view: links open outside the app, in the default viewer.
 */
public class OISwebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		try {
			OISmodel.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no app opens the link: the ad stays as it is
		}
		return true;
	}
}
