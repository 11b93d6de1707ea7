/*
 * Connects a native-side object, identified by the handle thiz, to the UnityAds video ad library.
 * Initialise configures and starts the library on the UI thread and registers OnResume with
 * MabActivity.OnResume; Destroy zeroes the handle and unregisters it. Library callbacks arrive
 * through IUnityAdsListener. The open, close and unskipped-completion callbacks are forwarded to
 * native methods on the render thread, passing thiz back.
 */
package com.galvarex;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.HashMap;

public class SIFApplifierManager implements IUnityAdsListener {
	private long thiz;
	private MabActivity activity;
	private boolean campaign_available;
	
	private native void nativeApplifierImpactOpened(long t);
	private native void nativeApplifierImpactClosed(long t);
	private native void nativeApplifierImpactVideoCompleted(long t, String item);
		
	public SIFApplifierManager(long t) {
		thiz = t;
		this.activity = MabActivity.getInstance();
	}
	
	public void Destroy() {
		thiz = 0;
		MabActivity.OnResume.remove(this, "OnResume");
	}
	
	// Initialise Applifier integration
	public void Initialise(final String appId, final boolean testMode) {
		MabLog.msg("SIFApplifierManager.Initialise("+appId+", "+ testMode +")");
		// Pass off activity Init call to UI thread
		this.activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Configure debug and test modes
				UnityAds.setDebugMode(testMode);
				UnityAds.setTestMode(testMode);
				
				// Set to not available to start with
				campaign_available = false;
				
				UnityAds.init(activity, appId, SIFApplifierManager.this);
			}	
		});
		
		// Add On Resume event
		MabActivity.OnResume.add(this,"OnResume");
	}
	
	
	public boolean IsCampaignAvailable() {		
			// Both library checks must pass, and the answer is taken fresh on each call.
			return (UnityAds.canShow() && UnityAds.canShowAds());
	}
	
	public void ShowImpact() {
		this.activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// set the flag we don't want the Impact to show a Downsell screen and 
				// using Device orientation for videos
				HashMap <String,Object> properties = new HashMap <String, Object>(); 
				properties.put("noOfferScreen", true); 
				properties.put("useDeviceOrientationForVideo", true);	
				UnityAds.show(properties);
			}	
		});
    }
	
	public void OnResume()
	{
		// After an activity resume the library is pointed at the current activity and at this
		// listener again.
		UnityAds.changeActivity(activity);
		UnityAds.setListener(this);
	}
	
    public String getDefaultRewardItemKey(){
		MabLog.msg("SIFApplifierManager getDefaultRewardItemKey");
    	return UnityAds.getDefaultRewardItemKey();
    }
	
	public void onShow() {
		MabLog.msg("SIFApplifierManager onImpactOpen");
		activity.runOnRenderThread(new Runnable()
		{
			public void run()
			{
				// thiz is read when the runnable runs, not when it is queued.
				nativeApplifierImpactOpened(thiz);
			}
		});
	}

	public void onHide() {
		MabLog.msg("SIFApplifierManager onImpactClose");
		activity.runOnRenderThread(new Runnable()
		{
			public void run()
			{
				nativeApplifierImpactClosed(thiz);
			}
		});
	}
	

	public void onVideoStarted() {
		MabLog.msg("SIFApplifierManager onVideoStarted");
	}

	public void onVideoCompleted(final String item, boolean skipped) {
		MabLog.msg("SIFApplifierManager onVideoCompleted");
		// Skipped videos are only logged, so native code learns of completion only for videos
		// watched to the end.
		if (!skipped) {
			activity.runOnRenderThread(new Runnable()
			{
				public void run()
				{
					nativeApplifierImpactVideoCompleted(thiz, item);
				}
			});
		}
	}

	public void onFetchCompleted() {
		MabLog.msg("SIFApplifierManager onCampaignsAvailable");
		campaign_available = true;
	}

	public void onFetchFailed() {
		MabLog.msg("SIFApplifierManager onCampaignsFetchFailed");
		campaign_available = false;
	}
}
