/* Stand-in for the native engine, which is not rebuilt: records each call that reaches it from SIFWebDownloader. */
package engine;

import com.galvarex.SIFWebDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SIFWebDownloader.class)
public class ShadowSIFWebDownloader {
	@Implementation
	protected static void OnDownloadComplete(long thiz, byte[] data) {
		Engine.call("OnDownloadComplete", thiz, data);
	}

	@Implementation
	protected static void OnConnectionSuccess(long thiz) {
		Engine.call("OnConnectionSuccess", thiz);
	}

	@Implementation
	protected static void OnDownloadError(long thiz) {
		Engine.call("OnDownloadError", thiz);
	}
}
