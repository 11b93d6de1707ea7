/* Stand-in for the PlayHaven SDK (not served by any registry): the full-screen content's activity. */
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FullScreen extends Activity {
	public static Intent createIntent(Context context, String placementTag) {
		return new Intent(context, FullScreen.class).putExtra("placementTag", placementTag);
	}
}
