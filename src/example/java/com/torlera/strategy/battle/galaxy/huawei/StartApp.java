package com.torlera.strategy.battle.galaxy.huawei;

import androidx.startup.InitializationProvider;

import com.evriren.ad_services.IAdService;
import com.evriren.engine.EngineCalls;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, doing only Android's part: the providers that the manifest
 * declares, then the launcher activity through create, start and resume. Logcat goes to stdout,
 * and the engine stand-in prints each call that reaches it.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Robolectric.setupContentProvider(InitializationProvider.class);

        BFGActivity activity = Robolectric.buildActivity(BFGActivity.class).create().start().resume().get();
        ShadowLooper.idleMainLooper();

        System.out.println("BFGActivity resumed: " + activity.isActivated());
        System.out.println("engine library loaded, calls so far: " + EngineCalls.list().size());
        System.out.println("analytics: " + activity.getAnalyticsCenter().getClass().getSimpleName());
        System.out.println("billing: " + activity.getPurchaseCenter().getClass().getSimpleName());
        System.out.println("game center: " + activity.getGameCenter().getClass().getSimpleName());
        System.out.println("facebook: " + activity.getFacebookManager().getClass().getSimpleName());
        for (IAdService adService : activity.getAdServices()) {
            System.out.println("ads: " + adService.getType());
        }
    }
}
