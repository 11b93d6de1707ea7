/*
 * Wraps the SponsorPay video-offer library for native code identified by the thiz handle.
 * Initialise stores the credentials, starts the library on the UI thread and hooks
 * OnActivityResult. PreloadVideo asks for an offer intent, and requestListener stores the result
 * in intent and offers_available and reports readiness through OnVideoReady. ShowVideo launches
 * the stored intent with SP_REQUEST_CODE, and the matching activity result clears the offer,
 * reports a reward if the engagement finished and always reports the close.
 */
package com.galvarex;

import android.content.Intent;
import android.os.Handler;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.utils.SponsorPayLogger;

public class SIFSponsorPay
{    
    /**
     * Marks this class's video activity result; OnActivityResult ignores every other request code.
     */
    private static final int SP_REQUEST_CODE = 59021;

    private MabActivity activity;
    private String app_id;
    private String security_token;
    private long thiz;

    /**
     * Offer intent from the last successful request, cleared by the failure callbacks and by each
     * video result, so one preload allows one showing.
     */
    private Intent intent;
    private boolean offers_available;
    /**
     * Passed to the library's logging switch in Initialise.
     */
    private boolean testing = false;

    public SIFSponsorPay(long _thiz)
    {
        thiz = _thiz;
        activity = MabActivity.getInstance();
        intent = null;
        offers_available = false;
    }

    /**
     * The fields are set on the calling thread before the UI-thread runnable reads them. A
     * RuntimeException from the library start is logged, and the result hook is added in either
     * case because it sits outside the runnable.
     */
    public void Initialise(String _app_id, String _security_token, boolean _testing)
    {
        app_id = _app_id;
        security_token = _security_token;
        testing = _testing;
        activity.runOnUiThread(new Runnable() {
            public void run()
            {
                SponsorPayLogger.enableLogging(testing);
                SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);

                try
                {
                    SPBrandEngageClient.INSTANCE.setShowRewardsNotification(false);
                    SponsorPay.start(app_id, null, security_token, MabActivity.getInstance());
                }
                catch( java.lang.RuntimeException e )
                {
                    MabLog.msg("SIFSponsorPay.java - Constructor, Exception thrown: " + e.getLocalizedMessage());
                }

            }
        });
        activity.OnActivityResult.add(this, "OnActivityResult");
    }

    /**
     * Zeroes the handle and removes the result hook added by Initialise.
     */
    public void Destroy()
    {
        thiz = 0;
        activity.OnActivityResult.remove(this, "OnActivityResult");
    }

    /**
     * Reuses the credentials stored by Initialise, so Initialise must run first.
     */
    public void StartSession()
    {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try
                {
                    SponsorPay.start( app_id, null, security_token, MabActivity.getInstance());
                }
                catch( java.lang.RuntimeException e )
                {
                    MabLog.msg("SIFSponsorPay.java - StartSession() Exception thrown: " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Skips the request while an offer is already held; the outcome arrives later through
     * requestListener, not as a return value.
     */
    public void PreloadVideo()
    {
        if (IsVideoReady() == false)
        {
            activity.runOnUiThread(new Runnable(){
               public void run()
               {
                    MabLog.msg("SIFSponsorPay.java - PreloadVideo");
                    SponsorPayPublisher.getIntentForMBEActivity(MabActivity.getInstance(), requestListener, virtualCurrencyListener);
               }
            });
        }
    }

    public boolean IsVideoReady()
    {
            return offers_available;
    }

    /**
     * The return value is read from intent on the calling thread, while the launch checks intent
     * again on the UI thread. So true means an offer was held at call time, not that the activity
     * actually started.
     */
    public boolean ShowVideo()
    {
        boolean return_value = intent != null;
        activity.runOnUiThread( new Runnable() {
                        public void run()
                        {
                            if (intent != null)
                            {
                                MabActivity activity = MabActivity.getInstance();
                                activity.startActivityForResult(intent, SP_REQUEST_CODE);
                            }
                        }
        });

        return return_value;
    }

    public void OnActivityResult(int requestCode, int resultCode, final Intent data)
    {
        switch(requestCode)
        {
                case SP_REQUEST_CODE:
                        // The handling is posted with a one-second delay on a Handler tied to the
                        // calling thread's Looper.
                        new Handler().postDelayed(new Runnable(){
                                @Override
                                public void run()
                                {
                                        // Without data (the user backed out) there is no status
                                        String engagement_status = (data == null) ? null : data.getStringExtra( "ENGAGEMENT_STATUS" );
                                        MabLog.msg("SIFSponsorPay - activity result, status=" + engagement_status);

                                        // The stored offer is spent here, so PreloadVideo must run
                                        // again before the next ShowVideo.
                                        intent = null;
                                        offers_available = false;
                                        // The constant is the receiver of equals, so a null status
                                        // just counts as not finished. OnVideoClosed follows
                                        // whatever the status.
                                        if("CLOSE_FINISHED".equals(engagement_status))
                                        {
                                                OnRewardReceived();
                                        }

                                        OnVideoClosed();
                                }
                        }, 1000);
                        break;
                default:
                        break;
        }
    }

    public void OnRewardReceived()
    {
            activity.runOnRenderThread(new Runnable(){
                    public void run(){
                            nativeRewardReceived(thiz);}});
    }

    public void OnVideoClosed()
    {
            activity.runOnRenderThread(new Runnable(){
                    public void run(){
                            nativeVideoClosed(thiz);}});
    }

    public void OnVideoReady(final boolean ready)
    {
            activity.runOnRenderThread(new Runnable(){
                    public void run(){
                            nativeVideoReady(thiz, ready);}});
    }

    /**
     * Both currency callbacks only log; the reward reported to native code comes from the activity
     * result status instead.
     */
    private SPCurrencyServerListener virtualCurrencyListener = new SPCurrencyServerListener()
    {
        @Override
        public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse successfulAdsResponse)
        {
            MabLog.msg("SIFSponsorPay - onSPCurrencyDeltaReceived() - VCS coins received: " + successfulAdsResponse.getDeltaOfCoins());
        }

        @Override
        public void onSPCurrencyServerError(SPCurrencyServerErrorResponse errorResponse)
        {
            MabLog.msg("SIFSponsorPay - onSPCurrencyServerError() error: " + errorResponse.getErrorMessage());
        }
    };

    /**
     * Each outcome sets intent and offers_available together and then reports readiness, so
     * IsVideoReady and ShowVideo stay in agreement.
     */
    private SPBrandEngageRequestListener requestListener = new SPBrandEngageRequestListener()
    {
        @Override
        public void onSPBrandEngageOffersAvailable(final Intent mbeIntent)
        {
            MabLog.msg("SIFSponsorPay - onSPBrandEngageOffersAvailable() - intent available");
            intent = mbeIntent;
            offers_available = true;
            OnVideoReady(offers_available);
        }

        @Override
        public void onSPBrandEngageOffersNotAvailable()
        {
            MabLog.msg("SIFSponsorPay - onSPBrandEngageOffersNotAvailable() - no offers for the moment");
            intent = null;
            offers_available = false;
            OnVideoReady(offers_available);
        }

        @Override
        public void onSPBrandEngageError(final String errorMessage)
        {
            MabLog.msg("SIFSponsorPay - onSPBrandEngageError() - an error occurred: " + errorMessage);
            intent = null;
            offers_available = false;
            OnVideoReady(offers_available);
        }
    };

    // native functions
    private static native void nativeVideoReady(long thiz, boolean ready);
    private static native void nativeRewardReceived(long thiz);
    private static native void nativeVideoClosed(long thiz);
}
