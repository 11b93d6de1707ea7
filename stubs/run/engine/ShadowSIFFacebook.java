/* Stand-in for the native engine, which is not rebuilt: records each call that reaches it from SIFFacebook. */
package engine;

import com.galvarex.SIFFacebook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * These replace SIFFacebook's engine callbacks. They only record their name and arguments in
 * Engine.calls, so nothing reaches a native engine.
 */
@Implements(SIFFacebook.class)
public class ShadowSIFFacebook {
	@Implementation
	protected void nativeOnFacebookUserDetailRecieved(String a_userId, String a_accessToken) {
		Engine.call("nativeOnFacebookUserDetailRecieved", a_userId, a_accessToken);
	}

	@Implementation
	protected void nativeOnFacebookFriendsListRecieved(String[] friend_ids, String[] friend_names) {
		Engine.call("nativeOnFacebookFriendsListRecieved", friend_ids, friend_names);
	}

	@Implementation
	protected void nativeOnFacebookLogIn(boolean success) {
		Engine.call("nativeOnFacebookLogIn", success);
	}

	@Implementation
	protected void nativeOnFacebookInviteComplete(int requestsSent) {
		Engine.call("nativeOnFacebookInviteComplete", requestsSent);
	}

	@Implementation
	protected void nativeOnFacebookShareComplete(boolean completed) {
		Engine.call("nativeOnFacebookShareComplete", completed);
	}

	@Implementation
	protected void nativeOnFacebookPermissionsGranted(boolean granted) {
		Engine.call("nativeOnFacebookPermissionsGranted", granted);
	}

	@Implementation
	protected void nativeOnFacebookAppRequestListRecieved(String[] friend_ids, String[] friend_names, String[] action_types) {
		Engine.call("nativeOnFacebookAppRequestListRecieved", friend_ids, friend_names, action_types);
	}

	@Implementation
	protected void nativeOnFacebookBoostSent(boolean success) {
		Engine.call("nativeOnFacebookBoostSent", success);
	}
}
