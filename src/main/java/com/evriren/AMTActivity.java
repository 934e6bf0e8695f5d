/*
 * Runs the game's Android activity. On create it loads the native libraries through the build's
 * hook and starts a "GameThread" whose handler runs work that runInGameThread posts. It then
 * builds the analytics, billing, game-center, Facebook and ad-service objects from the build's
 * getters. Each lifecycle callback and activity result is forwarded to those objects, and the
 * game-center and Facebook objects are skipped when the build supplies null. A static field holds
 * the latest created instance for code that has no activity to hand. A local-notification tag on
 * the launching or a new intent goes to the engine on the game thread.
 */
package com.evriren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.evriren.ad_services.AdServiceType;
import com.evriren.ad_services.IAdService;
import com.evriren.ad_services.IAdServicesFactory;
import com.evriren.analytics.AnalyticsCenter;
import com.evriren.analytics.IAnalytics;
import com.evriren.analytics.ICrashlytics;
import com.evriren.billing.PurchaseCenter;
import com.evriren.billing.PurchaseCenter_impl_base;
import com.evriren.expansion.ExpansionPackManager_impl_base;
import com.evriren.facebook.FacebookManager_impl_base;
import com.evriren.game_center.GameCenter_impl_base;
import com.evriren.notifications.impl.NotificationShower;
import com.evriren.notifications.impl.PushNotification_impl_base;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's activity: loads the engine, runs the game thread, creates the services that the
 * build's getters supply and keeps them in step with the activity's lifecycle.
 */
public abstract class AMTActivity extends Activity
{
    private static final String TAG = "AMTActivity";
    /**
     * Intent extra whose presence marks a launch from a local notification; both the creating
     * intent and any later one from onNewIntent are checked for it.
     */
    private static final String LOCAL_NOTIFICATION_TAG = "localNotificationTag";

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at the instance being
     * destroyed, so a newer activity created before the old one is destroyed stays registered.
     */
    private static AMTActivity msActivity = null;

    /**
     * True between onStart and onStop; mIsActivated below is true between onResume and onPause.
     */
    private boolean mIsStarted = false;
    private boolean mIsActivated = false;

    /**
     * Created and started in onCreate and quit in onDestroy, so runInGameThread needs onCreate to
     * have run first.
     */
    private HandlerThread mGameThread;
    private Handler mGameHandler;

    private AnalyticsCenter mAnalyticsCenter;
    private PurchaseCenter mPurchaseCenter;
    private GameCenter_impl_base mGameCenter;
    private FacebookManager_impl_base mFacebookManager;
    /**
     * Holds one entry per AdServiceType for which the factory returned non-null, in enum order;
     * getAdServices hands out this same list.
     */
    private final List<IAdService> mAdServices = new ArrayList<>();

    /**
     * Hooks each build supplies; this class calls loadSharedLibraries, getGameCenterImpl,
     * getFacebookManagerImpl and getAdServicesFactory from onCreate.
     */
    public abstract Class<?> getAppClass();
    public abstract void loadSharedLibraries() throws IOException;
    public abstract boolean getDebug();
    public abstract boolean getHomeBuild();
    public abstract Class<?> getRClass();
    public abstract GameCenter_impl_base getGameCenterImpl();
    public abstract FacebookManager_impl_base getFacebookManagerImpl();
    public abstract String getAppPublicKey();
    public abstract PurchaseCenter_impl_base getPurchaseObserverImpl();
    public abstract IAnalytics[] getAnalyticsImpls();
    public abstract PushNotification_impl_base getPushNotificationImpl();
    public abstract ICrashlytics getCrashlyticsImpl();
    public abstract ExpansionPackManager_impl_base getExpansionManagerImpl();
    public abstract IAdServicesFactory getAdServicesFactory();

