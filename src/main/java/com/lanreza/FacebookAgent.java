/*
 * Connects Unity to the Facebook Android SDK for login, reading the user's "me" object and showing
 * the feed dialog. Each outcome goes to the Unity object set in initFacebookAgent as JSON through
 * UnitySendMessage to Droid_FacebookAgentEvent, with "ID" holding a FacebookAgentEvent code,
 * "HandleID" echoing the caller's handle so Unity can match reply to request, and "Data" carrying
 * any message or response. initFacebookAgent must run before the other calls, since they use
 * facebook and mAsyncRunner. The access token and its expiry live in the activity's private
 * preferences: OpenSession saves them after login, and both session methods load them back before
 * checking the session.
 */
package com.lanreza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.unity3d.player.UnityPlayer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAgent {


	/**
	 * The numbers sent in the "ID" field of each message to Unity.
	 */
	public static enum FacebookAgentEvent {
		SessionOpened		(1),
		SessionClosed		(2),
		GrabbedUserInfo		(3),
		Succeeded			(4),
		Canceled			(5),
		Failed				(6);
		
		int value;
		private FacebookAgentEvent(int v)
		{
			this.value = v;
		}
		public int getValue()
		{
			return this.value;
		}
	};
	
	
	/**
	 * Activity preferences holding "access_token" and "access_expires"; loaded by the two session
	 * methods before the login callback writes to it.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Null until initFacebookAgent; the other methods dereference it, apart from
	 * AuthorizeCallback, which checks for null.
	 */
	private Facebook facebook;
	private AsyncFacebookRunner mAsyncRunner;
	private String mListener;
	
	/**
	 * Unlike the Admob agent, only the first constructed object is kept; later ones are not
	 * registered.
	 */
	private static FacebookAgent _instance;
	public static FacebookAgent instance()
	{
		return _instance;
	}
	
	public FacebookAgent()
	{
		if (_instance == null)
			_instance = this;
	}
	
	public void initFacebookAgent(String appid, String listenername)
	{
		facebook = new Facebook(appid);
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		this.mListener = listenername;
	}
	
	/**
	 * Never shows a login screen: Unity gets SessionOpened only when the saved token makes a valid
	 * session, and gets no message otherwise, only a log line.
	 */
	public void TryOpenningSession(final int handleid)
	{
		Log.d("FacebookAgent", "try openning session: " + handleid);
		mPrefs = UnityPlayer.currentActivity.getPreferences(Activity.MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);
        long expires = mPrefs.getLong("access_expires", 0);
        if(access_token != null) {
        	facebook.setAccessToken(access_token);
        }
        // An expiry of 0 is the default for a missing key, so it is treated as not stored and not
        // applied.
        if(expires != 0) {
        	facebook.setAccessExpires(expires);
        }
        
        if (facebook.isSessionValid())
        {
        	try{
        		Log.d("FacebookAgent", "Session is already valid");
        		JSONObject msg = new JSONObject();
        		msg.put("ID", FacebookAgentEvent.SessionOpened.getValue());
        		msg.put("HandleID", handleid);
        		UnityPlayer.UnitySendMessage(this.mListener,"Droid_FacebookAgentEvent",msg.toString());
        		
        	}catch (JSONException e)
        	{
        		e.printStackTrace();
        	}
        }
        else
        	Log.d("FacebookAgent", "Session could not be found...");
	}
	public void OpenSession(final int handleid, String jsonpermissions)
	{
		try{
			Log.d("FacebookAgent", "Openning Session Now..." );
			// For example, the text ["email","user_likes"] gives a two-element array and "[]"
			// gives an empty one; text that is not a JSON array goes to the catch below.
			JSONArray perms = new JSONArray(jsonpermissions);
			final String [] permissions;
			if (perms.length() > 0)
			{
				permissions = new String[perms.length()];
				for (int i = 0; i < permissions.length; i++)
					permissions[i] = perms.getString(i);
			}
			else
				permissions = new String[0];
			
			mPrefs = UnityPlayer.currentActivity.getPreferences(Activity.MODE_PRIVATE);
			String access_token = mPrefs.getString("access_token", null);
	        long expires = mPrefs.getLong("access_expires", 0);
	        if(access_token != null) {
	        	facebook.setAccessToken(access_token);
	        }
	        if(expires != 0) {
	        	facebook.setAccessExpires(expires);
	        }
	        
	        // A valid restored session is reported as opened at once, without the login flow.
	        if (!facebook.isSessionValid()) 
			{
				Log.d("FacebookAgent", "authorizing facebook..."  );
				// authorize is started from the UI thread, since it may show a dialog or start
				// another activity on the current activity.
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	facebook.authorize(UnityPlayer.currentActivity, permissions, new Facebook.DialogListener() {
	        	        	
	        				@Override
	        				public void onComplete(Bundle values) {
	        					// Saves the new token and expiry so a later TryOpenningSession can
	        					// restore the session without logging in again.
	        					SharedPreferences.Editor editor = mPrefs.edit();
	        					editor.putString("access_token", facebook.getAccessToken());
	        		            editor.putLong("access_expires", facebook.getAccessExpires());
	        		            editor.commit();
	        					try{
	        						JSONObject msg = new JSONObject();
	        		        		msg.put("ID", FacebookAgentEvent.SessionOpened.getValue());
	        		        		msg.put("HandleID", handleid);
	        		        		
	        		        		UnityPlayer.UnitySendMessage(mListener, "Droid_FacebookAgentEvent", msg.toString());
	        					}catch (JSONException e)
	        					{
	        						e.printStackTrace();
	        					}
	        		            
	        				}

	        				@Override
	        				public void onFacebookError(FacebookError e) {
	        					try{
	        						JSONObject msg = new JSONObject();
	        		        		msg.put("ID", FacebookAgentEvent.Failed.getValue());
	        		        		msg.put("Data", e.getMessage());
	        		        		msg.put("HandleID", handleid);
	        		        	
	        		        		UnityPlayer.UnitySendMessage(mListener, "Droid_FacebookAgentEvent", msg.toString());
	        					}catch (JSONException ex)
	        					{
	        						ex.printStackTrace();
	        					}
	        				}

	        				@Override
	        				public void onError(DialogError e) {
	        					
	        					try{
	        						JSONObject msg = new JSONObject();
	        		        		msg.put("ID", FacebookAgentEvent.Failed.getValue());
	        		        		msg.put("Data", e.getMessage());
	        		        		msg.put("HandleID", handleid);
	        		        		UnityPlayer.UnitySendMessage(mListener, "Droid_FacebookAgentEvent", msg.toString());
	        					}catch (JSONException ex)
	        					{
	        						ex.printStackTrace();
	        					}
	        				}

	        				@Override
	        				public void onCancel() {
	        					try{
	        						JSONObject msg = new JSONObject();
	        		        		msg.put("ID", FacebookAgentEvent.Canceled.getValue());
	        		        		msg.put("HandleID", handleid);
	        		        		
	        		        		UnityPlayer.UnitySendMessage(mListener, "Droid_FacebookAgentEvent", msg.toString());
	        					}catch (JSONException e)
	        					{
	        						e.printStackTrace();
	        					}
	        				}        	        	
	        			});
					}
					
				});
			}
	        else
	        {
	        	try{
					JSONObject msg = new JSONObject();
	        		msg.put("ID", FacebookAgentEvent.SessionOpened.getValue());
	        		msg.put("HandleID", handleid);
	        		UnityPlayer.UnitySendMessage(mListener, "Droid_FacebookAgentEvent", msg.toString());
	        	}catch (JSONException e)
	        	{
	        		e.printStackTrace();
	        	}
	        }
			
		}catch(JSONException e)
		{
			Log.e("FacebookAgent", "Error parsing json permissions");
		}
	}
	/**
	 * The activity has to pass its activity results here for authorize to complete; calls made
	 * before initialization are ignored.
	 */
	public void AuthorizeCallback(int requestCode, int resultCode, Intent data) {
		if (facebook != null)
			facebook.authorizeCallback(requestCode, resultCode, data);
	}
	public boolean isSessionOpen()
	{
		return facebook.isSessionValid();
	}
	public void ExtendAccessTokenIfNeeded(Activity act)
	{
	}
	
	public int GetSessionState() {
		return 0;
	}
	/**
	 * Requests the "me" graph object without blocking; the result arrives later through the
	 * listener, and each of the four failure kinds is sent as Failed with the exception message.
	 */
	public void GrabUserInfo(final int handleid) {
		
		mAsyncRunner.request("me", new AsyncFacebookRunner.RequestListener() {
			
			@Override
			public void onMalformedURLException(MalformedURLException a_e,
					Object a_state) {
				try{
					JSONObject msg = new JSONObject();
					msg.put("ID", FacebookAgentEvent.Failed.getValue());
					msg.put("HandleID", handleid);
                	msg.put("Data", a_e.getMessage());
                	
                	UnityPlayer.UnitySendMessage(mListener, "Droid_FacebookAgentEvent", msg.toString());
				}catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onIOException(IOException a_e, Object a_state) {
				
				try{
					JSONObject msg = new JSONObject();
					msg.put("ID", FacebookAgentEvent.Failed.getValue());
					msg.put("HandleID", handleid);
					msg.put("Data", a_e.getMessage());
					
		        	UnityPlayer.UnitySendMessage(mListener, "Droid_FacebookAgentEvent", msg.toString());
				}catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException a_e,
					Object a_state) {
				
				try{
					JSONObject msg = new JSONObject();
					msg.put("ID", FacebookAgentEvent.Failed.getValue());
					msg.put("HandleID", handleid);
					msg.put("Data", a_e.getMessage());
					
		        	UnityPlayer.UnitySendMessage(mListener, "Droid_FacebookAgentEvent", msg.toString());
				}catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFacebookError(FacebookError a_e, Object a_state) {
				
				try{
					JSONObject msg = new JSONObject();
					msg.put("ID", FacebookAgentEvent.Failed.getValue());   
					msg.put("HandleID", handleid);
					msg.put("Data", a_e.getMessage());
					
		        	UnityPlayer.UnitySendMessage(mListener, "Droid_FacebookAgentEvent", msg.toString());
				}catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onComplete(String a_response, Object a_state) {

				try{
					JSONObject msg = new JSONObject();
					msg.put("ID", FacebookAgentEvent.GrabbedUserInfo.getValue());
					msg.put("HandleID", handleid);
					// The response is put in as a string, so Unity receives JSON text nested
					// inside the message and must parse it again.
					msg.put("Data",a_response);
		        	UnityPlayer.UnitySendMessage(mListener, "Droid_FacebookAgentEvent", msg.toString());
				}catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * Every JSON value is turned into a string parameter for the feed dialog. If parsing fails
	 * partway, the keys read so far are still sent. The dialog's outcome is reported to Unity
	 * under hid.
	 */
	public void ShareStory(final int hid, String jsonparams)
	{
		final Bundle params = new Bundle();
		try{
		JSONObject json = new JSONObject(jsonparams);
		Iterator<String> keys = json.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			// getString turns non-string values into text, so {"ref":5} becomes the parameter ref
			// with the value "5".
			params.putString(key, json.getString(key));
		}
		
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
		Log.d("FacebookAgent", "Feeding inbox: " + params.toString());
		
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run()
			{
				// Opens the "feed" dialog on the UI thread with the collected parameters; the four
				// callbacks map to Failed, Succeeded and Canceled.
				facebook.dialog(UnityPlayer.currentActivity, "feed", params, new Facebook.DialogListener() {
					
					@Override
					public void onError(DialogError a_e) {
						SendEvent(FacebookAgentEvent.Failed, hid, a_e.getMessage());
					}
					
					@Override
					public void onComplete(Bundle a_values) {
						// Success carries no data, so the message has only "ID" and "HandleID".
						SendEvent(FacebookAgentEvent.Succeeded, hid, null);
					}
					
					@Override
					public void onCancel() {
						SendEvent(FacebookAgentEvent.Canceled, hid, null);
					}
					
					@Override
					public void onFacebookError(FacebookError a_e) {
						SendEvent(FacebookAgentEvent.Failed, hid, a_e.getMessage());
					}
				});
			}
		});
		
	}

	/**
	 * Sends one event to the listener; a null data leaves "Data" out.
	 */
	private void SendEvent(FacebookAgentEvent event, int handleid, String data)
	{
		try{
			JSONObject msg = new JSONObject();
			msg.put("ID", event.getValue());
			msg.put("HandleID", handleid);
			msg.put("Data", data);
			UnityPlayer.UnitySendMessage(mListener, "Droid_FacebookAgentEvent", msg.toString());
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

}
