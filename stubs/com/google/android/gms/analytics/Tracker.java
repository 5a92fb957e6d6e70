/*
 * Stand-in for the analytics service's tracker: it logs each hit under the tag "Tracker" and
 * sends nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	public void send(Map<String, String> hit) {
		Log.i("Tracker", hit.toString());
	}
}
