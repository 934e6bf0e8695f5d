/*
 * Exercises the Huawei game center under Robolectric, with the HMS account layer replaced by
 * AccountStore. Before each test, AppRun starts the game activity and the test sets the status
 * callback address to 31. Each test then changes the stub account state or answers the sign-in
 * screen, and compares what run.engine() returns with the expected status lines. Each read of
 * run.engine() holds only the calls made since the previous read: after the first login has been
 * read, a repeated silentLogin gives an empty list.
 */
package com.torlera.strategy.battle.galaxy.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evriren.ad_services.IAdService;
import com.evriren.ad_services.impl.AdServiceStandIn;
import com.evriren.game_center.GameCenter_impl_base;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.support.account.AccountStore;
import com.huawei.hms.support.account.result.AuthAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
    /**
     * getPlayerId joins the player id and the open id with "|", so this account gives
     * "player-1|open-1".
     */
    private static final AuthAccount NOVA = new AuthAccount("Nova", "open-1", "player-1");
    /**
     * Fields after the call name are the logged-in flag, a second flag that a cancelled sign-in
     * screen sets to true, and the callback address set in start().
     */
    private static final String LOGGED_IN = "onGameCenterLoggedInStatusChanged true false 31";
    private static final String LOGGED_OUT = "onGameCenterLoggedInStatusChanged false false 31";

    private AppRun run;
    private GameCenter_impl_base gameCenter;

    @Before
    public void start() {
        run = AppRun.start();
        gameCenter = run.activity.getGameCenter();
        gameCenter.setLoggedInStatusCallbackAddress(31);
    }

    private static List<String> lines(String... lines) {
        return Arrays.asList(lines);
    }

    @Test
    public void silentLoginWithSignedInAccount() {
        AccountStore.signIn(NOVA);
        // silentLogin gives true when it starts a login and false once a player is already logged
        // in, as the repeat below shows, and the repeat sends nothing to the engine.
        assertTrue(gameCenter.silentLogin());
        assertEquals(lines(LOGGED_IN), run.engine());
        assertTrue(gameCenter.isLoggedIn());
        assertEquals("Nova", gameCenter.getPlayerName());
        assertEquals("player-1|open-1", gameCenter.getPlayerId());
        assertFalse(gameCenter.silentLogin());
        assertEquals(lines(), run.engine());
    }

    @Test
    public void loginWithoutOldPlayerIdRetriesForOpenId() {
        // The player id is missing, so the first half of getPlayerId becomes "unavailable" while
        // login still succeeds through the open id.
        AccountStore.signIn(new AuthAccount("Vega", "open-2", null));
        assertTrue(gameCenter.login());
        assertEquals(lines(LOGGED_IN), run.engine());
        assertEquals("unavailable|open-2", gameCenter.getPlayerId());
    }

    @Test
    public void signInScreenWhenNoAccountIsSignedIn() {
        // With no account signed in, silentLogin still gives true, but the sign-in screen is only
        // started once the main looper has run.
        assertTrue(gameCenter.silentLogin());
        run.idle();
        ShadowActivity.IntentForResult screen = run.nextScreen();
        assertEquals(77001, screen.requestCode);
        assertTrue(screen.intent.getBooleanExtra("intent.extra.isfullscreen", false));
        run.answer(screen, Activity.RESULT_CANCELED, AccountStore.finishSignInScreen(null));
        // Cancelling the screen reports logged out, with the second flag set.
        assertEquals(lines("onGameCenterLoggedInStatusChanged false true 31"), run.engine());

        assertTrue(gameCenter.silentLogin());
        run.idle();
        screen = run.nextScreen();
        run.answer(screen, Activity.RESULT_OK, AccountStore.finishSignInScreen(NOVA));
        assertEquals(lines(LOGGED_IN), run.engine());
        assertEquals("Nova", gameCenter.getPlayerName());
        assertEquals("player-1|open-1", gameCenter.getPlayerId());
    }

    @Test
    public void logoutSignsOutAndReportsAtOnce() {
        // With nobody logged in, logout gives false.
        assertFalse(gameCenter.logout());
        AccountStore.signIn(NOVA);
        gameCenter.silentLogin();
        run.engine();
        assertTrue(gameCenter.logout());
        assertFalse(gameCenter.isLoggedIn());
        assertEquals("", gameCenter.getPlayerName());
        // The logged-out line is already there without idling the looper, and the stub account has
        // been signed out too.
        assertEquals(lines(LOGGED_OUT), run.engine());
        assertNull(AccountStore.getSignedIn());
        assertFalse(gameCenter.logout());
    }

    @Test
    public void unsupportedFeaturesAnswerFalse() {
        assertFalse(gameCenter.showAchievementsUI());
        assertFalse(gameCenter.loadAchievements(1));
        assertFalse(gameCenter.updateAchievementProgress("a", 50, 1));
        assertFalse(gameCenter.showLeaderboardsUI("l"));
        assertFalse(gameCenter.submitScoreToLeaderboard(10, "l"));
        assertFalse(gameCenter.loadData("k", 1));
        assertFalse(gameCenter.saveData(new byte[1], "k", 1));
        assertFalse(gameCenter.requestFriends(1));
        assertFalse(gameCenter.showReviewUI());
        assertFalse(gameCenter.showSettingsUI());
        assertFalse(gameCenter.isUIVisible());
        assertEquals("", gameCenter.getPlayerEmail());
    }

    @Test
    public void adServicesGetTheAdvertisingIdOnce() throws Exception {
        // The lookup answers off the main thread, so the loop sleeps in real time and runs the
        // main looper until an id arrives or five seconds pass.
        final List<String> ids = new ArrayList<>();
        gameCenter.loadAdvertisingId(ids::add);
        final long deadline = System.currentTimeMillis() + 5000;
        while (ids.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            run.idle();
        }
        // past the lookup's 3 s time-out: nothing more is delivered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The callback got exactly one empty id, and each ad service was given the same empty id.
        assertEquals(lines(""), ids);
        for (IAdService adService : run.activity.getAdServices()) {
            assertEquals("", ((AdServiceStandIn) adService).getAdvertisingId());
        }
    }

    @Test
    public void failedSignInPathsReportLoggedOut() {
        // the player cannot be had at all
        AccountStore.signIn(NOVA);
        gameCenter.silentLogin();
        // The account is cleared right after the login starts, so the player lookup fails and the
        // game reports logged out.
        AccountStore.signIn(null);
        assertEquals(lines(LOGGED_OUT), run.engine());
        assertFalse(gameCenter.isLoggedIn());

        // HMS was never set up, so JosApps init failed
        run = AppRun.start(BFGActivity.class, () -> HuaweiMobileServicesUtil.setApplication(null));
        gameCenter = run.activity.getGameCenter();
        gameCenter.setLoggedInStatusCallbackAddress(31);
        AccountStore.signIn(NOVA);
        assertFalse(gameCenter.isSupported());
        assertFalse(gameCenter.silentLogin());
        assertEquals(lines(LOGGED_OUT), run.engine());
    }
}
