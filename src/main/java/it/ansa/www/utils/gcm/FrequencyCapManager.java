package it.ansa.www.utils.gcm;

import android.content.Context;

import it.ansa.www.utils.Controller;

import java.util.HashMap;

/**
 * The preroll's skip delays for one app key, from the config's frequency caps
 * (Controller.mappa_frequency_cap).
 */
public class FrequencyCapManager {

	private static FrequencyCapManager instance;

	private final String appKey;

	private FrequencyCapManager(String appKey) {
		this.appKey = appKey;
	}

	public static synchronized void initializeWithAppKey(Context context, String appKey) {
		instance = new FrequencyCapManager(appKey);
	}

	public static synchronized FrequencyCapManager getInstance() {
		return instance;
	}

	/**
	 * Seconds after which the item's preroll may be skipped: the item's cap, else the app key's
	 * DEFAULT, else 0.
	 */
	public int getSkipAfterSecsValueForItemWithId(String itemId) {
		HashMap<String, Integer> cap = Controller.getInstance().mappa_frequency_cap;
		Integer secs = cap.get(appKey + "/" + itemId);
		if (secs == null) {
			secs = cap.get(appKey + "/DEFAULT");
		}
		return secs == null ? 0 : secs;
	}
}
