package com.peltevel.android.model;

import java.util.ArrayList;

/**
 * Settings of an instream controller: the preroll addresses to play, the seconds before the close
 * button of an ad works, and the bitrate that OISvast2 picks the media file by (0: the last one).
 */
public class OISconfig {

	private final ArrayList<String> prerolls = new ArrayList<String>();
	private int linearCloseButtonDelay = 0;
	private int minBitrate = 0;

	public void addPreroll(String url) {
		prerolls.add(url);
	}

	public ArrayList<String> getPrerolls() {
		return prerolls;
	}

	public int getLinearCloseButtonDelay() {
		return linearCloseButtonDelay;
	}

	public void setLinearCloseButtonDelay(int seconds) {
		linearCloseButtonDelay = seconds;
	}

	public int getMinBitrate() {
		return minBitrate;
	}

	public void setMinBitrate(int bitrate) {
		minBitrate = bitrate;
	}
}
