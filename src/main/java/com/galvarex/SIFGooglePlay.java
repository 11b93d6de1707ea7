/*
 * Bridges native game code, identified by the long handle in object, to Google Play Games, cloud
 * app state and Google+ through one GoogleApiClient. Lifecycle hooks registered in the constructor
 * call Connect and Disconnect, and the connection callbacks move connect_state between
 * disconnected, connecting and connected. Each outcome goes back to native code on the render
 * thread through the native On* methods. A successful connection starts an OAuth token fetch that
 * retries with growing delays. Friend lists are loaded page by page through FriendsAccumulator,
 * and sharing loads the recipients first through ShareRequest.
 */
package com.galvarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.UserRecoverableNotifiedException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Serves as connection callback, failure listener and dialog cancel listener at once, so all of
 * these events land in the methods below.
 */
public class SIFGooglePlay implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		DialogInterface.OnCancelListener {
	
	/**
	 * The constructor sets DISCONNECTED, Connect and Reconnect set CONNECTING, onConnected sets
	 * CONNECTED, and DisconnectClients returns to DISCONNECTED.
	 */
	public static final int
		STATE_UNCONFIGURED = 0,
		STATE_DISCONNECTED = 1,
		STATE_CONNECTING   = 2,
		STATE_CONNECTED    = 3;
	
	/**
	 * Bit flags; CLIENT_ALL is 1 | 4 = 5, which leaves out CLIENT_PLUS.
	 */
	public static final int
		CLIENT_GAMES    = (1 <<0),
		CLIENT_PLUS     = (1 <<1),
		CLIENT_APPSTATE = (1 <<2),
		
		CLIENT_ALL     = (CLIENT_GAMES | 
					CLIENT_APPSTATE);
	
	
	/**
	 * Native handle passed as the first argument of every native callback, so native code can find
	 * the object that made the request.
	 */
	private long            object;
	private int             connect_state;
	private GoogleApiClient google_client;
	/**
	 * When true, a failed connection is not resolved with UI; it is set to false when the user
	 * cancels a resolution, so later attempts show UI again.
	 */
	private boolean 		login_background;
	
	/**
	 * Request codes that let onActivityResult tell which resolution flow a result belongs to.
	 */
	private static final int RESOLVE_ERROR_REQUEST_CODE        = 909;
	private static final int RESOLVE_TOKEN_ERROR_REQUEST_CODE  = 910;
	private static final int RESOLVE_GOOGLE_PLAY_REQUEST_CODE  = 911;
	
	private MabActivity     activity;
	
	/**
	 * The constructor adds CLIENT_PLUS here; onConnected ORs current_client into
	 * connected_clients, and DisconnectClients clears connected_clients.
	 */
	private int clients;
	private int current_client;
	private int connected_clients;
	
	/**
	 * Bounds in seconds for the delay between token fetch attempts.
	 */
	private static final int 
	MIN_TOKEN_DELAY_SECONDS = 1,
	MAX_TOKEN_DELAY_SECONDS = 64;
	
	/**
	 * Delay before the next scheduled token fetch; RefreshToken doubles it up to the maximum, and
	 * OnTokenRefreshed resets it to the minimum.
	 */
	private int token_refresh_delay;
	/**
	 * Bound to the main looper, so delayed token fetches are posted to the UI thread, where
	 * AsyncTask.execute is called.
	 */
	private Handler handler;

	/**
	 * Joined with spaces after "oauth2:" to build the scope string for GoogleAuthUtil.getToken.
	 */
	private LinkedList<String> scopes;
	
