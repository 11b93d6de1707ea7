/* Stand-in for the native engine, which is not rebuilt: records each call that reaches it from SIFGooglePlay. */
package engine;

import com.galvarex.SIFGooglePlay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * These replace SIFGooglePlay's callbacks with ones that only record their arguments, which the
 * tests read from Engine.calls.
 */
@Implements(SIFGooglePlay.class)
public class ShadowSIFGooglePlay {
	@Implementation
	protected void OnToken(long o, String token) {
		Engine.call("OnToken", o, token);
	}

	@Implementation
	protected void OnLogin(long o, boolean success) {
		Engine.call("OnLogin", o, success);
	}

	@Implementation
	protected void OnFriendsListRecieved(long o, String[] id, String[] name, String[] image_url) {
		Engine.call("OnFriendsListRecieved", o, id, name, image_url);
	}

	@Implementation
	protected void OnStateLoaded(long o, int res, int key, byte[] data) {
		Engine.call("OnStateLoaded", o, res, key, data);
	}

	@Implementation
	protected void OnStateConflicted(long o, int key, String version, byte[] local_data, byte[] server_data) {
		Engine.call("OnStateConflicted", o, key, version, local_data, server_data);
	}
}
