/* Stand-in for Adobe's ADMS measurement SDK (not served by any registry): keeps each event and app state it is sent. */
package com.adobe.adms.measurement;

import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ADMS_Measurement {
	private static final ADMS_Measurement instance = new ADMS_Measurement();

	// Each entry: "event NAME {context}" or "state NAME {context}"
	public final List<String> tracked = new ArrayList<String>();

	public static ADMS_Measurement sharedInstance() {
		return instance;
	}

	public synchronized void trackEvents(String events, Hashtable<String, Object> contextData) {
		track("event " + events + " " + contextData);
	}

	public synchronized void trackAppState(String state, Hashtable<String, Object> contextData) {
		track("state " + state + " " + contextData);
	}

	private void track(String entry) {
		tracked.add(entry);
		Log.i("ADMS_Measurement", entry);
	}
}
