/*
 * Bridges the PlayHaven ad library to native code identified by the thiz handle. Initialise
 * configures the library, sends an open request and hooks the activity's resume, pause and result
 * events. Preload creates a Placement per slot on the UI thread and keeps it in the shared map,
 * and Show opens a loaded one full-screen or in a Windowed dialog. Library callbacks report
 * loading, failure, dismissal, purchases and rewards to native code through runnables queued with
 * runOnRenderThread, and a dismissed or failed placement is dropped from the map. The
 * current_purchase field, set by onMadePurchase and cleared in contentDismissed, decides whether a
 * dismissal reaches native code.
 */
package com.galvarex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.data.Reward;
import com.playhaven.android.push.GCMRegistrationRequest;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.req.PurchaseTrackingRequest;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenListener;
import com.playhaven.android.view.PlayHavenView;
import com.playhaven.android.view.PlayHavenView.DismissType;
import com.playhaven.android.view.Windowed;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as listener on every Placement and passed as listener to every Windowed dialog, so
 * both kinds of callback land in this object.
 */
public class SIFPlayHavenInterstitialProvider implements PlacementListener, PlayHavenListener
{
    MabActivity activity;

    /**
     * Last dialog shown, replaced on each non-fullscreen Show and written only inside a UI-thread
     * runnable.
     */
    private Windowed dialog;
    /**
     * True from Initialise until the next onPause, so a resume arriving before any pause does not
     * send a second open request.
     */
    private boolean initialising;
    /**
     * Set once in Initialise and read by Show to choose between the FullScreen activity and a
     * Windowed dialog.
     */
    private boolean is_fullscreen;
    /**
     * Native handle passed back with every callback; once Destroy sets it to 0, runnables that run
     * afterwards pass 0.
     */
    private long thiz;
	// Stored on the UI thread and read on the caller's
	private Map<String, Placement> placements;
    
    private Bitmap close_button = null;

    //we get the purchase information and reward general information in separate callbacks, package together when ready
    private Purchase current_purchase = null;
        
    /**
     * The map is synchronized because Preload writes it inside a UI-thread runnable, while Show,
     * IsReady and ClearAndNewAds read it directly.
     */
    public SIFPlayHavenInterstitialProvider(long _thiz)
    {
        thiz = _thiz;
        activity = MabActivity.getInstance();
        initialising = false;
        is_fullscreen = false;
        placements = Collections.synchronizedMap(new HashMap<String, Placement>());
    }


    /**
     * Zeroes the handle and removes the three activity event hooks that Initialise added, using
     * the same method names.
     */
    public void Destroy()
    {
        thiz = 0;
        // Gone away, don't do callbacks or any more processing
		GCMRegistrationRequest gcmRegister = new GCMRegistrationRequest();
		gcmRegister.register(activity.getApplication().getApplicationContext());

        activity.OnResume.remove( this, "onResume" );
        activity.OnPause.remove(this,"onPause" );
        activity.OnActivityResult.remove(this,"onActivityResult" );
    }

    public void Initialise( String token, String secret, String GCM_registration_id, boolean fullscreen )
    {
        MabLog.msg("SIFPlayHavenInterstitialProvider.Initialise");
        // The open request and GCM registration share the configure try block, so if configure
        // throws neither is sent, yet the flags and event hooks below are still set.
        try 
        {		
        	PlayHaven.configure(activity, token, secret, GCM_registration_id );
			OpenRequest open = new OpenRequest();
			open.send(activity);
			GCMRegistrationRequest gcmRegister = new GCMRegistrationRequest();
			gcmRegister.register(activity.getApplication().getApplicationContext());
        }
        catch (PlayHavenException e) 
        {	
			MabLog.msg("PlayHaven configuration failed.");
        }
        is_fullscreen = fullscreen;
        initialising = true;

        activity.OnResume.add( this, "onResume", true );
        activity.OnPause.add(this,"onPause", true );
        activity.OnActivityResult.add(this,"onActivityResult", true);
    }

    /**
     * Initialise followed by onResume with no onPause in between sends nothing; after any onPause,
     * each onResume sends a new open request.
     */
    public void onResume()
    {
        if(initialising)
        {
            //skip first resume after initial onPause
        }
        else
        {
            MabLog.msg("SIFPlayHavenInterstitialProvider.OnResume - app resume");
            OpenRequest open = new OpenRequest();
			open.send(activity);
        }
    }
    
    
    /**
     * Reads the dismissal type from the result's extras and only logs it; nothing is sent to
     * native code here.
     */
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
		// A result without data tells nothing of a dismissal
		if (data == null) return;
		final String tag = data.getStringExtra( "placementTag" );
		final PlayHavenView.DismissType dismissType = (PlayHavenView.DismissType) data.getSerializableExtra( "dismissType" );
        
