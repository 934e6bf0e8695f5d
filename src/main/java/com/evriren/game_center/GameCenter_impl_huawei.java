/*
 * Signs the player in to Huawei account and game services and reports the logged-in state to
 * native code through a callback address. silentLogin tries a silent sign-in and, on an
 * ApiException, launches the sign-in activity whose result returns through onActivityResult. Both
 * paths meet in dealWithResultOfSignIn, which fetches the game player and, through
 * onPlayerObtained, builds the player id. onSignInSucceeded and onSignInFailed update the shared
 * login fields and post the status change to the game thread. Achievement, cloud data, leaderboard
 * and other UI calls return false, and loadAdvertisingId fetches the advertising id on a
 * background task with a timeout.
 */
package com.evriren.game_center;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.evriren.AMTActivity;
import com.evriren.AMTRoot;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class GameCenter_impl_huawei implements GameCenter_impl_base
{
    /**
     * Request code that ties the sign-in activity started by silentLogin to its branch in
     * onActivityResult.
     */
    private static final int REQUEST_SIGN_IN_AUTH = 77001;
    /**
     * Log tag for this class
     */
    private static final String TAG = "GameCenter";

    private boolean mIsLoggedIn = false;
    /**
     * Set only when the constructor's JosApps initialisation does not throw; while false,
     * onLoggedInStatusChanged posts nothing.
     */
    private boolean mIsSupported = false;

    private String mPlayerName = "";
    private String mPlayerId = "";
    /**
     * Native address notified of login changes; 0 means nobody is notified.
     */
    private long mLoggedInStatusCallbackAddress = 0;

    /**
     * Created anew on each sign-in attempt and reused by the sign-in intent fallback and by
     * logout.
     */
    private AccountAuthService mAuthService;

    /**
     * JosApps initialisation needs the current activity; any exception leaves the class
     * unsupported, and login attempts then fail at once.
     */
    public GameCenter_impl_huawei() {
        try {
            JosApps.getJosAppsClient(AMTActivity.get()).init();

            mIsSupported = true;
        } catch (Exception e) {
            AMTActivity.log(TAG, "Huawei ID fail to initialize! Exception is " + e.getLocalizedMessage());
        }
    }

    @Override
    public boolean isSupported() {
        return mIsSupported;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy(AMTActivity activity) {
    }

    @Override
    public boolean login()
    {
        // login uses the same silent-first flow as silentLogin.
        return silentLogin();
    }

    @Override
    public boolean isUIVisible()
    {
        return false;
    }

    /**
     * it tries to login
     * @return true if a sign-in attempt was started
     */
    @Override
    public boolean silentLogin() {
        AMTActivity activity = AMTActivity.get();
        if(activity == null) {
            return false;
        }

        // While unsupported the logged-out state is posted here directly, because
        // onLoggedInStatusChanged ignores calls in that state.
        if(!mIsSupported) {
            AMTActivity.log(TAG, "Fail to login to Game Center, because it is not supported!");

            final long nCompleteCallbackAddress = mLoggedInStatusCallbackAddress;
            if (nCompleteCallbackAddress != 0) {
                activity.runInGameThread(() -> {
                    if (AMTActivity.get() != null)
                        AMTRoot.onGameCenterLoggedInStatusChanged(false, false, nCompleteCallbackAddress);
                });
            }
            return false;
        }

        // if we're already logged in, return immediately
        if(mIsLoggedIn) {
            // Already being logged in returns false with no callback, so false does not by itself
            // mean failure.
            return false;
        }

        mAuthService = AccountAuthManager.getService(activity, new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams());

        // try to log into account silently (without showing the picker)
        Task<AuthAccount> task = mAuthService.silentSignIn();
        task.addOnSuccessListener(signedInAccount -> {
            AMTActivity.log(TAG, "Silent login succeeded");
            dealWithResultOfSignIn(signedInAccount);
        });
        // Only an ApiException leads to the explicit sign-in UI; any other failure, or a missing
        // activity, ends in onSignInFailed.
        task.addOnFailureListener(exception -> {
            if(exception instanceof ApiException) {
                AMTActivity.log(TAG, "Fail to silient login with exception: " + exception.getLocalizedMessage());

                // player will need to sign in explicitly using via UI
                Intent signInIntent = mAuthService.getSignInIntent();
                AMTActivity root = AMTActivity.get();
                if (root != null) {
                    // Asks the sign-in activity to open full screen.
                    signInIntent.putExtra("intent.extra.isfullscreen", true);
                    root.startActivityForResult(signInIntent, REQUEST_SIGN_IN_AUTH);
                    return;
                }
            }
            // explicit sign-in could not be started
            onSignInFailed();
        });
        // true means only that an attempt was started; the outcome arrives through the status
        // callback.
        return true;
    }

    @Override
    public boolean logout() {
        if(AMTActivity.get() == null) {
            return false;
        }

        // Requires a supported, logged-in state and an auth service left by an earlier sign-in
        // attempt.
        if(mIsLoggedIn && mIsSupported && mAuthService != null) {
            try {
                Task<Void> logoutTask = mAuthService.signOut();

                logoutTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> completedTask) {
                        AMTActivity.log(TAG, "Logged out from Huawei Game Services");
                    }
                });
            } catch (Exception e) {
                AMTActivity.log(TAG, "Logout exception: " + e.getLocalizedMessage());
            }
            // The logged-out state is reported at once without waiting for signOut to finish; its
            // completion only logs.
            onSignInFailed();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isLoggedIn() {
        return mIsLoggedIn;
    }

    @Override
    public String getPlayerName()
    {
        return mPlayerName;
    }

    @Override
    public String getPlayerId()
    {
        return mPlayerId;
    }

    @Override
    public String getPlayerEmail()
    {
        return "";
    }

    @Override
    public void setLoggedInStatusCallbackAddress(long address)
    {
        mLoggedInStatusCallbackAddress = address;
    }

    /**
     * These feature calls are not available here and each one returns false without using its
     * callback.
     */
    @Override
    public boolean showAchievementsUI()
    {
        return false;
    }

    @Override
    public boolean loadAchievements(long callback)
    {
        return false;
    }

    @Override
    public boolean updateAchievementProgress(String achievement_id, double percentcomplete, long callback)
    {
        return false;
    }

    @Override
    public boolean loadData(String key, long callback)
    {
        return false;
    }

    @Override
    public boolean saveData(byte[] data, String key, long callback)
    {
        return false;
    }

    @Override
    public boolean showReviewUI()
    {
        return false;
    }

    @Override
    public boolean showSettingsUI()
    {
        return false;
    }

    @Override
    public boolean showLeaderboardsUI(String leaderboard_id)
    {
        return false;
    }

    @Override
    public boolean requestFriends(long callback)
    {
        return false;
    }

    @Override
    public boolean submitScoreToLeaderboard(long score, String leaderboard_id)
    {
        return false;
    }

    /**
     * The listener gets the id when the lookup finishes; if it is still running after 3000 ms it
     * is cancelled and the listener receives "" through onCancelled instead.
     */
    @Override
    public void loadAdvertisingId(GameCenter.AdvertisingIdListener listener) {
        GetAdvertisingIdTask task = new GetAdvertisingIdTask(listener);
        task.execute();

        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(() -> {
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }, 3000);
    }

    private static class GetAdvertisingIdTask extends AsyncTask<Void, Void, String> {
        private final GameCenter.AdvertisingIdListener mListener;

        GetAdvertisingIdTask(GameCenter.AdvertisingIdListener listener) {
            mListener = listener;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // A blocking call, so it runs in doInBackground; any exception, including a
                // missing activity, yields "".
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(AMTActivity.get().getApplicationContext());
                return advertisingIdInfo.getId();
            } catch (Exception e) {
                AMTActivity.log(TAG, "Fail to get advertising id: " + e.toString());
                return "";
            }
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            if (mListener != null) {
                mListener.onGotAdvertisingId(advertisingId);
            }
        }

        @Override
        protected void onCancelled() {
            if (mListener != null) {
                mListener.onGotAdvertisingId("");
            }
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
        }
    }

    /**
     * Set only from onActivityResult when the sign-in activity returned RESULT_CANCELED, and
     * consumed and reset by the next onSignInFailed.
     */
    private boolean mSignInCancelled = false;

    /**
     * Stores the display name, then asks for the game player with true and, if that fails, with
     * false; either success goes to onPlayerObtained, and a second failure ends in onSignInFailed.
     */
    private void dealWithResultOfSignIn(AuthAccount signedInAccount) {
        mPlayerName = signedInAccount.getDisplayName();
        AMTActivity activity = AMTActivity.get();
        if(activity == null) {
            onSignInFailed();
            return;
        }

        PlayersClient client = Games.getPlayersClient(activity);
        if(client == null) {
            onSignInFailed();
            return;
        }

        Task<Player> task = client.getGamePlayer(true);
        task.addOnSuccessListener(this::onPlayerObtained);
        task.addOnFailureListener(exception -> {
            AMTActivity.log(TAG, "Fail to obtain old player id with exception: " + exception.getLocalizedMessage());
            AMTActivity.log(TAG, "Try to obtain new Open Id only...");

            // if we didn't manage to obtain old ID, try to obtain new ID only
            Task<Player> task2 = client.getGamePlayer(false);
            task2.addOnSuccessListener(this::onPlayerObtained);
            task2.addOnFailureListener(exception2 -> {
                AMTActivity.log(TAG, "Fail to obtain player with exception: " + exception2.getLocalizedMessage());

                onSignInFailed();
            });
        });
    }

    /**
     * Joins both ids as "old|open": an old id "12" with open id "ab" gives "12|ab", and a null or
     * empty old id gives "unavailable|ab".
     */
    private void onPlayerObtained(Player currentPlayer) {
        String oldId = currentPlayer.getPlayerId();
        String openId = currentPlayer.getOpenId();
        String id = oldId;
        if (id == null || id.isEmpty())
            id = "unavailable";
        AMTActivity.log(TAG, "Silent login succeeded, old player id: " + id + " and new open id: " + openId);
        mPlayerId = id + "|" + openId;
        onSignInSucceeded();
    }

    private void onSignInSucceeded()
    {
        mIsLoggedIn = true;
        onLoggedInStatusChanged(true, false, mLoggedInStatusCallbackAddress);
    }

    /**
     * Clears player data and reports logged-out; the cancel flag is read and reset in one step so
     * it applies to this report only.
     */
    private void onSignInFailed()
    {
        mIsLoggedIn = false;
        mPlayerName = "";
        mPlayerId = "";
        boolean cancel = mSignInCancelled;
        mSignInCancelled = false;
        onLoggedInStatusChanged(false, cancel, mLoggedInStatusCallbackAddress);
    }

    private void onLoggedInStatusChanged(final boolean logged_in, final boolean bCancel, final long nCompleteCallbackAddress)
    {
        // Nothing is posted when no address is set or the service is unsupported.
        if(nCompleteCallbackAddress != 0 && mIsSupported)
        {
            AMTActivity root = AMTActivity.get();
            if(root != null)
            {
                root.runInGameThread(() -> {
                    // Re-checks the activity because it may be gone by the time the game thread
                    // runs this.
                    if(AMTActivity.get() != null) {
                        // call corresponding events
                        AMTRoot.onGameCenterLoggedInStatusChanged(logged_in, bCancel, nCompleteCallbackAddress);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for other request codes are ignored here.
        if (REQUEST_SIGN_IN_AUTH == requestCode) {
            //get user account information from this task
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                AMTActivity.log(TAG, "User has authorized!");

                dealWithResultOfSignIn(authAccountTask.getResult());
            } else {
                // The failed task's exception is cast to ApiException to log its message;
                // RESULT_CANCELED marks the failure as a cancel.
                ApiException apiException = (ApiException) authAccountTask.getException();
                AMTActivity.log(TAG, "Failed authorization! Reason:" + apiException.getLocalizedMessage());

                mSignInCancelled = resultCode == Activity.RESULT_CANCELED;
                onSignInFailed();
            }
        }
    }
}
