/* Stand-in for the PlayHaven SDK (not served by any registry): a preload always finds content. */
package com.playhaven.android;

import android.content.Context;

public class Placement {
	private String tag;
	private PlacementListener listener;
	private boolean loaded = false;

	public Placement(String tag) {
		this.tag = tag;
	}

	public String getPlacementTag() {
		return tag;
	}

	public void setListener(PlacementListener listener) {
		this.listener = listener;
	}

	public void preload(Context context) {
		loaded = true;
		listener.contentLoaded(this);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isDisplayable() {
		return loaded;
	}
}
