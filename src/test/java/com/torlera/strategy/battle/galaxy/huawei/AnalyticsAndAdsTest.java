/*
 * Starts the app through AppRun and checks the ad services and the analytics routing. A
 * BFGActivity subclass supplies two recording analytics backends and one crash backend, and each
 * of them appends a line to the shared static calls list. startWith sets the static flags that the
 * subclass's getters read during create, clears the list, starts the app and returns a copy of
 * what was recorded. The tests then compare those lines with the order and routing they expect.
 */
package com.torlera.strategy.battle.galaxy.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evriren.ad_services.AdServiceType;
import com.evriren.ad_services.IAdService;
import com.evriren.ad_services.impl.AdServiceStandIn;
import com.evriren.analytics.AnalyticsCenter;
import com.evriren.analytics.IAnalytics;
import com.evriren.analytics.ICrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndAdsTest {
    /**
     * Shared by every Recording and every test, so each test clears it before it compares
     * anything.
     */
    static final List<String> calls = new ArrayList<>();
    static boolean debug;
    static boolean home;

    /**
     * One class plays both roles; as the crash backend it is built with type Num, which is why its
     * setup is recorded as "Num init".
     */
    static class Recording implements IAnalytics, ICrashlytics {
        private final Type type;

        Recording(Type type) {
            this.type = type;
        }

        @Override public Type getType() { return type; }
        @Override public void init() { calls.add(type + " init"); }
        @Override public void onResume() { calls.add(type + " resume"); }
        @Override public void onPause() { calls.add(type + " pause"); }
        @Override public void logEvent(String event, String json) { calls.add(type + " event " + event + " " + json); }
        @Override public void logPurchase(String id, String name, double amount, String currency, String transaction) {
            calls.add(type + " purchase " + id + " " + amount + " " + currency);
        }
        @Override public void setCustomParam(String key, String value) { calls.add(type + " param " + key + "=" + value); }
        @Override public void setParams(String params) { calls.add("crash params " + params); }
        @Override public void logMessage(String message) { calls.add("crash message " + message); }
    }

    /** This build with analytics and crash reporting supplied, as another build would. */
    public static class WithAnalytics extends BFGActivity {
        @Override public boolean getDebug() { return debug; }
        @Override public boolean getHomeBuild() { return home; }
        @Override public IAnalytics[] getAnalyticsImpls() {
            return new IAnalytics[] {new Recording(IAnalytics.Type.Firebase), new Recording(IAnalytics.Type.AppsFlyer)};
        }
        @Override public ICrashlytics getCrashlyticsImpl() { return new Recording(IAnalytics.Type.Num); }
    }

    /**
     * The flags must be set before start, because getDebug and getHomeBuild are read while the
     * activity is created; a copy is returned so later calls do not change the result.
     */
    private static List<String> startWith(boolean debugBuild, boolean homeBuild) {
        debug = debugBuild;
        home = homeBuild;
        calls.clear();
        AppRun.start(WithAnalytics.class, () -> { });
        return new ArrayList<>(calls);
    }

    @Test
    public void adServicesFollowTheActivity() {
        final AppRun run = AppRun.start();
        final List<IAdService> ads = run.activity.getAdServices();
        // The order follows the enum order in which AMTActivity asks the factory.
        assertEquals(AdServiceType.asAdMob, ads.get(0).getType());
        assertEquals(AdServiceType.asUnity, ads.get(1).getType());
        assertEquals(2, ads.size());
        final AdServicesFactory factory = new AdServicesFactory();
        assertNull(factory.createAdService(null));
        assertNull(factory.createTapjoy());

        final AdServiceStandIn adMob = (AdServiceStandIn) ads.get(0);
        adMob.loadVideo("reward");
        run.controller.pause();
        assertTrue(adMob.isPaused());
        run.controller.resume();
        assertFalse(adMob.isPaused());
        // After the full teardown the "reward" video loaded earlier is expected to be gone.
        run.controller.pause().stop().destroy();
        assertFalse(adMob.hasAd("reward"));
    }

    @Test
    public void eventsGoToTheBackendOfTheirType() {
        startWith(false, false);
        final AnalyticsCenter analytics = AppRun.current().getAnalyticsCenter();
        calls.clear();
        // Worked routing: index 0 reaches the first array element and index 1 the second; indices
        // 3 and 9 lie past the two-element array and nothing is recorded for them, while the crash
        // calls take no index.
        analytics.logEvent(0, "level_up", "{}");
        analytics.logPurchase(1, "gems", "Gems", 0.99, "EUR", "t1");
        analytics.setCustomParam(1, "league", "gold");
        analytics.logEvent(3, "dropped", "{}");
        analytics.setCustomParam(9, "dropped", "x");
        analytics.setCrashlyticsParams("p");
        analytics.logCrashlyticsMessage("m");
        assertEquals(Arrays.asList("Firebase event level_up {}", "AppsFlyer purchase gems 0.99 EUR",
                "AppsFlyer param league=gold", "crash params p", "crash message m"), calls);
    }

    @Test
    public void initFollowsTheBuildFlags() {
        // Worked flags: with neither flag set, all three backends init and the two analytics ones
        // resume; a home build inits only the crash backend; a debug home build inits nothing at
        // all.
        assertEquals(Arrays.asList("Firebase init", "AppsFlyer init", "Num init", "Firebase resume", "AppsFlyer resume"),
                startWith(false, false));
        assertEquals(Arrays.asList("Num init"), startWith(false, true));
        assertEquals(Arrays.asList(), startWith(true, true));

        // this build supplies no backend: calls are accepted and dropped
        final AnalyticsCenter analytics = AppRun.start().activity.getAnalyticsCenter();
        analytics.logEvent(0, "level_up", "{}");
        analytics.logCrashlyticsMessage("m");
    }
}
