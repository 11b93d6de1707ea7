/* Stand-in for the PlayHaven SDK (not served by any registry). */
package com.playhaven.android.view;

import android.os.Bundle;

import com.playhaven.android.PlayHavenException;

public interface PlayHavenListener {
	void viewFailed(PlayHavenView view, PlayHavenException exception);
	void viewDismissed(PlayHavenView view, PlayHavenView.DismissType dismissType, Bundle data);
}