    /**
     * Returns null before any onCreate and after the registered instance is destroyed.
     */
    public static AMTActivity get() {
        return msActivity;
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void loadSharedLibrary(String name) throws IOException {
        System.loadLibrary(name);
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public boolean isActivated() {
        return mIsActivated;
    }

    /**
     * Messages run one at a time on the game thread in the order posted; the call returns at once.
     */
    public void runInGameThread(Runnable runnable) {
        mGameHandler.post(runnable);
    }

    /**
     * The native call runs on the game thread, not on the caller's thread.
     */
    public void onLocalNotificationReceived(final int tag) {
        runInGameThread(() -> AMTRoot.onLocalNotificationReceived(tag));
    }

    public AnalyticsCenter getAnalyticsCenter() {
        return mAnalyticsCenter;
    }

    public PurchaseCenter getPurchaseCenter() {
        return mPurchaseCenter;
    }

    public GameCenter_impl_base getGameCenter() {
        return mGameCenter;
    }

    public FacebookManager_impl_base getFacebookManager() {
        return mFacebookManager;
    }

    public List<IAdService> getAdServices() {
        return mAdServices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the libraries load, so code run during loading already sees get()
        // return this activity.
        msActivity = this;

        try {
            // A failure is only logged, and startup goes on with the rest of onCreate.
            loadSharedLibraries();
        } catch (IOException e) {
            log(TAG, "Fail to load shared libraries: " + e.getLocalizedMessage());
        }

        mGameThread = new HandlerThread("GameThread");
        mGameThread.start();
        // getLooper waits until the started thread has its looper ready, so the handler always
        // gets a looper.
        mGameHandler = new Handler(mGameThread.getLooper());

        NotificationShower.initNotificationChannel(this);

        mAnalyticsCenter = new AnalyticsCenter();
        mAnalyticsCenter.init();
        // The callback writes "Billing is initialized" under this class's tag; BillingTest looks
        // for that log line to tell that billing is ready.
        mPurchaseCenter = new PurchaseCenter(() -> log(TAG, "Billing is initialized"));
        mGameCenter = getGameCenterImpl();
        mFacebookManager = getFacebookManagerImpl();

        IAdServicesFactory factory = getAdServicesFactory();
        // Worked example: the factory is asked for asAdMob, then asUnity, and each null answer is
        // dropped, so a build that supplies both ends with two services in that order.
        for (AdServiceType type : AdServiceType.values()) {
            IAdService adService = factory.createAdService(type);
            if (adService != null) {
                mAdServices.add(adService);
            }
        }
        // Requested only after the ad-service list is filled, so the id is set on every service
        // that exists.
        if (mGameCenter != null) {
            mGameCenter.loadAdvertisingId(advertisingId -> {
                for (IAdService adService : mAdServices) {
                    adService.setAdvertisingId(advertisingId);
                }
            });
        }

        // The intent that created the activity may itself carry a notification tag.
        onLocalNotificationIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent rather than the one that created the
        // activity.
        setIntent(intent);
        onLocalNotificationIntent(intent);
    }

    // A tap on a local notification opens the game with the notification's tag.
    private void onLocalNotificationIntent(Intent intent) {
        if (intent != null && intent.hasExtra(LOCAL_NOTIFICATION_TAG)) {
            // The default 0 is never used, because hasExtra was checked first.
            onLocalNotificationReceived(intent.getIntExtra(LOCAL_NOTIFICATION_TAG, 0));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsStarted = true;
        // The purchase center needs no null check because onCreate always creates it.
        mPurchaseCenter.onStart(this);
        if (mGameCenter != null) mGameCenter.onStart();
        if (mFacebookManager != null) mFacebookManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivated = true;
        // Shown notifications are cleared each time the game becomes visible.
        NotificationShower.removeAllShown(this);
        mAnalyticsCenter.onResume();
        mPurchaseCenter.onResume();
        if (mGameCenter != null) mGameCenter.onResume();
        if (mFacebookManager != null) mFacebookManager.onResume();
        for (IAdService adService : mAdServices) {
            adService.resume();
        }
    }

    @Override
    protected void onPause() {
        // The flag is cleared and the services paused before super.onPause, the reverse of
        // onResume's order.
        mIsActivated = false;
        mAnalyticsCenter.onPause();
        if (mGameCenter != null) mGameCenter.onPause();
        if (mFacebookManager != null) mFacebookManager.onPause();
        for (IAdService adService : mAdServices) {
            adService.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The flag is cleared and the services stopped before super.onStop, the reverse of
        // onStart's order.
        mIsStarted = false;
        mPurchaseCenter.onStop();
        if (mGameCenter != null) mGameCenter.onStop();
        if (mFacebookManager != null) mFacebookManager.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mPurchaseCenter.destroy();
        if (mGameCenter != null) mGameCenter.onDestroy(this);
        for (IAdService adService : mAdServices) {
            adService.destroy();
        }
        // A newer instance may already have replaced this one in msActivity, so the field is
        // cleared only when it still holds this instance.
        if (msActivity == this) {
            msActivity = null;
        }
        // quitSafely lets messages already due finish and then stops the looper; anything posted
        // after that is not run.
        mGameThread.quitSafely();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to each component in turn, and none of them stops the rest from
        // seeing it.
        mPurchaseCenter.onActivityResult(requestCode, resultCode, data);
        if (mGameCenter != null) mGameCenter.onActivityResult(requestCode, resultCode, data);
        if (mFacebookManager != null) mFacebookManager.onActivityResult(requestCode, resultCode, data);
        for (IAdService adService : mAdServices) {
            adService.onActivityResult(requestCode, resultCode, data);
        }
    }
}
