/* Stand-in for the PlayHaven SDK (not served by any registry): the windowed content, a plain dialog. */
package com.playhaven.android.view;

import android.app.Dialog;
import android.content.Context;

import com.playhaven.android.Placement;

public class Windowed extends Dialog {
	public final Placement placement;

	public Windowed(Context context, Placement placement, PlayHavenListener listener) {
		super(context);
		this.placement = placement;
		setTitle(placement.getPlacementTag());
	}
}
