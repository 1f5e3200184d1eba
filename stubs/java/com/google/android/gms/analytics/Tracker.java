package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: keeps the hits it is sent and logs each one; nothing
 * leaves the machine.
 */
public class Tracker {

	private static final String TAG = "Tracker";

	private final String trackingId;
	private final List<Map<String, String>> hits = new ArrayList<>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
		hits.add(new HashMap<>(hit));
		Log.d(TAG, trackingId + " hit " + hits.size() + ": " + hit);
	}

	public void enableAutoActivityTracking(boolean enabled) {
		Log.d(TAG, trackingId + " auto activity tracking: " + enabled);
	}
}
