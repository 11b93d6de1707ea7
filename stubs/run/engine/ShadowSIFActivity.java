/* Stand-in for the native engine, which is not rebuilt: records each call that reaches it from SIFActivity. */
package engine;

import com.galvarex.SIFActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(SIFActivity.class)
public class ShadowSIFActivity extends ShadowActivity {
	@Implementation
	protected void nativeHandleURLRequest(String url, String referrer, String app_type) {
		Engine.call("nativeHandleURLRequest", url, referrer, app_type);
	}
}
