/*
 * Game activity that extends MabActivity with native library loading, version lookup, lifecycle
 * forwarding to a facebook helper and deep-link handling. The helper is created in onCreate. Each
 * later lifecycle callback calls the superclass first, then passes the same event to the helper.
 * On every start, a VIEW intent's data string is handed to native code on the render thread.
 */
package com.galvarex;

import android.content.Intent;
import android.os.Bundle;

public class SIFActivity extends MabActivity {
    static {
        // Load native libraries in dependency order
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Stencil");
    }
    private SIFFacebook facebook = null;
    /**
     * Static so GetVersionName works without an instance; stays "1.0" if the package lookup in
     * onCreate fails.
     */
    private static String version_name = "1.0";

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize some modules that want onCreate/onActivityResult/onSaveInstanceState events
        facebook = new SIFFacebook(this, savedInstanceState);

        // Get access to our version name
        try {
            version_name = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
        } catch(Exception e) {MabLog.msg(e.getMessage());}
        MabLog.msg("Version Name: " + version_name);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebook.onSaveInstanceState(outState);
	}

	@Override
    protected void onPause() {
        super.onPause();
        facebook.onPause();
    }

	@Override
    protected void onResume() {
        super.onResume();
        facebook.onResume();
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each start, not only on creation, and getIntent returns the launching intent
		// unless setIntent replaces it, so the same link may be handled again after the activity
		// restarts.
		ProcessIntent();
	}

	@Override
	protected void onStop() {
        super.onStop();
        facebook.onStop();
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        facebook.onDestroy();
    }

    public SIFFacebook getFacebook() {
        return facebook;
    }
	
    public static String GetVersionName() {
    	return SIFActivity.version_name;
    }
	
	private void ProcessIntent() {
		Intent intent = getIntent();
		MabLog.msg("SIFActivityDeepLinking Test - ProcessIntent()android.intent.action.VIEW");
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			intent.getData();
			// Copied to a final local because the runnable runs later on the render thread; it is
			// null when the VIEW intent carries no data.
			final String dataString = intent.getDataString();
			runOnRenderThread(new Runnable() {
				public void run() {
					final String url = dataString;
					final String referrer = "";
					final String app_type = "";
					nativeHandleURLRequest(url, referrer, app_type);
				}
			});
		}
		
	}
	
	public native void nativeHandleURLRequest(final String url, final String referrer, final String app_type);
}
