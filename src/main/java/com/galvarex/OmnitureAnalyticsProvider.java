/*
 * Bridges the game to two analytics libraries. Init stores the keys and configures the comScore
 * session, which ResumeSession and SuspendSession then mark as entering or leaving the foreground.
 * The event and app-state methods instead send data through the shared ADMS_Measurement instance
 * and use nothing set by Init.
 */
package com.galvarex;

import android.os.Bundle;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.comscore.analytics.comScore;

import java.util.Hashtable;

public class OmnitureAnalyticsProvider {
	private MabActivity mActivity;
	private String customer_key;
	private String secret;

	// Start session
	public void Init(String customer_key_, String secret_, String app_name) {
		this.customer_key = customer_key_;
		this.secret = secret_;

		// Get Activity
		mActivity = MabActivity.getInstance();

		// Set up our customer and publisher identifiers
		comScore.setAppContext(mActivity.getApplicationContext());
		comScore.setCustomerC2(this.customer_key);
		comScore.setPublisherSecret(this.secret);
		comScore.setAppName(app_name);
    }

	public void ResumeSession() {
		comScore.onEnterForeground();
    }

	public void SuspendSession() {
		comScore.onExitForeground();
    }

	public void Event(String event_name) {
		// Empty context
		Hashtable <String, Object> hash_table = new Hashtable <String, Object>();

		// Get instance
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();

		// Log the event
		measurement.trackEvents(event_name, hash_table);
    }
	
	/**
	 * params must be a Bundle, otherwise the cast throws ClassCastException; a null params fails
	 * at keySet.
	 */
	public void EventWithBundle(String event_name, Object params) {
		Hashtable <String, Object> hash_table = new Hashtable <String, Object>();
		Bundle bundle = (Bundle) params;

		// Iterate through the bundle to generate a 'key = value' hash table
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			// Hashtable rejects null values, so a key the Bundle maps to null makes this put throw
			// NullPointerException.
			hash_table.put(key, value);
		}

		// Get instance
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();

		// Log the event
		measurement.trackEvents(event_name, hash_table);
    }
	
	public void TrackCustomAppState(String appState) {
		Hashtable<String, Object> hash_table = new Hashtable<String, Object>();
		hash_table.put("contextKey", "value");
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
		measurement.trackAppState(appState, hash_table);
    }

}
