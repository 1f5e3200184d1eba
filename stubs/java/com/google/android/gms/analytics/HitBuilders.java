package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders: EventBuilder builds an event hit as the map of
 * measurement-protocol parameters that Tracker.send takes (&t=event, &ec category, &ea action).
 */
public class HitBuilders {

	public static class EventBuilder {

		private final Map<String, String> hit = new HashMap<>();

		public EventBuilder() {
			hit.put("&t", "event");
		}

		public EventBuilder(String category, String action) {
			this();
			setCategory(category);
			setAction(action);
		}

		public EventBuilder setCategory(String category) {
			hit.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("&ea", action);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<>(hit);
		}
	}
}
