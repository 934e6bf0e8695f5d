/*
 * Bridges the game's native side to the Facebook SDK for login, logout and link sharing, with one
 * request pending at a time. Each do* method records the native completion callback address and
 * the current Action, registers a FacebookCallback with the shared CallbackManager and starts the
 * SDK flow. The SDK answers through onActivityResult, which feeds mCallbackManager so that the
 * registered callback runs. Each reported outcome ends in onResult, which clears the pending
 * state, serializes the result map as a plist and hands the bytes to AMTRoot on the game thread.
 * The fields mAction, mCanChangeAction and mCompleteCallbackAddress are shared by all three flows.
 */
package com.evriren.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evriren.AMTActivity;
import com.evriren.AMTRoot;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xmlwise.Plist;

public class FacebookManager_impl_full implements FacebookManager_impl_base {
    /**
     * Identifies the pending request; its ordinal is the action number passed to onResult, and
     * aNum means no request is pending.
     */
    enum Action
    {
        Login,
        Logout,
        ShareContent,

        aNum
    }

	final static String TAG = "amtFB";

	static final String[] msLoginPermissions = {"public_profile", "email"};
	static final String[] msSharePermissions = {"publish_actions"};

	/**
	 * Native address to notify on completion; onResult resets it to 0 once it has taken the value.
	 */
	long mCompleteCallbackAddress = 0;
	Action mAction = Action.aNum;
	/**
	 * Together with mAction, gates new requests: a do* call is refused only when this is false and
	 * an action is still pending. onStart sets it back to true, so after a restart a new request
	 * may replace one that never completed.
	 */
	boolean mCanChangeAction = false;
	CallbackManager mCallbackManager;
	
	/**
	 * Activates app event logging and allows requests; the CallbackManager created here is the one
	 * that every registered callback and onActivityResult use.
	 */
	public FacebookManager_impl_full()
	{
		AppEventsLogger.activateApp(AMTActivity.get().getApplication());
		mCanChangeAction = true;

        mCallbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void onStart() {
		mCanChangeAction = true;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStop() {
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final AMTActivity root = AMTActivity.get();
        if (root != null) {
        	try {
        		// Routes the activity result to the FacebookCallback registered last; any
        		// exception is reported on the game thread as a failure of the current action.
        		mCallbackManager.onActivityResult(requestCode, resultCode, data);
        	} catch(final Exception exc) {
        		root.runInGameThread(new Runnable() {
					public void run() {
						onException(mAction.ordinal(), exc);
					}			
				});
        	}
        }
    }


	/**
	 * Wraps an exception into an "error" entry holding its message and reports it as a failure,
	 * which also releases the pending state in onResult.
	 */
	private void onException(int nAction, Exception exc) {
        HashMap<String, Object> objResult = new HashMap<String, Object>();
        objResult.put("error", exc.getMessage());
        this.onResult(nAction, false, objResult);
	}

	@Override
	public void doLogin(long nCompleteCallbackAddress) {
		final AMTActivity root = AMTActivity.get();
        if (root == null) {
            return;
        }
        
        // Returns without any callback when another action is pending and changes are locked, so
        // the caller's address is not stored.
        if (!mCanChangeAction && mAction != Action.aNum)
        	return;
        
        mCanChangeAction = false;
        mCompleteCallbackAddress = nCompleteCallbackAddress;
        
        try {
            mAction = Action.Login;

            // The callback is registered before the login UI starts so that the result delivered
            // through onActivityResult finds it.
            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(final LoginResult loginResult) {
                            // After login the profile is fetched asynchronously, and onResult is
                            // only called from the request's completion.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            try {
                                                HashMap<String, Object> result = new HashMap<String, Object>();
                                                // Token and id come from the access token, so they
                                                // are present even when the Graph object lacks
                                                // fields, or is null because the request failed.
                                                result.put("token", loginResult.getAccessToken().getToken());
                                                result.put("id", loginResult.getAccessToken().getUserId());

                                                // Replacing null with an empty object lets each
                                                // optional-field check below simply skip.
                                                if (object == null) object = new JSONObject();
                                                if (!object.isNull("email")) {
                                                    result.put("email", object.getString("email"));
                                                }

                                                if (!object.isNull("name")) {
                                                    result.put("name", object.getString("name"));
                                                }

                                                // The Graph "gender" field is reported under the key
                                                // "sex".
                                                if (!object.isNull("gender")) {
                                                    result.put("sex", object.getString("gender"));
                                                }

                                                onResult(Action.Login.ordinal(), true, result);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                            Bundle parameters = new Bundle();
                            // Limits the Graph response to these four fields, which are the only
                            // ones read above.
                            parameters.putString("fields", "id,name,email,gender");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            HashMap<String, Object> result = new HashMap<String, Object>();
                            result.put("error", "Login cancelled by user");
                            onResult(Action.Login.ordinal(), false, result);
                        }

                        @Override
                        public void onError(FacebookException e) {
                            HashMap<String, Object> result = new HashMap<String, Object>();
                            result.put("error", e.getMessage());
                            onResult(Action.Login.ordinal(), false, result);
                        }
                    });

            // Starts the login UI asking for the read permissions public_profile and email.
            LoginManager.getInstance().logInWithReadPermissions(root, Arrays.asList(msLoginPermissions));
        }
        catch(Exception exc) {
            onException(mAction.ordinal(), exc);
        }
	}

