/* Stand-in for the native engine, which is not rebuilt: records each call that reaches it from SIFPlayHavenInterstitialProvider. */
package engine;

import com.galvarex.SIFPlayHavenInterstitialProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * These replace SIFPlayHavenInterstitialProvider's engine callbacks. They only record their name
 * and arguments through Engine.call, so no native code runs.
 */
@Implements(SIFPlayHavenInterstitialProvider.class)
public class ShadowSIFPlayHavenInterstitialProvider {
	@Implementation
	protected void nativePlayHavenContentRequested(long thiz) {
		Engine.call("nativePlayHavenContentRequested", thiz);
	}

	@Implementation
	protected void nativePlayHavenContentReceived(long thiz) {
		Engine.call("nativePlayHavenContentReceived", thiz);
	}

	@Implementation
	protected void nativePlayHavenNoContent(long thiz) {
		Engine.call("nativePlayHavenNoContent", thiz);
	}

	@Implementation
	protected void nativePlayHavenStarted(long thiz) {
		Engine.call("nativePlayHavenStarted", thiz);
	}

	@Implementation
	protected void nativePlayHavenDismissed(long thiz) {
		Engine.call("nativePlayHavenDismissed", thiz);
	}

	@Implementation
	protected void nativePlayHavenFailed(long thiz) {
		Engine.call("nativePlayHavenFailed", thiz);
	}

	@Implementation
	protected void nativePlayHavenClicked(long thiz) {
		Engine.call("nativePlayHavenClicked", thiz);
	}

	@Implementation
	protected void nativePlayHavenIAPRequest(long thiz, String product_id) {
		Engine.call("nativePlayHavenIAPRequest", thiz, product_id);
	}

	@Implementation
	protected void nativePlayHavenReward(long thiz, String product_id, int amount) {
		Engine.call("nativePlayHavenReward", thiz, product_id, amount);
	}
}