	public SIFGooglePlay(long obj) {
		object = obj;
		token_refresh_delay = MIN_TOKEN_DELAY_SECONDS;
		activity = MabActivity.getInstance();
		handler = new Handler(MabActivity.getInstance().getMainLooper());
		scopes = new LinkedList<String>();

		
		// Registers this object's onStart, onStop and onActivityResult, named by string, with the
		// activity's lifecycle hooks.
		MabActivity.OnStart.add(this, "onStart");
		MabActivity.OnStop.add(this, "onStop");
		MabActivity.OnActivityResult.add(this, "onActivityResult");

		scopes.add("https://www.googleapis.com/auth/plus.login");

		clients |= CLIENT_PLUS;
		// Only one client carries the Games, AppState and Plus APIs, so one connect or disconnect
		// covers all three services.
		google_client = new GoogleApiClient.Builder(activity)
		.addApi(Games.API)
		.addApi(AppStateManager.API)
		.addScope(AppStateManager.SCOPE_APP_STATE)
		.addApi(Plus.API)
		.addScope(Plus.SCOPE_PLUS_LOGIN)
		.addScope(Games.SCOPE_GAMES)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this).build();
		
		connect_state = STATE_DISCONNECTED;
	}
	
	/**
	 * Returns a new array built from the scope list.
	 */
	public String [] GetScopes(){
		return scopes.toArray(new String[scopes.size()]);
	}
	
	/**
	 * In the foreground, Play services availability is checked first; if it fails, an error dialog
	 * is shown and the state is left unchanged. Background calls skip the check. Calls made while
	 * connecting or connected are ignored.
	 */
	public void Connect(boolean background) {
		if(!background){
			final SIFGooglePlay play = this;
			final int services_available = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(activity);
	
			if ( services_available != ConnectionResult.SUCCESS) {
	
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {				
						
						// The dialog's result returns through onActivityResult with
						// RESOLVE_GOOGLE_PLAY_REQUEST_CODE, and cancelling it calls onCancel here,
						// which reports a failed login.
						Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
								services_available, activity, 
								RESOLVE_GOOGLE_PLAY_REQUEST_CODE, play);			
						
						// getErrorDialog can return null, so a generic dialog is shown instead.
						if (dialog == null) {
							dialog = (new AlertDialog.Builder(activity))
								.setMessage("Google Play - Unknown Error")
								.setNeutralButton(android.R.string.ok, null)
								.create();
						}
						
						dialog.show();
					}
				});
	
				return;
			}
		}
		
		if( connect_state == STATE_DISCONNECTED ) {
			login_background = background;
			connect_state = STATE_CONNECTING;
			ConnectClients();
		}
	}
	
	/**
	 * Does nothing when already disconnected, so native code does not get a second failed-login
	 * report.
	 */
	public void Disconnect() {
		if( (connect_state == STATE_CONNECTED) || 
			(connect_state == STATE_CONNECTING) ){
			DisconnectClients();
		}
	}	
	
	/**
	 * Sets CONNECTING after asking for a reconnect, whatever the previous state was.
	 */
	public void Reconnect() {
		ReconnectClients();
	}	
	
	/**
	 * Schedules a fetch after the current delay, then doubles the delay. Successive retries wait
	 * 1, 2, 4, 8, 16, 32, 64, 64 seconds.
	 */
	public void RefreshToken() {
		final SIFGooglePlay play = this;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new TokenRefresher(play).execute(new Void[0]);
			}
		}, token_refresh_delay * 1000);
		token_refresh_delay <<= 1;
		if (token_refresh_delay > MAX_TOKEN_DELAY_SECONDS) {
			token_refresh_delay = MAX_TOKEN_DELAY_SECONDS;
		}
	}

	/**
	 * Runs on the render thread from TokenRefresher; a success resets the backoff before the token
	 * goes to native code.
	 */
	public void OnTokenRefreshed(String token) {
		token_refresh_delay = MIN_TOKEN_DELAY_SECONDS;
		OnToken(object, token);
	}	
		
	private void ConnectClients() {
		google_client.connect(); 
	}
		
	private void ReconnectClients() {
		google_client.reconnect();
		connect_state = STATE_CONNECTING;
	}
	
	/**
	 * Always reports a failed login to native code, including when the user cancels a resolution
	 * dialog.
	 */
	private void DisconnectClients() {
		google_client.disconnect();
		connected_clients = 0;
		connect_state = STATE_DISCONNECTED;
		
		MabActivity.getInstance().runOnRenderThread(
		new Runnable() {
			@Override
			public void run() {
				OnLogin(object, false);
			}
		});			
	}
		
	/**
	 * The games calls below use the client without checking connect_state.
	 */
	public void SubmitScore(String leaderboard, long score) {
		Games.Leaderboards.submitScore(google_client, leaderboard, score);
	}
	
	public void UnlockAchievement(String achievement) {
		Games.Achievements.unlock(google_client, achievement);
	}
	
	public void IncrementAchievement(String achievement, int step) {
		Games.Achievements.increment(google_client , achievement, step);
	}
	
	public void DisplayLeaderboard(String leaderboard) {
		// Request code 0 matches no branch in onActivityResult, so the result of these screens is
		// ignored.
		activity.startActivityForResult(
			Games.Leaderboards.getLeaderboardIntent(google_client, leaderboard),0);
	}

	public void DisplayAchievements() {
		activity.startActivityForResult(
			Games.Achievements.getAchievementsIntent(google_client), 0);
	}
		
	/**
	 * Returns whether a load was issued; the data arrives later through LoadStateCallback.
	 */
	public boolean LoadState(int state_key) {
		MabLog.msg("AppStateManager: LoadState");
		if (connect_state == STATE_CONNECTED) {
			AppStateManager.load(google_client, state_key).setResultCallback(
				new LoadStateCallback());
			return true;
		}

		return false;
	}

	public void SaveState(int state_key, byte[] data) {
		MabLog.msg("AppStateManager: SaveState");
		if( connect_state == STATE_CONNECTED)
			AppStateManager.update(google_client, state_key, data);
	}

	public void ResolveState(int state_key, String resolved_version, byte[] resolved_data) {
		MabLog.msg("AppStateManager: ResolveState");
		if( connect_state == STATE_CONNECTED)
			AppStateManager.resolve(google_client, state_key, resolved_version,
					resolved_data);
	}

	public void onStart() {
		MabLog.msg("SIFGooglePlay: onStart");
		Connect(login_background);
	}
	
	public void onStop() {
		Disconnect();
	}
	
	/**
	 * A resolution that succeeds connects again, and a cancelled one disconnects and reports
	 * failure. Other result codes, and request codes not listed here, are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MabLog.msg("SIFGooglePlay: onActivityResult - requestCode=" 
				+ Integer.toString(requestCode) 
				+ " resultCode=" 
				+ Integer.toString(resultCode));
		
		if ((requestCode == RESOLVE_ERROR_REQUEST_CODE)) {
			if (resultCode == Activity.RESULT_OK) {
				ConnectClients();
			} else if (resultCode == Activity.RESULT_CANCELED ) {
				login_background = false;
				DisconnectClients();
			}
		} else if (requestCode == RESOLVE_TOKEN_ERROR_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK)
			RefreshToken();
		} else if(requestCode == RESOLVE_GOOGLE_PLAY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// Goes through Connect again, so Play services availability is checked once more.
				Connect(login_background);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				login_background = false;
				DisconnectClients();
			}
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		MabLog.msg("SIFGooglePlay: onConnectionFailed");
		// Resolution UI is started only in the foreground; otherwise Disconnect reports failure,
		// because the state is still CONNECTING.
		if (result.hasResolution() && login_background == false) {
			try {
				result.startResolutionForResult(activity, RESOLVE_ERROR_REQUEST_CODE);
			} catch (IntentSender.SendIntentException e) {
				MabLog.msg("SIFGooglePlay: onConnectionFailed - ConnectClients");
				// If the resolution intent cannot be sent, another connect is tried straight away.
				ConnectClients();
			}
		} else {
			MabLog.msg("SIFGooglePlay: onConnectionFailed - Disconnect");
			Disconnect();
		}
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		MabLog.msg("SIFGooglePlay: onConnected");
		// Records the connected client and reports success, then starts the first token fetch.
		connected_clients |= current_client;
		current_client = 0;

		MabLog.msg("SIFGooglePlay: Connected");
		connect_state = STATE_CONNECTED;
		MabActivity.getInstance().runOnRenderThread(
		new Runnable() {
			@Override
			public void run() {
				OnLogin(object, true);
			}
		});

		RefreshToken();
	}
	
	@Override
	public void onDisconnected() {
		MabLog.msg("SIFGooglePlay: onDisconnected");
		// The guard keeps a disconnect started by this object from reporting failure twice.
		if (connect_state != STATE_DISCONNECTED) {
			DisconnectClients();		
		}
	}
	
	
	@Override
	public void onConnectionSuspended(int cause) {
		
	}
	
	/**
	 * A StateResult may carry loaded data, a conflict, or both; each one present is forwarded to
	 * native code on the render thread.
	 */
	private class LoadStateCallback implements ResultCallback<AppStateManager.StateResult> {
		@Override
		public void onResult(AppStateManager.StateResult result) {
			MabLog.msg("AppStateManager: LoadStateCallback - " + result.getStatus());
			final AppStateManager.StateLoadedResult loadedResult = result.getLoadedResult();
			final AppStateManager.StateConflictResult conflictedResult = result.getConflictResult();
			
			if (loadedResult != null) {
				MabLog.msg("AppStateManager: onStateLoaded");
				MabActivity.getInstance().runOnRenderThread(
				new Runnable() {
					@Override
					public void run() {
						OnStateLoaded( object, loadedResult.getStatus().getStatusCode(), loadedResult.getStateKey(), loadedResult.getLocalData());
					}
				});
			}
			if (conflictedResult != null) {
				MabLog.msg("AppStateManager: onStateConflict");
				MabActivity.getInstance().runOnRenderThread(
				new Runnable() {
					@Override
					public void run() {
						// Passes the resolved version, which ResolveState expects back along with
						// the merged data.
						OnStateConflicted( object, conflictedResult.getStateKey(), conflictedResult.getResolvedVersion(), conflictedResult.getLocalData(), conflictedResult.getServerData());
					}
				});
			}
		}
	}
	
	/**
	 * Fetches the OAuth token off the main thread. retry is set only on IOException, and only then
	 * does onPostExecute schedule another attempt with backoff. Other failures end the chain,
	 * except that a recoverable auth error launches an intent whose OK result calls RefreshToken
	 * through onActivityResult.
	 */
	private class TokenRefresher extends AsyncTask<Void, Void, String> {
		SIFGooglePlay play;
		boolean retry;
		public TokenRefresher(SIFGooglePlay play) {
			this.play = play;
			this.retry = false;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String token = null;
			try {
				Bundle appActivities = new Bundle();
				// Extras bundle handed to getToken.
				appActivities.putBoolean("suppressProgressScreen",true);


				// The token is requested only while connected, because the account name comes from
				// the connected client.
				if( connect_state == STATE_CONNECTED )
				token = GoogleAuthUtil.getToken(
						activity, 
						Plus.AccountApi.getAccountName(google_client), 
						"oauth2:" + TextUtils.join(" ", scopes), 
						appActivities
						);
		
			} catch (UserRecoverableNotifiedException exception) {
				MabLog.msg(exception.toString());
			} catch (UserRecoverableAuthException exception) {
				MabActivity.getInstance().startActivityForResult(
					exception.getIntent(), RESOLVE_TOKEN_ERROR_REQUEST_CODE);
				
				MabLog.msg(exception.toString());
			} catch (GoogleAuthException exception) {
				MabLog.msg(exception.toString());
			} catch (IOException exception) {
				MabLog.msg(exception.toString());
				retry = true;
			}
	
			return token;
		}
	
		@Override
		protected void onPostExecute(final String token) {
			MabActivity.getInstance().runOnRenderThread(
			new Runnable() {
				@Override
				public void run() {
					if (token != null) {
						play.OnTokenRefreshed(token);
					} else if (retry) {
						play.RefreshToken();
					}
				}
			});
		}
	}

	/**
	 * Called when the Play services error dialog is cancelled; reports a failed login.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		MabActivity.getInstance().runOnRenderThread(
		new Runnable() {
			@Override
			public void run() {
				OnLogin(object, false);
			}
		});			
	}
	
	/**
	 * A null page token asks for the first page; FriendsAccumulator requests the rest.
	 */
	public void GetFriendsList(){
		Plus.PeopleApi.loadVisible(google_client, null)
        .setResultCallback(new FriendsAccumulator(this, google_client));
	}

	/**
	 * The Runnable copies the arrays into its own fields through init before it is queued on the
	 * render thread.
	 */
	public void OnFirendListRecievedComplete(  final String [] ids, final String [] names, final String [] image_urls){
        MabActivity.getInstance().runOnRenderThread(
            new Runnable() {
                private String[] ids;
				private String[] image_urls;
				private String[] names;
				@Override
                public void run() {
                    OnFriendsListRecieved(object, this.ids, this.names, this.image_urls);
                }
				
				public Runnable init(String [] ids, String [] names, String [] image_urls){
					this.ids = ids;
					this.names = names;
					this.image_urls = image_urls;
					return this;
				}
            }.init( ids, names, image_urls )
        );
    }

	/**
	 * One instance handles every page, registering itself again for the next one, so the arrays
	 * grow across pages until the last page delivers them.
	 */
	private class FriendsAccumulator implements ResultCallback<People.LoadPeopleResult>
	{
		SIFGooglePlay play;
		String [] ids = null;
		String [] names = null;
		String [] image_urls = null;

		GoogleApiClient google_client = null;

		public FriendsAccumulator(SIFGooglePlay play, GoogleApiClient google_client)
		{
			this.play = play;
			this.google_client = google_client;
			
			ids = new String[0];
			names = new String[0];
			image_urls = new String[0];
		}

		/**
		 * Appends r after l; with a null l it returns r as it is. For example, l = [a, b] and r =
		 * [c] give [a, b, c].
		 */
		private String [] combine(String[] l, String[] r)
		{
			if(l != null)
			{
				int num_l = l.length;
				int num_r = r.length;

				String[] result = new String[num_l + num_r];

				int i = 0;
				int j = 0;
				for(; i < num_l; i++, j++ )
					result[j] = l[i];
				for(i = 0; i < num_r; i++, j++ )
					result[j] = r[i];
				r = result;
			}
			return r;
		}
		
		
		@Override
		public void onResult(People.LoadPeopleResult peopleData) {
            // On a failed status only a log line is written, and nothing is delivered to native
            // code, so earlier pages are dropped.
            if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS)
            {
                PersonBuffer personBuffer = peopleData.getPersonBuffer();
                try
                {
					int num_friends = personBuffer.getCount();
					Person localPlayer = Plus.PeopleApi.getCurrentPerson(google_client);
					
					if(num_friends > 0)
					{
						int i = 0;
						// the signed-in player takes the first slot of the first page
						int first = (localPlayer != null && ids.length == 0) ? 1 : 0;
						
						// Each page gets new arrays that are one slot larger when the signed-in
						// player is included; ids.length == 0 means no page has added entries yet.
						String [] _ids = new String[num_friends + first];
						String [] _names = new String[num_friends + first]; 
						String [] _image_urls = new String[num_friends + first];
						
						if( first == 1 )
						{
							_ids[0] = localPlayer.getId();
							if(localPlayer.hasDisplayName())
							{
								_names[i] = localPlayer.getDisplayName();
							}
							// At this point i is 0, so the player's name and image go in slot 0
							// next to its id.
							_image_urls[i] = localPlayer.getImage().getUrl();
							i++;					
						}

						// When the signed-in player filled slot 0, the arrays run one slot ahead of
						// the buffer, which is read from its start.
						for( ; i < num_friends + first; ++i ) 
						{
							// For example, with first = 1 and three friends, i runs from 1 to 3
							// and reads buffer entries 0 to 2.
							Person player = personBuffer.get(i - first);
							_ids[i] = player.getId();
	                        if(player.hasDisplayName())
	                        {
	                            _names[i] = player.getDisplayName();
	                        }
							_image_urls[i] = player.getImage().getUrl();
						}
						
						ids = combine( ids, _ids );
						names = combine( names, _names );
                        image_urls = combine( image_urls, _image_urls );
					}

                } finally {
                    // The buffer is closed in finally, so it is released even if reading a person
                    // throws.
                    personBuffer.close();
                }

                if (peopleData.getNextPageToken() != null) 
				{
                        Plus.PeopleApi.loadVisible(google_client, peopleData.getNextPageToken())
                            .setResultCallback(this);
                }
				else
				{
                    play.OnFirendListRecievedComplete( ids, names, image_urls );
				}

            } 
			else 
			{
                MabLog.msg("Error requesting visible circles: " + peopleData.getStatus());
            }
		}	
	};

    /**
     * Builds a store link from the package name and shares it with the given user.
     */
    public void SendAppRequest(final String user_id, final String message)
    {
		String app_url = "https://market.android.com/details?id=" + activity.getApplicationContext().getPackageName();

		Share( user_id, message, app_url );
    }


	public Person FindPerson(String user_id )
	{
		return null;
	}
	/**
	 * Collects the loaded people as recipients, then opens a Google+ share with the message and an
	 * optional link, using request code 0.
	 */
	private class ShareRequest implements ResultCallback<People.LoadPeopleResult>
	{
		SIFGooglePlay play;
		MabActivity activity;
		String message;
		String url;
		String user_id;
		ArrayList<Person> person_list =new ArrayList<Person>();
		public ShareRequest( SIFGooglePlay play, MabActivity activity, String message, String url)
		{
			this.play = play;
			this.activity = activity;
			this.message = message;
			this.url = url;
		}

		@Override
		public void onResult(People.LoadPeopleResult peopleData) 
		{
			if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) 
			{
				PersonBuffer personBuffer = peopleData.getPersonBuffer();
				try 
				{
					int count = personBuffer.getCount();
					for(int i =0; i < count; ++i  )
					{
						// Each person is added before the builder is made, so the share goes to
						// every person on the page.
						person_list.add( personBuffer.get(i) );
						MabLog.msg("Display name: " + personBuffer.get(i).getDisplayName() );
					}

					PlusShare.Builder builder = new PlusShare.Builder(activity);
					builder.setType("text/plain");
					builder.setText(message);

					if(url != null)
						builder.setContentUrl(Uri.parse(url));

					builder.setRecipients(person_list);
					Intent share_intent = builder.getIntent();
					activity.startActivityForResult(share_intent, 0);
					MabLog.msg("SIFGooglePlay: Message: \"" + message + "\" Shared" );
				} 
				finally 
				{
					// The people are passed to setRecipients before the buffer is closed in
					// finally.
					personBuffer.close();
				}
			} 
			else 
			{
				MabLog.msg("Error requesting visible circles: " + peopleData.getStatus());
			}
		}
	}

	/**
	 * Loads the people matching user_id, then ShareRequest opens the share intent when they
	 * arrive.
	 */
	public void Share(final String user_id, final String message, final String url )
    {
		MabLog.msg("SIFGooglePlay: Share id: " + user_id + " message: " + message + " url:" + url );
		Plus.PeopleApi.load( google_client, user_id ).setResultCallback( new ShareRequest( this, activity, message, url ) );

    }
	
	// callbacks into the game
	private native void OnToken(long o, String token);
	/**
	 * All native callbacks take the handle from object first, and the code above calls them on the
	 * render thread.
	 */
	private native void OnLogin(long o, boolean success);
	private native void OnFriendsListRecieved(long o, String [] id, String [] name, String [] image_url );
	
	
	/**
	 * res is the load status code, passed unchanged from the loaded result.
	 */
	private native void OnStateLoaded(long o, int res, int key, byte[] data);
	private native void OnStateConflicted(long o, int key, String version, byte[] local_data, byte [] server_data);
}
