/* Stand-in for the PlayHaven SDK (not served by any registry). */
package com.playhaven.android;

public class PlayHavenException extends Exception {
	public PlayHavenException(String message) {
		super(message);
	}
}
