/* Stand-in for the PlayHaven SDK (not served by any registry): the view's dismiss types. */
package com.playhaven.android.view;

public class PlayHavenView {
	public enum DismissType { NoThanks, SelfClose, Purchase, Reward }
}
