/*
 * Connects an Android activity to the Facebook SDK for native game code. It handles session login
 * and logout, the publish permission, friend and user queries, share, feed and request dialogs,
 * score, achievement and story posts, and incoming app requests. Most public methods that show UI
 * or open sessions hop onto the UI thread, either through the main-looper handler or through
 * runOnUiThread. Results go back to native code through the native methods, each run through
 * MabActivity's render thread. The host activity must forward its lifecycle calls and
 * onActivityResult so the UiLifecycleHelper can track the session and any pending native share
 * dialog.
 */
package com.galvarex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SIFFacebook 
{
	// Permissions
	private final static int	PERMISSION_REQUEST_CODE = 12321;
	/**
	 * Single permission that AddPublishPermissions requests and that onActivityResult and
	 * HasPublishPermissions look for in the session's permission list.
	 */
	private final static String PERMISSIONS = "publish_stream";

	
	/**
	 * Set by onCreate and used for every dialog, session open and UI-thread hop, so it must be the
	 * activity currently showing.
	 */
	private Activity activity = null;
	/**
	 * Built once and kept across later onCreate calls; each lifecycle forward is skipped while it
	 * is still null.
	 */
	private UiLifecycleHelper uiHelper = null;
	/**
	 * Receives session state changes from the lifecycle helper and from openForRead, and turns
	 * them into nativeOnFacebookLogIn calls.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Used only by Authenticate, to decide whether the session it opened still needs openForRead.
	 */
	private Session.StatusCallback authenticatedSessionStatusCallback = new AuthenticatedSessionStatusCallback();
	/**
	 * Receives native share and story dialog results once onActivityResult hands them to the
	 * helper.
	 */
	private FacebookDialog.Callback dialogCallback = new DialogCallback();
	
	/**
	 * Bound to the main looper, so calls arriving from the render thread can run SDK UI work on
	 * the UI thread.
	 */
	private Handler handler;
	private long	thiz;

	/**
	 * onCreate runs before the handler exists, so nothing in onCreate may post to it.
	 */
	public SIFFacebook (Activity a_activity, Bundle a_savedInstanceState)
	{
		onCreate(a_activity, a_savedInstanceState);
		handler = new Handler ( Looper.getMainLooper() );
	}

	/**
	 * When the activity is re-created, this swaps in the new activity but keeps the helper, which
	 * still holds the activity it was first built with.
	 */
	public void onCreate (Activity a_activity, Bundle a_savedInstanceState) 
	{
		activity = a_activity;
		
		if (uiHelper == null) 
		{
	        uiHelper = new UiLifecycleHelper(a_activity, statusCallback);
	    }
	    uiHelper.onCreate(a_savedInstanceState);
	}
	
	public void onSaveInstanceState(Bundle a_outState)
    {
    	if(uiHelper != null)
    	{
    		uiHelper.onSaveInstanceState(a_outState);
    	}
    }
	
	public void onResume()
	{
		if (uiHelper != null)
		{
			uiHelper.onResume();
		}
	}
	
	public void onPause()
	{
		if (uiHelper != null)
		{
			uiHelper.onPause();
		}
	}
	
	public void onStop()
	{
		if (uiHelper != null)
		{
			uiHelper.onStop();
		}
	}
	
	public void onDestroy()
	{
		if (uiHelper != null)
		{
			uiHelper.onDestroy();
		}
	}
	
	/**
	 * The helper handles the result first, so that logins and tracked share dialogs complete. Only
	 * for PERMISSION_REQUEST_CODE, and only with an open session, is native code then told whether
	 * publish_stream is now granted.
	 */
	public void onActivityResult(int a_requestCode, int a_resultCode, Intent a_data)
	{
		MabLog.msg("SIFAndroidFacebook::onActivityResult(), requestCode: " + a_requestCode + ", resultCode: " + a_resultCode);
		Session session = Session.getActiveSession();
		MabLog.msg("Session: " + session);
		if(uiHelper != null)
		{
			uiHelper.onActivityResult(a_requestCode, a_resultCode, a_data, dialogCallback);
			if(a_requestCode == PERMISSION_REQUEST_CODE)
			{
				MabLog.msg("Permissions Request Callback");
				if(session.isOpened())
				{
					final boolean success = session.getPermissions().contains(PERMISSIONS);
					// The flag is copied into a final local so the render-thread Runnable can
					// capture it.
					MabActivity.getInstance().runOnRenderThread(new Runnable() { @Override public void run() { nativeOnFacebookPermissionsGranted(success); } });
				}
			}
		}
	}
	
		
	/**
	 * With show_ui false, openActiveSession only opens a session from a cached token and shows no
	 * login screen; the outcome arrives in AuthenticatedSessionStatusCallback.
	 */
	public void Authenticate(final boolean show_ui)
	{
		MabLog.msg("SIFAndroidFacebook Authenticating facebook now, show_ui: " + show_ui);
		
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				MabLog.msg("SIFAndroidFacebook open active session if cached");
				Session.openActiveSession(activity, show_ui, authenticatedSessionStatusCallback);
			}
		});
	}
	
	/**
	 * Reads the active session directly on the calling thread, with no posting.
	 */
	public boolean IsAuthenticated()
	{
		Session session = Session.getActiveSession();
		boolean is_open = session.isOpened();
		MabLog.msg("SIFAndroidFacebook IsSessionOpen: " + is_open);
		return is_open;
	}

	/**
	 * The network check runs off the UI thread; if the Graph rejects the token, onPostExecute logs
	 * out and re-authenticates with UI.
	 */
	public void ValidateAuthentication()
	{
		MabLog.msg("SIFAndroidFacebook ValidateAuthentication");
		
		new ValidateAuthenticationTask().execute();
	}
	
	public void Logout()
	{
		Session session = Session.getActiveSession();
		MabLog.msg("SIFAndroidFacebook Logout");
		session.closeAndClearTokenInformation();
	}
	
	/**
	 * Native code gets the friends as two parallel arrays, where index i in both refers to the
	 * same user. A null list gives two empty arrays, not null.
	 */
	public void GetFriendsList()
	{
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				Session session = Session.getActiveSession();
				
				Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback()
				{
					@Override
					public void onCompleted(List<GraphUser> users, Response response)
					{
						int len = 0;
						if(users != null)
						{
							len = users.size();
						}
						int index = 0;
						final String[] friend_ids = new String[len];
						final String[] friend_names = new String[len];
						if(users != null)
						{
							for(GraphUser user : users)
							{
								friend_ids[index] = user.getId();
								friend_names[index] = user.getName();
								index ++;
							}
						}
						// init copies the array references into this Runnable's own fields and
						// returns this, so it can be built and passed in one expression.
						MabActivity.getInstance().runOnRenderThread( 
								(new Runnable() 
								{ 
									private String[] friend_ids;
									private String[] friend_names;

									@Override 
									public void run() { nativeOnFacebookFriendsListRecieved(friend_ids, friend_names); } 
									
									public Runnable init(String[] a_friend_ids, String[] a_friend_names)
									{
										friend_ids = a_friend_ids;
										friend_names = a_friend_names;
										return this;
									}
								}).init(friend_ids, friend_names));
						
						
					}
				});
				request.executeAsync();
			}
		});
			
		
	}
	
	/**
	 * Sends the user id and the active session's access token to native code. A null user sends
	 * nothing, and any exception is only logged.
	 */
	public void GetUserDetail()
	{
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				
				Session session = Session.getActiveSession();
				
				Request request = Request.newMeRequest(session, new Request.GraphUserCallback()
				{
					@Override
					public void onCompleted(GraphUser user, Response response)
					{
						// The session is read again when the callback runs, so the token sent is
						// the one current at that moment.
						Session session = Session.getActiveSession();
						try
						{
							MabLog.msg("SIFAndroidFacebook User Details Recieved " + user);
							if(user != null)
							{
								final String userId = user.getId();
								final String sessionToken = session.getAccessToken();
								MabActivity.getInstance().runOnRenderThread( (new Runnable() { @Override public void run() { nativeOnFacebookUserDetailRecieved(userId, sessionToken); } }));
							}
						}
						catch(Exception e)
						{
							MabLog.msg("SIFAndroidFacebook Fail to get user details");
							e.printStackTrace();
						}
						
					}
				});
				request.executeAsync();
			}
		});
		
		
	}
	
	/**
	 * Every key in the caller's bundle becomes a requests-dialog parameter. Native code receives
	 * the number of recipients the dialog returns.
	 */
	public void SendPlayAppRequest(final Bundle bundle)
	{
		handler.post(new Runnable()
		{	
			@Override
			public void run()
			{
				WebDialog dialog = new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), bundle).setOnCompleteListener(new WebDialog.OnCompleteListener()
				{	
					@Override
					public void onComplete(Bundle values, FacebookException error)
					{
						MabLog.msg("SIFAndroidFacebook Completed sending play app request");
						// Count of recipients, named to[0], to[1], ... It stays 0 when the dialog
						// is cancelled, fails or names none.
						int sent_to = 0;
						if(values != null)
						{
							// Recipients are numbered from zero, so this counts until the first
							// gap. With to[0] and to[1] present, the checks for 0 and 1 pass,
							// to[2] fails, and sent_to ends at 2.
							while(values.containsKey("to[" + sent_to + "]"))
							{
								sent_to++;
							}
						}
						final int requests_sent = sent_to;
						MabActivity.getInstance().runOnRenderThread( (new Runnable() { @Override public void run() { nativeOnFacebookInviteComplete(requests_sent); } }));
						
					}
				}).build();
				Window dialogWindow = dialog.getWindow();
				// The fullscreen flag is set on the dialog's own window before show, so the dialog
				// matches a fullscreen game.
				dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				dialog.show();
			}
		});
		
		
		
	}
	
	/**
	 * Prefers the native share dialog, whose result arrives later through onActivityResult and
	 * DialogCallback. Otherwise it falls back to the web feed dialog, which reports through its
	 * own listener.
	 */
	public void PostToFeed(final Bundle bundle)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				if (FacebookDialog.canPresentShareDialog(activity.getApplicationContext(), 
			    		FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) 
				{    
					// Only the keys name, caption, description, link and picture are read here,
					// while the web fallback passes the whole bundle as dialog parameters.
					FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
	                .setName(bundle.getString("name"))
	                .setCaption(bundle.getString("caption"))
	                .setDescription(bundle.getString("description"))
	                .setLink(bundle.getString("link"))
	                .setPicture(bundle.getString("picture"))
	                .build();
	               // Tracking the pending call lets the helper match the later activity result to
	               // this dialog and call dialogCallback.
	               uiHelper.trackPendingDialogCall(shareDialog.present());
			    } 
				else 
				{
			        // Fallback: publish the post using the Feed Dialog
			    	WebDialog feedDialog = new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), bundle)
			    	.setOnCompleteListener(new WebDialog.OnCompleteListener()
			    	{
			        	public void onComplete(Bundle values, FacebookException error)
			        	{
			        		MabLog.msg("SIFAndroidFacebook Completed post to feed request");
			        		
							boolean success = false;			
							
							if(values != null)
							{
								// Only a returned post_id counts as a post; null values or a
								// result without that key report false.
								success = values.containsKey("post_id");
							}
							
							final boolean completed = success;
							MabActivity.getInstance().runOnRenderThread( (new Runnable() { @Override public void run() { nativeOnFacebookShareComplete(completed); } }));			
						}
			    	})
			    	.build();
			    	Window dialogWindow = feedDialog.getWindow();
			    	dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			    	feedDialog.show();
				}
		    
				
				
			}
		});

	}

	/**
	 * Guards both story methods; when it returns false they do nothing and native code hears
	 * nothing.
	 */
	public boolean CanShareStory()
	{
		return FacebookDialog.canPresentOpenGraphActionDialog(activity.getApplicationContext(), 
	    		FacebookDialog.OpenGraphActionDialogFeature.OG_ACTION_DIALOG);
	}
	
	/**
	 * The action's property named by object_name holds object_url. The native action dialog is
	 * then shown, with a bitmap from "image" attached when that key exists.
	 */
	public void PostStoryToFeed(final Bundle bundle)
	{
		if(CanShareStory())
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					FacebookDialog shareDialog;
					OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
					String object = bundle.getString("object_name");
			
					action.setProperty(object, bundle.getString("object_url"));
					
					if (bundle.containsKey("image")) {
						
						// A value under "image" that is not a Bitmap throws ClassCastException
						// here; the builder takes a list, so the single bitmap is wrapped in one.
						Bitmap imageBmp = (Bitmap) bundle.get("image");
						List<Bitmap> imageList = new ArrayList<Bitmap>();
						imageList.add(imageBmp);
				
						shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(activity, action, bundle.getString("action"), object)
						.setImageAttachmentsForAction(imageList,true)
						.build();
						
						uiHelper.trackPendingDialogCall(shareDialog.present());
						
					}
					else
					{
						shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(activity, action, bundle.getString("action"), object)
						.build();
						
						uiHelper.trackPendingDialogCall(shareDialog.present());
					}
					
				}
				
			});
		}

	}
	
	/**
	 * Same flow as PostStoryToFeed, except that the action property holds a new object of type
	 * object_type, made for posting, instead of a URL string.
	 */
	public void PostCustomStoryToFeed(final Bundle bundle)
	{
		if(CanShareStory())
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					FacebookDialog shareDialog;
					OpenGraphObject object = OpenGraphObject.Factory.createForPost(bundle.getString("object_type"));
			
					OpenGraphAction action = OpenGraphAction.Factory.createForPost();
					String object_name = bundle.getString("object_name");
					action.setProperty(object_name, object);
					
					if (bundle.containsKey("image")) {
						
						Bitmap imageBmp = (Bitmap) bundle.get("image");
						List<Bitmap> imageList = new ArrayList<Bitmap>();
						imageList.add(imageBmp);
				
						shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(activity, action, bundle.getString("action"), object_name)
						.setImageAttachmentsForAction(imageList,true)
						.build();
						
						uiHelper.trackPendingDialogCall(shareDialog.present());
						
					}
					else
					{
						shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(activity, action, bundle.getString("action"), object_name)
						.build();
						
						uiHelper.trackPendingDialogCall(shareDialog.present());
					}
					
				}
				
			});
		}

	}
	
	/**
	 * Returns the active session's token on the calling thread, with no check that the session is
	 * open.
	 */
	public String GetAuthenticationToken()
	{
		MabLog.msg("SIFAndroidFacebook::GetAuthenticationToken()");
		Session session = Session.getActiveSession();
		return session.getAccessToken();
	}	
	
	/**
	 * The audience is set to friends and the request carries PERMISSION_REQUEST_CODE, so the grant
	 * is reported from onActivityResult; nothing happens without an active session.
	 */
	public void AddPublishPermissions()
	{
		MabLog.msg("SIFAndroidFacebook::AddPublishPermissions()");
		Session session = Session.getActiveSession();
		if (session != null)
		{
			Session.NewPermissionsRequest perm_request = new Session.NewPermissionsRequest(activity, PERMISSIONS).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(PERMISSION_REQUEST_CODE);
			session.requestNewPublishPermissions(perm_request);
		}	
	}
	
	/**
	 * Returns false when there is no active session, otherwise whether publish_stream is among the
	 * granted permissions.
	 */
	public boolean HasPublishPermissions()
	{
		MabLog.msg("SIFAndroidFacebook::HasPublishPermissions()");
		Session session = Session.getActiveSession();
		if (session == null)
		{
			return false;
		}
		else
		{		
			return session.getPermissions().contains(PERMISSIONS);
		}		
	}
	
	/**
	 * The score is sent as a decimal string, so 1500 becomes "1500". The outcome is only logged
	 * and native code is not told.
	 */
	public void PublishScore(long score)
	{
		MabLog.msg("SIFAndroidFacebook::PublishScore( "+score+" )");
		Bundle bundle = new Bundle();
		bundle.putString("score", ""+score);

		Request post_request = new Request(Session.getActiveSession(), "me/scores", bundle, HttpMethod.POST, new Request.Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				FacebookRequestError error = response.getError();
				if (error != null)
				{
					MabLog.msg("SIFAndroidFacebook::PublishScore() failed: " + error.getErrorMessage());
				}
				else
				{
					MabLog.msg("SIFAndroidFacebook::PublishScore() success");
				}
				
			}
		});
		Request.executeBatchAsync(post_request);
	}
	
	public void PublishAchievement(String achievement_url)
	{
		MabLog.msg("SIFAndroidFacebook::PublishAchievement( "+achievement_url+" )");
		Bundle bundle = new Bundle();
		// Concatenating with "" turns a null argument into the text "null", not a missing
		// parameter.
		bundle.putString("achievement", ""+achievement_url);

		Request post_request = new Request(Session.getActiveSession(), "me/achievements", bundle, HttpMethod.POST, new Request.Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				FacebookRequestError error = response.getError();
				if (error != null)
				{
					MabLog.msg("SIFAndroidFacebook::PublishAchievement() failed: " + error.getErrorMessage());
				}
				else
				{
					MabLog.msg("SIFAndroidFacebook::PublishAchievement() success");
				}
				
			}
		});
		Request.executeBatchAsync(post_request);
	}
	
	/**
	 * action is used as the Graph path and extras as its POST parameters; the result is only
	 * logged.
	 */
	public void PublishStory(String action, Bundle extras)
	{
		MabLog.msg("SIFAndroidFacebook::PublishStory( "+action+", "+extras+" )");
		Request post_request = new Request(Session.getActiveSession(), action, extras, HttpMethod.POST, new Request.Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				FacebookRequestError error = response.getError();
				if (error != null)
				{
					MabLog.msg("SIFAndroidFacebook::PublishStory() failed: " + error.getErrorMessage());
				}
				else
				{
					MabLog.msg("SIFAndroidFacebook::PublishStory() success");
				}
				
			}
		});
		Request.executeBatchAsync(post_request);
	}
	
    public void PublishCustomStory(String action, Bundle params)
    {
		MabLog.msg("SIFAndroidFacebook::PublishCustomStory( "+action+", "+params+" )");
        Request post_request = new Request(Session.getActiveSession(), action, params, HttpMethod.POST, new Request.Callback()
        {
            @Override
            public void onCompleted(Response response)
            {
                FacebookRequestError error = response.getError();
                if (error != null)
                {
                    MabLog.msg("SIFAndroidFacebook::PublishCustomStory() failed: " + error.getErrorMessage());
                }
                else
                {
                    MabLog.msg("SIFAndroidFacebook::PublishCustomStory() success");
                }

            }
        });
        Request.executeBatchAsync(post_request);
    }
	
	/**
	 * Opens a requests dialog with fixed message, action_type and object_id values; its outcome is
	 * only logged.
	 */
	public void SendRequest()
	{
		handler.post(new Runnable()
		{	
			@Override
			public void run() 
			{
				Bundle params = new Bundle();
			    params.putString("message", "Message!");
			    params.putString("action_type", "askfor");
			    params.putString("object_id", "751783348219706");
			 
			    WebDialog requestsDialog = ( new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params))
			    .setOnCompleteListener(new WebDialog.OnCompleteListener() 
			    {
		            public void onComplete(Bundle values, FacebookException error) 
		            {
		            	if (error != null) 
		            	{
		            		MabLog.msg("SIFAndroidFacebook::SendRequest() failed");
		            	} 
		            	else
		            	{
		            		MabLog.msg("SIFAndroidFacebook::SendRequest() success");
		            	}
		            }
		        })
		        .build();
			    requestsDialog.show();	
			}
		});
	}
	
	
	/**
	 * friend_ids is a comma-separated list of user ids placed in "to", which preselects the
	 * recipients. Native code hears false on error, otherwise whether the dialog returned a
	 * "request" value.
	 */
	public void SendBoost(final String friend_ids)
	{
		handler.post(new Runnable()
		{	
			@Override
			public void run() 
			{

				Bundle params = new Bundle();
			    params.putString("message", "Message!");
			    params.putString("action_type", "send");
			    params.putString("object_id", "751783348219706");
			    params.putString("to", friend_ids); // comma separated user ids
			    
			    WebDialog requestsDialog = ( new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params))
			    .setOnCompleteListener(new WebDialog.OnCompleteListener() 
			    {
		            public void onComplete(Bundle values, FacebookException error) 
		            {
		            	if (error != null) 
		            	{
		            		MabLog.msg("SIFAndroidFacebook::SendRequest() failed");
		            		MabActivity.getInstance().runOnRenderThread( (new Runnable() { @Override public void run() { nativeOnFacebookBoostSent(false); } }));	
		            	} 
		            	else
		            	{
		            		MabLog.msg("SIFAndroidFacebook::SendRequest() success");
		            		// A result with no "request" key, such as a dismissed dialog, reports
		            		// false.
		            		final boolean success = (values.getString("request") != null);
		            		MabActivity.getInstance().runOnRenderThread( (new Runnable() { @Override public void run() { nativeOnFacebookBoostSent(success); } }));	
		            	}
		            }
		        })
		        .build();
			    requestsDialog.show();	
			}
		});
	}
	
	/**
	 * Fetches pending app requests and gives native code three parallel arrays: sender id, sender
	 * name and action type. Each fetched request is then deleted so it is not delivered again. A
	 * JSONException in the first loop happens before anything is delivered or deleted.
	 */
	public void CheckForRequests()
	{
		MabLog.msg("SIFAndroidFacebook::CheckForRequests()");
		
		activity.runOnUiThread(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		       	Bundle bundle = new Bundle();
				bundle.putString("fields", "id,from,action_type");
				
				Request request = new Request( Session.getActiveSession(), "me/apprequests", bundle, HttpMethod.GET, new Request.Callback()
				{
					@Override
					public void onCompleted(Response response)
					{
						FacebookRequestError error = response.getError();
						
						if (error != null)
						{
							 MabLog.msg("SIFAndroidFacebook::CheckForRequests() failed: " + error.getErrorMessage());
						}
						else
						{
							MabLog.msg("SIFAndroidFacebook::CheckForRequests() success");
							GraphObject obj = response.getGraphObject();
							if ( obj != null)
							{
								try
								{
								  JSONArray list = obj.getInnerJSONObject().getJSONArray("data");
								  if (list != null)
								  {
									  int numRequests = list.length();
									  
									  final String[] friend_ids = new String[numRequests];
									  final String[] friend_names = new String[numRequests];
									  final String[] action_types = new String[numRequests];
									  for (int i = 0; i < numRequests; i++)
									  {
										  JSONObject req = list.getJSONObject(i);
										  JSONObject from = req.getJSONObject("from");
										  // A request without a "from" object makes getJSONObject
										  // throw, which ends processing in the catch below.
										  if (from != null)
										  {
											  friend_ids[i] = from.getString("id");
											  friend_names[i] = from.getString("name");
										  }
										  action_types[i] = req.getString("action_type");
									  }
									  
									  // Delivered before any delete is sent, so native code gets
									  // the list even if a later delete fails.
									  MabActivity.getInstance().runOnRenderThread(new AppRequestReciever(friend_ids, friend_names, action_types));
									  
									  // delete requests
									  for (int i = 0; i < numRequests; i++)
									  {
										  JSONObject req = list.getJSONObject(i);
										  String id = req.getString("id");
										  
										  // Each delete makes its own hop to the UI thread and
										  // sends its own request.
										  DeleteRequest(id);
									  }
								  }
								}
								catch(JSONException e)
								{
									MabLog.msg("SIFFacebook::CheckForRequests - error handling request data");
									e.printStackTrace();
								}
								
							}
						}
					}
				});
				
				Request.executeBatchAsync(request);
		    }
		});
		
	}
	
	public void DeleteRequest(final String request_id)
	{
		  activity.runOnUiThread(new Runnable() 
		  {
			    @Override
			    public void run() 
			    {
			    	// The request id alone is the Graph path; DELETE needs no parameters, hence
			    	// null.
			    	Request delete_request = new Request( Session.getActiveSession(), request_id, null, HttpMethod.DELETE, new Request.Callback()
					{
						@Override
						public void onCompleted(Response response)
						{
							MabLog.msg("SIFAndroidFacebook::DeleteRequest() success");
						}
				    });
					
					Request.executeBatchAsync(delete_request);
			    } 
		  });

	}
	
	/**
	 * Acts only when the URL's query contains "notif". Each id in the request_ids parameter is
	 * fetched, passed to native code and deleted. A malformed URL is only logged.
	 */
	public void HandleDeepLink(String url_string)
	{
		  try 
		  {
			final URL url = new URL(url_string);
			final String query = url.getQuery();
			if (query != null && query.indexOf("notif") >= 0)
			{
				// get id's of requests
				activity.runOnUiThread(new Runnable() 
				{
				    @Override
				    public void run() 
				    {
						// Takes the value of the first request_ids pair. For the query
						// a=1&request_ids=11,22, the second token matches, req_string becomes
						// "11,22", and two GET requests follow, one for "11" and one for "22".
						String[] tokens = query.split("&");
						String req_string = "";
						for (int i = 0; i < tokens.length; i++)
						{
							String[] inner_tokens = tokens[i].split("=");
							if (inner_tokens[0].equals("request_ids"))
							{
								req_string = inner_tokens[1];
								break;
							}
						}
						
						String[] ids = req_string.split(",");
						
						// One parameter bundle is shared by every request in the loop, since the
						// fields are the same for each.
						Bundle bundle = new Bundle();
						bundle.putString("fields", "id,from,action_type");
						for (int i = 0; i < ids.length; i++)
						{
							Request request = new Request( Session.getActiveSession(), ids[i], bundle, HttpMethod.GET, new Request.Callback()
							{
								@Override
								public void onCompleted(Response response)
								{
									FacebookRequestError error = response.getError();
									
									if (error != null)
									{
										 MabLog.msg("Handle URL request failed: " + error.getErrorMessage());
									}
									else
									{
										GraphObject obj = response.getGraphObject();
										if ( obj != null)
										{
											try
											{
											  // The Graph answers with the single request itself.
											  JSONObject req = obj.getInnerJSONObject();
											  if (req != null)
											  {
												  // One-element arrays let a single request use the
												  // same native callback as the full list from
												  // CheckForRequests.
												  final String[] friend_ids = new String[1];
												  final String[] friend_names = new String[1];
												  final String[] action_types = new String[1];
												 
												  JSONObject from = req.getJSONObject("from");
												  if (from != null)
												  {
													  friend_ids[0] = from.getString("id");
													  friend_names[0] = from.getString("name");
												  }
												  action_types[0] = req.getString("action_type");
												  
												  MabActivity.getInstance().runOnRenderThread(new AppRequestReciever(friend_ids, friend_names, action_types));
												  
												  String id = req.getString("id");
												  DeleteRequest(id);
											  }
											}
											catch(JSONException e)
											{
												MabLog.msg("SIFFacebook::HandleDeepLink - error handling request data");
												e.printStackTrace();
											}
											
										}
									}
								}
							});
							
							Request.executeBatchAsync(request);
						}
		    		}
		    	});
			   
			 }
			} catch (MalformedURLException e) 
			{
				MabLog.msg("SIFFacebook::HandleDeepLink - bad url: " + url_string);
			}
	}
	
	
	// Passes received app request data to native code
	private class AppRequestReciever implements Runnable
	{

		private String[] friend_ids;
		private String[] action_types;
		private String[] friend_names;

		/**
		 * The arguments arrive in the order ids, names, types and are passed to native code in
		 * that same order.
		 */
		public AppRequestReciever(String[] ids, String[] names, String[] types)
		{
			friend_ids = ids;
			action_types = types;
			friend_names = names;
		}
		
		public void run()
		{
			nativeOnFacebookAppRequestListRecieved(friend_ids, friend_names, action_types);
		}
		
		
	}
	
	// callback methods
	private class SessionStatusCallback implements Session.StatusCallback
	{

		/**
		 * Reports true only for an open session that is also the active one, and false for a
		 * closed session. Any other state, such as opening, reports nothing.
		 */
		@Override
		public void call(final Session session, SessionState sessionState, Exception exception) 
		{

			MabLog.msg("SIFAndroidFacebook::SessionStatusCallback() sessionState: " + sessionState + " exception: " + exception);
			if(session.isOpened() && session == Session.getActiveSession())
			{
				MabActivity.getInstance().runOnRenderThread( (new Runnable() { @Override public void run() { nativeOnFacebookLogIn(true); } })) ;
			}
			else if(session.isClosed())
			{
				MabActivity.getInstance().runOnRenderThread( (new Runnable() { @Override public void run() { nativeOnFacebookLogIn(false); } }) );
			}			
		}
		
	}
	
	private class AuthenticatedSessionStatusCallback implements Session.StatusCallback
	{

		@Override
		public void call(Session session, SessionState sessionState, Exception exception) 
		{
			// A created session (with or without a cached token) is opened for read; an already
			// opened session is passed straight on to the regular status callback.
			
			if (session != null)
			{
				MabLog.msg("SIFAndroidFacebook::AuthenticatedSessionStatusCallback() session is not null");
				if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED) || session.getState().equals(SessionState.CREATED))
				{
					MabLog.msg("SIFAndroidFacebook::AuthenticatedSessionStatusCallback() open session for read");
					// Passing statusCallback sends the result of this open through the same native
					// login report as the helper's state changes.
					session.openForRead(new Session.OpenRequest(activity).setCallback(statusCallback));
				}
				else if (session.getState().equals(SessionState.OPENED) || session.getState().equals(SessionState.OPENED_TOKEN_UPDATED))
				{
					// Called directly with no exception, so native code learns about a session
					// that is already open without a new open.
					statusCallback.call(session, session.getState(), null);
				}
				else
				{
					MabLog.msg("SIFAndroidFacebook::AuthenticatedSessionStatusCallback() session state is not CREATED or OPENED, state: " + sessionState + ", exception: " + exception);
				}
			}
			else
			{
				MabLog.msg("SIFAndroidFacebook::AuthenticatedSessionStatusCallback() session is NULL, state: " + sessionState + ", exception: " + exception);
			}
		}
		
	}
	
	
	/**
	 * Receives results only for the native dialogs registered with trackPendingDialogCall.
	 */
	private class DialogCallback implements FacebookDialog.Callback
	{

		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) 
		{
			MabLog.msg("SIFAndroidFacebook::DialogCallback() error");
			error.printStackTrace();
			MabActivity.getInstance().runOnRenderThread( (new Runnable() { @Override public void run() { nativeOnFacebookShareComplete(false); } }));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) 
		{
			MabLog.msg("SIFAndroidFacebook::DialogCallback() completed");
			// Success needs both completion and the "post" gesture; a dialog that completes with
			// any other gesture reports false.
			boolean completed = 	FacebookDialog.getNativeDialogDidComplete(data);
			boolean did_post = false;
			
			if (completed)
			{
				String gesture = FacebookDialog.getNativeDialogCompletionGesture(data);
				did_post = "post".equals(gesture);
			}
			
			final boolean result = (completed && did_post);
			MabActivity.getInstance().runOnRenderThread( (new Runnable() { @Override public void run() { nativeOnFacebookShareComplete(result); } }));
		}
		
	}
	
	/**
	 * Network access happens in doInBackground, off the UI thread. A session that is not open
	 * returns true, so validation never forces a login.
	 */
	private class ValidateAuthenticationTask extends AsyncTask<Void, Void, Boolean> 
	{
        protected Boolean doInBackground(Void... v) 
        {
    		Session session = Session.getActiveSession();
    		if (!session.isOpened())
    		{
				MabLog.msg("SIFAndroidFacebook ValidateAuthentication: Session closed");
    			return true;
    		}
        	
        	URL url = null;
        	try 
        	{
        		url = new URL("https://graph.facebook.com/me?access_token=" + session.getAccessToken());
        	} 
        	catch(MalformedURLException e) 
        	{
        	}
        	
		    HttpURLConnection conn = null;
			boolean validated = false;
			// Only the Graph's answer can reject the token. Without one (offline, timed out) the
			// catch below keeps it.
			boolean answered = false;
    		try 
    		{
    			conn = (HttpURLConnection) url.openConnection();
    			// Returns once the Graph sends a status line, and only then is answered set.
    			conn.getResponseCode();
    			answered = true;
    			
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// For an HTTP error status, getInputStream throws after answered is already true,
				// so the catch sets validated to false.
				BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
				
				try 
				{
				    byte[] buffer = new byte[1024];
				    int n;
				    while ((n = in.read(buffer)) != -1) 
				    {
				        baos.write(buffer, 0, n);
				    }
				}
				finally
				{
	                in.close();
	            }
				
				String json = baos.toString();
    			
				MabLog.msg("SIFAndroidFacebook ValidateAuthentication: Responce: " + json);
				JSONObject responseObject = new JSONObject(json);
				// A body with an "error" key means the Graph rejected the token; any other JSON
				// body keeps it.
				if (!responseObject.has("error"))
				{
				    validated = true;
				}
    		}
    		catch (Exception e)
    		{
            	e.printStackTrace();
            	// For example, no network makes getResponseCode throw while answered is false, so
            	// validated becomes true and the token is kept.
            	validated = !answered;
            } 
    		finally
    		{
    			if(conn != null)
    			{
    				conn.disconnect();
    			}
            }
    		
    		return validated;
        }
        
        protected void onPostExecute(final Boolean validated) 
        {
        	handler.post(new Runnable()
    		{
    			public void run()
    			{
    	    		// Logout runs first so that the cached token is cleared before
    	    		// Authenticate(true) shows the login screen.
    	    		if (!validated)
    	    		{
    				    // Attempt to reauthenticate with read permissions.
    	    			Logout();
    	    			Authenticate(true);
    	    		}
    			}
    		});
        }
    }
	
	
	/**
	 * Implemented in native code; each is reached only through MabActivity's runOnRenderThread.
	 */
	public native void nativeOnFacebookUserDetailRecieved(String a_userId, String a_accessToken);
	public native void nativeOnFacebookFriendsListRecieved(String[] friend_ids, String[] friend_names);
	public native void nativeOnFacebookLogIn(boolean success);
	public native void nativeOnFacebookInviteComplete(int requestsSent);
	public native void nativeOnFacebookShareComplete(boolean completed);
	public native void nativeOnFacebookPermissionsGranted(boolean granted);
	public native void nativeOnFacebookAppRequestListRecieved(String[] friend_ids, String[] friend_names, String[] action_types);
	public native void nativeOnFacebookBoostSent(boolean success);
	
}
