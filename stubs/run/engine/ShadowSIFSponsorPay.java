/* Stand-in for the native engine, which is not rebuilt: records each call that reaches it from SIFSponsorPay. */
package engine;

import com.galvarex.SIFSponsorPay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SIFSponsorPay.class)
public class ShadowSIFSponsorPay {
	@Implementation
	protected static void nativeVideoReady(long thiz, boolean ready) {
		Engine.call("nativeVideoReady", thiz, ready);
	}

	@Implementation
	protected static void nativeRewardReceived(long thiz) {
		Engine.call("nativeRewardReceived", thiz);
	}

	@Implementation
	protected static void nativeVideoClosed(long thiz) {
		Engine.call("nativeVideoClosed", thiz);
	}
}
