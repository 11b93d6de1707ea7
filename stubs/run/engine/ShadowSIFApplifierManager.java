/* Stand-in for the native engine, which is not rebuilt: records each call that reaches it from SIFApplifierManager. */
package engine;

import com.galvarex.SIFApplifierManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SIFApplifierManager.class)
public class ShadowSIFApplifierManager {
	@Implementation
	protected void nativeApplifierImpactOpened(long t) {
		Engine.call("nativeApplifierImpactOpened", t);
	}

	@Implementation
	protected void nativeApplifierImpactClosed(long t) {
		Engine.call("nativeApplifierImpactClosed", t);
	}

	@Implementation
	protected void nativeApplifierImpactVideoCompleted(long t, String item) {
		Engine.call("nativeApplifierImpactVideoCompleted", t, item);
	}
}
