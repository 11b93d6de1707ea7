/*
 * Makes a MabGLSurfaceView the whole content and forwards each lifecycle callback to it and to the
 * static MabEvent listeners, calling the view first where both are called. onStart and
 * onActivityResult only trigger events, while onRestart and onBackPressed only reach the view. The
 * most recently created activity is kept in a static field for getInstance. A connectivity
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.galvarex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * Hosts the GL view and hands the activity's lifecycle to the renderer (engine) and to the Java
 * listeners of the static events.
 */
public class MabActivity extends Activity {
	/**
	 * Null until the first onCreate; each later onCreate replaces it.
	 */
	private static MabActivity instance = null;

	public static MabEvent<Void, Void, Void, Void> OnStart = new MabEvent<Void, Void, Void, Void>();
	public static MabEvent<Void, Void, Void, Void> OnStop = new MabEvent<Void, Void, Void, Void>();
	public static MabEvent<Void, Void, Void, Void> OnResume = new MabEvent<Void, Void, Void, Void>();
	public static MabEvent<Void, Void, Void, Void> OnPause = new MabEvent<Void, Void, Void, Void>();
	/**
	 * Triggered after super with the request code, the result code and the result intent, which
	 * can be null.
	 */
	public static MabEvent<Integer, Integer, Intent, Void> OnActivityResult = new MabEvent<Integer, Integer, Intent, Void>();

	private MabGLSurfaceView view = null;

	// Hands the online state to the engine on every connectivity change
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// No active network gives null, which counts as offline, the same as a network that is
			// not connected.
			NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			view.onNetworkStateChanged(info != null && info.isConnected());
		}
	};

	public static MabActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		view = new MabGLSurfaceView(this);
		setContentView(view);
		// Registered only once view exists, because onReceive dereferences it.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public boolean runOnRenderThread(Runnable r) {
		return view.runOnRenderThread(r);
	}

	@Override
	protected void onStart() {
		super.onStart();
		OnStart.trigger();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		view.onRestarted();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		OnResume.trigger();
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
		OnPause.trigger();
	}

	@Override
	protected void onStop() {
		super.onStop();
		view.onStopped();
		OnStop.trigger();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before CleanUp, so no connectivity broadcast reaches the view after it has
		// been cleaned up.
		unregisterReceiver(networkReceiver);
		view.CleanUp();
		super.onDestroy();
	}

	// The engine decides what back does
	@Override
	public void onBackPressed() {
		// super is not called, so back never finishes the activity on its own.
		view.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		OnActivityResult.trigger(requestCode, resultCode, data);
	}
}
