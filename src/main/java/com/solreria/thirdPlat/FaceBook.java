/*
 * Facebook implementation of ThirdPlat, built on the SDK's Session and Request API. login opens or
 * reuses the active session, fetches /me and then the friends list, and moves loginState from
 * LOGINING to LOGINSUC, LOGINFAIL or LOGSUC_FRIENDFAIL. The user getters return data only in
 * LOGINSUC. share requests publish_actions when it is missing and then shows a feed dialog on the
 * UI thread. When no session is open, share logs in first. The waitLoginCallBack flag links share
 * to the login status callbacks, and init must receive an activity before login or share can act.
 */
package com.solreria.thirdPlat;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceBook extends ThirdPlat
{
   private GraphUser faceBookUser	= null;
   /**
    * Read permissions passed to openActiveSession by both login and share. It is built with an
    * anonymous ArrayList subclass.
    */
   private final static List<String> PERMISSIONS = 
       		new ArrayList<String>() {{add("user_friends"); add("public_profile"); }};
   /**
    * Set to false while a publish-permission request is pending, so the login callbacks ignore the
    * session updates that request causes.
    */
   private boolean waitLoginCallBack = true;
   
	/**
	 * A null activity leaves every field untouched and returns false. Otherwise user data is reset
	 * to empty strings and NOTLOGIN.
	 */
	@Override
	public boolean init(Activity activity,Bundle saveInstance) 
	{
		boolean bSuc = false;
		if(activity != null)
		{
			bSuc = true;
			mainActivity = activity;
			this.saveInstance = saveInstance;
			super.userId = "";
			super.userName = "";
			super.loginState = ThirdLoginState.NOTLOGIN;
			super.friendIds = "";
		}
		return bSuc;
	}
	
	/**
	 * Returns true when already logged in, when a login is already in progress, or when one has
	 * just been started. It returns false with no activity or when opening the session gives null.
	 */
	@Override 
	public boolean login() 
	{
		boolean callBack = false;
		if(mainActivity != null)
		{
			callBack = true;
			if(loginState != ThirdLoginState.LOGINSUC)
			{
				if(loginState != ThirdLoginState.LOGINING)
				{
					// The data is cleared because getUserNetFriends appends to friendIds instead
					// of replacing it.
					userId = "";
					userName = "";
					friendIds = "";
					loginState = ThirdLoginState.LOGINING;
					
					Request.GraphUserCallback loginCb = new Request.GraphUserCallback() 
					{
					         @Override
					        public void onCompleted(GraphUser user, Response response)
					        {
					        	// A null user means LOGINFAIL. Otherwise the state stays LOGINING
					        	// until the friends callback sets LOGINSUC or LOGSUC_FRIENDFAIL.
					        	// If the friends fetch cannot run at all, the state becomes
					        	// LOGSUC_FRIENDFAIL.
					        	faceBookUser = user;
					        	 if (faceBookUser != null)
					             {
					           		 userId = user.getId();
					           		 userName = user.getName();
					           		 if(!getUserNetFriends())
					           		 {
					           			 loginState = ThirdLoginState.LOGSUC_FRIENDFAIL;
					           		 }
					             }
					             else
					             {
					            	 loginState = ThirdLoginState.LOGINFAIL;
					             }
					        }
					    };
					    
					Session session = Session.getActiveSession();
				    // An open session is reused, and /me runs synchronously on the calling thread.
				    if (session != null && session.isOpened()) 
				    {
				    	Response res = Request.newMeRequest(session, loginCb).executeAndWait();
				        Log.e("facebook", "res = " + res);
				    } 
				    else 
				    {
				        // Opens the session with the login UI and PERMISSIONS. The status callback
				        // can fire several times as the session state changes.
				        session = Session.openActiveSession(mainActivity, true, PERMISSIONS, new Session.StatusCallback() 
				        {
				            @Override
				            public void call(Session session, SessionState state, Exception exception) 
				            {
				            	if (waitLoginCallBack && session.isOpened()) 
				            	{
				            		// loginCb waits for the friends request, so the /me request runs off
				            		// the UI thread that calls back here.
				            		new Thread(new Runnable() 
				            		{
				            			@Override
				            			public void run() 
				            			{
				            				Request.newMeRequest(session, loginCb).executeAndWait();
				            			}
				            		}).start();
				                }
				            	else if(state == SessionState.CLOSED_LOGIN_FAILED)
				            	{
				            		loginState = ThirdLoginState.LOGINFAIL;
				            	}
				            }
				        });
				    }
				    if(session == null)
				    {
				    	callBack = false;
				    }
				}
			}
			else
			{
				callBack = true;
			}
		}
	    return callBack;
	}
	
	@Override 
	public String getUserName() 
	{
		// Name, id and friends are all hidden unless the state is exactly LOGINSUC, so
		// LOGSUC_FRIENDFAIL hides them too.
		return (loginState == ThirdLoginState.LOGINSUC) ? userName : "";
	}
	
	@Override
	public String getUserId() 
	{
		return (loginState == ThirdLoginState.LOGINSUC) ?  userId : "";
	}
	
	@Override
	public int getLoginState() 
	{
		// The state is exposed as its enum ordinal, so LOGINSUC reads as 2. Reordering
		// ThirdLoginState changes these values.
		return loginState.ordinal();
	}
	
	@Override 
	public String getUserFriends()
	{
		return (loginState == ThirdLoginState.LOGINSUC) ?  friendIds : "";
	}
	
	/**
	 * Returns null when the JSON lacks "name" or "id".
	 */
	public Friend createFriend(JSONObject jsonFriend)
	{
		Friend newFriend = null;
		try 
		{
			newFriend = new Friend(jsonFriend.getString("name"), jsonFriend.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newFriend;
	}
	
	/**
	 * loginState is reset to NOTLOGIN even with no open session. The result is true only when an
	 * open session was closed and its token cleared.
	 */
	@Override
	public boolean deleteAuth()
	{
		boolean callBack = false;
		loginState = ThirdLoginState.NOTLOGIN;
		Session session = Session.getActiveSession();
	    if (session != null && session.isOpened()) 
	    {
	    	session.closeAndClearTokenInformation();
	    	callBack = true;
	    } 
	    return callBack;
	}
	/**
	 * Sends GET me/friends synchronously, so the callback has run before executeAndWait returns.
	 * The return value only says the request was sent, not how the callback set loginState.
	 */
	public boolean getUserNetFriends()
	{
		boolean callBack = false;
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened())
		{
			try 
			{
				Request request = new Request(Session.getActiveSession(), "me/friends", null, HttpMethod.GET, new Request.Callback() 
				{		
				public void onCompleted(Response response)
				{
					GraphObject graphObject = response.getGraphObject();
					if(graphObject == null)
					{
						loginState = ThirdLoginState.LOGSUC_FRIENDFAIL;
					}
					else
					{
						JSONObject json = graphObject.getInnerJSONObject();
						if(mainActivity != null)
						{
							JSONArray friends = json.optJSONArray("data");
							if(friends != null)
							{
								try 
								{
									for(int i = 0; i < friends.length(); i++)
									{
										// Ids are appended with a ";" after each one, so ids 11
										// and 22 give "11;22;". A JSON error clears the whole
										// list.
										friendIds += createFriend((JSONObject)friends.get(i)).getUserId() + ";";
									}
									loginState = ThirdLoginState.LOGINSUC;
								} 
								catch (JSONException e) 
								{
									friendIds = "";
									loginState = ThirdLoginState.LOGSUC_FRIENDFAIL;
								}
							}
						}
					}
				}});
				request.executeAndWait();
				callBack = true;
			} 
			catch (Exception e) 
			{
				Log.e("Facebook get Users", "error = " + e.toString());
			}
		}
	    return callBack;
	}
	
	/**
	 * Builds the feed parameters, with text sent as the description, and shows the dialog on the
	 * UI thread. A share error is only logged.
	 */
	public void realShare(String text,String name,String caption,String pic,String link)
	{
		mainActivity.runOnUiThread(new Runnable() 
	    {
	        @Override
	        public void run() 
	        {
	        	Session session = Session.getActiveSession();
	        	Bundle postParams = new Bundle();
	        	postParams.putString("name", name);
	        	postParams.putString("caption", caption);
	        	postParams.putString("description", text);
	        	postParams.putString("link", link);
	        	postParams.putString("picture", pic);
	        	WebDialog.OnCompleteListener listener = new WebDialog.OnCompleteListener() 
	        	{
	        	    @Override
	        	    public void onComplete(Bundle values, FacebookException error) 
	        	    {
	        	        if (error != null) 
	        	        {
	        	            Log.e("Facebook share", "share fail!error = " + error);
	        	        } 
	        	    }
	        	    
	        	};
	        	WebDialog feedDialog = new WebDialog.FeedDialogBuilder(mainActivity, session, postParams).setOnCompleteListener(listener).build();
	        	feedDialog.show();
	        }
	    });
	}
	
	/**
	 * Three paths: with no open session it logs in and then calls share again; without
	 * publish_actions it requests that permission and then shares; otherwise it shares at once.
	 */
	public void share(final String text,final String name,final String caption,final String pic,final String link)
	{
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) 
		{
			List<String> currentPermissions = session.getPermissions(); 
			boolean bHasPublish = false;
			for ( int i = 0; i < currentPermissions.size(); i++) 
			{
				if(currentPermissions.get(i).equals("publish_actions"))
				{
					bHasPublish = true;
					break;
				}
			}
			
			if (bHasPublish == false)
			{
				List<String> newPermissions = new ArrayList<String>();
				newPermissions.add("publish_actions");
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mainActivity, newPermissions);
				Session.StatusCallback upPermissCb = new Session.StatusCallback() 
				{
		            @Override
		            public void call(Session session, SessionState state, Exception exception) 
		            {
		            	waitLoginCallBack = true;
		            	if(state == SessionState.OPENED_TOKEN_UPDATED)
		            	{
		            		realShare(text,name,caption,pic,link);
		            	}
		            	else
		            	{
		            		Log.e("FaceBook","up permission fail state = " + state);
		            	}
		            }
		        };
		        // Cleared before the request so that the login status callbacks ignore the
		        // token-update states it causes. upPermissCb sets the flag back on any outcome and
		        // shares only on OPENED_TOKEN_UPDATED.
		        waitLoginCallBack = false;
		        newPermissionsRequest.setCallback(upPermissCb);
		        session.requestNewPublishPermissions(newPermissionsRequest);
			}
			else
			{
				realShare(text,name,caption,pic,link);
			}
		}
		else
		{
			// After login, /me runs asynchronously and then calls share again. That second call
			// finds the session open and goes through the permission check. This path sets userId
			// and userName but does not change loginState on success.
			session = Session.openActiveSession(mainActivity, true, PERMISSIONS, 
					new Session.StatusCallback() 
					{
						@Override
						public void call(Session session, SessionState state, Exception exception) 
						{
							// While a permission request is pending, status changes are ignored
							// here.
							if(waitLoginCallBack)
							{
								if (session.isOpened()) 
				            	{
									Request.GraphUserCallback loginCb = new Request.GraphUserCallback() 
									{
								         @Override
								        public void onCompleted(GraphUser user, Response response)
								        {
								        	faceBookUser = user;
								        	 if (faceBookUser != null)
								             {
								           		 userId = user.getId();
								           		 userName = user.getName();
								           		 share(text,name,caption,pic,link);
								             }
								        }
				                    };
				            		Request.newMeRequest(session, loginCb).executeAsync();
				                }
				            	else if(state == SessionState.CLOSED_LOGIN_FAILED)
				            	{
				            		loginState = ThirdLoginState.LOGINFAIL;
				            	}
							}
						}
					});
		}
	}
}