	@Override
	public void doLogout(long nCompleteCallbackAddress) {
		final AMTActivity root = AMTActivity.get();
        if (root == null) {
            return;
        }
        
        if (!mCanChangeAction && mAction != Action.aNum)
        	return;
        
        mCanChangeAction = false;
        mCompleteCallbackAddress = nCompleteCallbackAddress;
        
        try {
            mAction = Action.Logout;
            LoginManager.getInstance().logOut();
            // Logout completes synchronously, so success is reported at once with no result data.
            onResult(mAction.ordinal(), true, null);
        }
        catch(Exception exc) {
            onException(mAction.ordinal(), exc);
        }
	}

	@Override
	public void doShare(final String contentUrl, final String shareMessage, long nCompleteCallbackAddress) {
		final AMTActivity root = AMTActivity.get();
        if (root == null) {
            return;
        }
        
        if (!mCanChangeAction && mAction != Action.aNum)
        	return;
        
        mCanChangeAction = false;
        mCompleteCallbackAddress = nCompleteCallbackAddress;
        
        try {
            mAction = Action.ShareContent;

            // Sharing first logs in with publish permissions; only a successful login leads to
            // doShareImpl posting the link.
            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(final LoginResult loginResult) {
                            doShareImpl(contentUrl, shareMessage);
                        }

                        @Override
                        public void onCancel() {
                            HashMap<String, Object> result = new HashMap<String, Object>();
                            result.put("error", "Login for share cancelled by user");
                            onResult(Action.Login.ordinal(), false, result);
                        }

                        @Override
                        public void onError(FacebookException e) {
                            HashMap<String, Object> result = new HashMap<String, Object>();
                            result.put("error", e.getMessage());
                            onResult(Action.Login.ordinal(), false, result);
                        }
                    });

            LoginManager.getInstance().logInWithPublishPermissions(root, Arrays.asList(msSharePermissions));
		}
        catch(Exception exc) {
        	onException(mAction.ordinal(), exc);
        }
	}

	/**
	 * Posts the link through ShareApi; a null URL or message becomes an empty string. Success is
	 * reported only when the SDK returns a non-empty post id, so a null or empty id is reported as
	 * a failure with no data.
	 */
	void doShareImpl(final String contentUrl, final String shareMessage) {
        if (AMTActivity.get() == null) {
            return;
        }

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(contentUrl != null ? contentUrl : ""))
                .build();
        ShareApi api = new ShareApi(content);

        api.setMessage(shareMessage != null ? shareMessage : "");

        api.share(new FacebookCallback<Sharer.Result>() {
                      @Override
                      public void onSuccess(Sharer.Result result) {
                          boolean bSuccess = false;
                          Map<String, Object> res = null;

                          String id = result.getPostId();
                          if (id != null && id.length() > 0) {
                              res = new HashMap<String, Object>();
                              res.put("post_id", id);
                              bSuccess = true;
                          }

                          // Each share callback re-checks the activity because the share completes
                          // asynchronously.
                          if (AMTActivity.get() != null) {
                              onResult(Action.ShareContent.ordinal(), bSuccess, res);
                          }
                      }

                      @Override
                      public void onCancel() {
                          Map<String, Object> res = new HashMap<String, Object>();
                          res.put("error", "Sharing cancelled by user");
                          if (AMTActivity.get() != null) {
                              onResult(Action.ShareContent.ordinal(), false, res);
                          }
                      }

                      @Override
                      public void onError(FacebookException e) {
                          Map<String, Object> res = new HashMap<String, Object>();
                          res.put("error", e.getLocalizedMessage());
                          if (AMTActivity.get() != null) {
                              onResult(Action.ShareContent.ordinal(), false, res);
                          }
                      }

        });
	}
	
	/**
	 * State is reset before dispatching, so the game-thread callback may start a new request right
	 * away.
	 */
	public void onResult(int nAction, boolean bSuccess, Object objResults)
	{
		AMTActivity root = AMTActivity.get();
		if (root == null)
			return;
		// The address is read and cleared here so the runnable uses this request's value: a stored
		// address is passed on and the field becomes 0.
		final long nCompleteCallbackAddress = mCompleteCallbackAddress;
		mCompleteCallbackAddress = 0;
		mAction = Action.aNum;
		mCanChangeAction = true;

		// With null results, data stays null and length 0 is passed; otherwise the map becomes
		// plist text encoded with the platform default charset.
		String data_str = null;
		if(objResults != null)
			data_str = Plist.toPlist(objResults);
		
		final byte[] data = (data_str != null ? data_str.getBytes() : null);
		root.runInGameThread(new Runnable() {
			public void run() {
				AMTRoot.onFacebookResult(bSuccess, nCompleteCallbackAddress, data, (data != null ? data.length : 0));
			}			
		});
	}

} // class FacebookManager_impl_full
