package com.peltevel.android;

import android.content.Context;
import android.view.ViewGroup;

import com.peltevel.android.controller.OISinstreamController;
import com.peltevel.android.model.OISmodel;

/**
 * Entry point of the instream player: made with the app's context, it gives the controller that
 * plays the prerolls in a container.
 */
public class OIS {

	/**
	 * Told each tracking event (impression, start, complete, error...) that an ad sends.
	 */
	public interface TrackingListener {
		public void onEvent(String event);
	}

	private final OISmodel model;

	public OIS(Context context) {
		model = new OISmodel(context);
	}

	public OISinstreamController instreamController(ViewGroup container) {
		return new OISinstreamController(model, container);
	}
}