		MabLog.msg("User dismissed the ads with by "+ dismissType);
    }

    public void onPause()
    {
        MabLog.msg("SIFPlayHavenInterstitialProvider.OnPause");
        // Clearing the flag lets the next onResume send an open request.
        initialising = false;
    }

    
    
    /**
     * The Placement is built and given this listener on the calling thread, then stored and
     * preloaded on the UI thread. Because the put happens later, a Show or IsReady called right
     * after Preload can still find no placement. A second Preload for the same slot replaces the
     * stored one.
     */
    public void Preload(final String slot)
    {
		final Placement placement;		
		placement = new Placement(slot);
		placement.setListener(this);

		activity.runOnUiThread( new  Runnable() {
			public void run()
			{	
				placements.put(slot, placement);
				placements.get(slot).preload(activity);
			}
		});
    }

    /**
     * Returns true only when the stored placement has finished loading. In windowed mode it
     * returns before the dialog exists, because the dialog is built later on the UI thread. The
     * full-screen path passes only the slot tag to FullScreen.createIntent, not the stored
     * Placement.
     */
    public boolean Show(final String slot)
    {
		final Placement current_placement = placements.get(slot);
	
        MabLog.msg("SIFPlayHavenInterstitialProvider.Show( " + slot + " )");
		
	   	if (current_placement != null && current_placement.isLoaded()) 
		{ 			
			// Captured so the anonymous Runnable can hand this provider to Windowed as its
			// listener.
			final SIFPlayHavenInterstitialProvider provider = this;
			
			if(is_fullscreen)
			{
		       Intent intent = FullScreen.createIntent(activity, slot);
		       activity.startActivity(intent);
			}
			else
			{
				activity.runOnUiThread( new  Runnable() {
					public void run()
					{
						dialog = new Windowed( activity, current_placement, provider);
						dialog.show();
					}
				});
			} 
			return true;
		}

        return false;
    }

    /**
     * Tests isDisplayable, not Show's isLoaded; an unknown slot gives false.
     */
    public boolean IsReady(String slot)
    {
		Placement placement = placements.get(slot);
			
		if (placement != null) 
			return placement.isDisplayable();
		else return false;
    }

    /**
     * Only a slot that still has a stored placement is removed and preloaded again. A slot already
     * dropped after dismissal or failure is just logged, and this call does not preload it.
     */
    public void ClearAndNewAds(String slot)
    {
		Placement content = placements.get(slot);
	
		if (content != null) 
		{
			MabLog.msg("SIFPlayHavenInterstitialProvider.Clear( " + slot + " )");
			placements.remove(slot);	
						
			Preload(slot);
		}
		else
		{
			MabLog.msg("SIFPlayHavenInterstitialProvider.Clear( " + slot + " ) = does not have content");				
		}
    }

    // Set Payment info from app for PlayHaven IAP tracking
    // Data obtained as a basic string rather than a formal object
    public void TrackIAPPurchaseSuccess( String product_id, String order_id, double price)
    {
        // Sends one tracking request with quantity 1 and a fixed payload and store name; across
        // the three Track methods only the result value differs.
        MabLog.msg("SIFPlayHavenInterstitialProvider.TrackIAPPurchaseSuccess("+ product_id +")");

		Purchase purchase = new Purchase();
		
		purchase.setSKU(product_id);
		purchase.setQuantity(1);
		purchase.setResult(Purchase.Result.Bought);
		purchase.setOrderId(order_id);
		purchase.setPayload("No Payload Info");
		purchase.setPrice			(price);  
		purchase.setStore			("StudioStore");
			
		PurchaseTrackingRequest	request	= new	PurchaseTrackingRequest ( purchase ); 
		request . send ( activity );    
    }
    
    
    // Set Payment info from app for PlayHaven IAP tracking
    // Data obtained as a basic string rather than a formal object
	public void TrackIAPPurchaseCancelled( String product_id, String order_id, double price)
	{
		MabLog.msg("SIFPlayHavenInterstitialProvider.TrackIAPPurchaseSuccess("+ product_id +")");

		// Built like the success request, except the result is Cancelled.
		Purchase purchase = new Purchase();

		purchase.setSKU(product_id);
		purchase.setQuantity(1);
		purchase.setResult(Purchase.Result.Cancelled);
		purchase.setOrderId(order_id);
		purchase.setPayload("No Payload Info");
		purchase.setPrice			(price);  
		purchase.setStore			("StudioStore");
		
		PurchaseTrackingRequest	request	= new	PurchaseTrackingRequest ( purchase ); 
		
		request . send ( activity );   
	}
	
	// Set Payment info from app for PlayHaven IAP tracking
	// Data obtained as a basic string rather than a formal object
	public void TrackIAPPurchaseFailure( String product_id, String order_id, double price)
	{
		MabLog.msg("SIFPlayHavenInterstitialProvider.TrackIAPPurchaseSuccess("+ product_id +")");

		// Built like the success request, except the result is Invalid.
		Purchase purchase = new Purchase();

		purchase.setSKU(product_id);
		purchase.setQuantity(1);
		purchase.setResult(Purchase.Result.Invalid);
		purchase.setOrderId(order_id);
		purchase.setPayload("No Payload Info");
		purchase.setPrice			(price);  
		purchase.setStore			("StudioStore");
		
		PurchaseTrackingRequest	request	= new	PurchaseTrackingRequest ( purchase ); 
		request . send ( activity );      
	}

	
    /**
     * Decodes the drawable whose id is in the static CloseBtnImgResource, so that field must be
     * set first; an exception is logged and leaves close_button unchanged.
     */
    public void SetCloseBtnImg()
    {
		try
		{
			close_button = BitmapFactory.decodeResource(activity.getResources(), CloseBtnImgResource);
		}
		catch(Exception e)
		{
			MabLog.msg( "SIFPlayHavenInterstitialProvider Unable to load close button image" );
			e.printStackTrace();
		}
    }
    
    /**
     * Static, so every provider instance shares the same resource id.
     */
    public static int CloseBtnImgResource;
    
    
    /**
     * Reports the dismissal unless a purchase is pending. When the dismiss type is SelfClose it
     * also reports a click. It then drops the placement, so the slot needs a new Preload before
     * Show or IsReady succeed again.
     */
    @Override
	public void contentDismissed(Placement placement, DismissType type, Bundle data) 
	{	
        MabLog.msg("SIFPlayHavenInterstitialProvider.onDismissedContent");
        
        // A purchase stands in for the dismissal of the content it came with. It is cleared here,
        // so later dismissals reach the dismissed callback.
        if(current_purchase == null) activity.runOnRenderThread(new Runnable() {
	         public void run() { nativePlayHavenDismissed(thiz);}});
        current_purchase = null;
        
        if (type == DismissType.SelfClose) 
        {
            activity.runOnRenderThread(new Runnable() {
                public void run() { nativePlayHavenClicked(thiz);}});
        }
		placements.remove(placement.getPlacementTag());
    }

	@Override
	public void viewFailed(PlayHavenView pview, PlayHavenException error) 
	{
	}

	/**
	 * Reports the failure to native code and drops the placement, so Show and IsReady return false
	 * for the slot until it is preloaded again.
	 */
	@Override
	public void contentFailed(Placement placement, PlayHavenException error)
	{
        MabLog.msg("SIFPlayHavenInterstitialProvider.onFailedToDisplayContent:"+error.getMessage());
        
        activity.runOnRenderThread(new Runnable() {
            public void run() { nativePlayHavenFailed(thiz);}});    
        
		placements.remove(placement.getPlacementTag());
	}

	/**
	 * Only signals native code; Preload puts the placement in the map before it calls preload, so
	 * the stored entry already exists.
	 */
	@Override
	public void contentLoaded(Placement placement) 
	{	
        MabLog.msg("SIFPlayHavenInterstitialProvider.onReceivedContent");   
    	activity.runOnRenderThread(new Runnable() {
	         public void run() { nativePlayHavenContentReceived(thiz);}});	
	}
	
	/**
	 * A Purchase dismissal sends each entry of the data.purchase list to onMadePurchase, and a
	 * Reward dismissal sends each entry of data.reward to onReward; a null bundle returns early.
	 */
	public void viewDismissed(PlayHavenView pview, PlayHavenView.DismissType dismissType, Bundle data) 
    {

        if( dismissType == DismissType.Purchase )
        {
            if(data == null) return;
            List<Purchase> purchases = data.getParcelableArrayList( "data.purchase" );
            for(Purchase purchase : purchases)
            {
                    onMadePurchase(purchase);
            }
        }

        if( dismissType == DismissType.Reward )
        {
            if(data == null) return;
            List<Reward> rewards = data.getParcelableArrayList( "data.reward" );
            for(Reward reward : rewards)
            {
                onReward(reward);
            }
        }
    }

    public void onMadePurchase(final Purchase purchase)
    {
        // Recording the purchase here suppresses the dismissed callback in contentDismissed. The
        // runnable hands on the purchase it was queued for.
        current_purchase = purchase;
        MabLog.msg("SIFPlayHavenInterstitialProvider.onMadePurchase");

        // Only the purchase's SKU is passed on to native code.
        activity.runOnRenderThread(new Runnable() {
            public void run() { nativePlayHavenIAPRequest(thiz, purchase.getSKU());}});
    }

    public void onReward(final Reward reward)
    {
        MabLog.msg("SIFPlayHavenInterstitialProvider.onReward");
        
        activity.runOnRenderThread(new Runnable() {
			// Passes the reward tag and its quantity, converted to an int, to native code.
			public void run() { nativePlayHavenReward(thiz, reward.getTag(), reward.getQuantity().intValue());}});
    }

    ////native callbacks   
    private native void nativePlayHavenContentRequested(long thiz);
    /**
     * Native entry points, each receiving the handle held in thiz.
     */
    private native void nativePlayHavenContentReceived(long thiz);
    private native void nativePlayHavenNoContent(long thiz);
    private native void nativePlayHavenStarted(long thiz);
    private native void nativePlayHavenDismissed(long thiz);
    private native void nativePlayHavenFailed(long thiz);
    private native void nativePlayHavenClicked(long thiz);
    private native void nativePlayHavenIAPRequest(long thiz, String product_id);
    private native void nativePlayHavenReward(long thiz, String product_id, int amount);

    
}
