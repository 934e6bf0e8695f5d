package com.torlera.strategy.battle.galaxy.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evriren.facebook.FacebookManager_impl_base;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private AppRun run;
    private FacebookManager_impl_base facebook;

    @Before
    public void start() {
        run = AppRun.start();
        facebook = run.activity.getFacebookManager();
    }

    /** The Facebook login screen that was started answers with a bare result code. */
    private void answerLogin(int resultCode) {
        final ShadowActivity.IntentForResult screen = run.nextScreen();
        assertEquals(64206, screen.requestCode);
        run.answer(screen, resultCode, null);
    }

    /** The one engine call there is: a failure at this address with this error. */
    private void assertFailure(long address, String error) {
        final List<String> calls = run.engine();
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("onFacebookResult false " + address + " "));
        assertTrue(calls.get(0), calls.get(0).contains("<key>error</key>"));
        assertTrue(calls.get(0), calls.get(0).contains("<string>" + error + "</string>"));
    }

    @Test
    public void cancelledLoginReportsCancelled() {
        facebook.doLogin(41);
        answerLogin(Activity.RESULT_CANCELED);
        assertFailure(41, "Login cancelled by user");
    }

    @Test
    public void failedLoginReportsItsError() {
        facebook.doLogin(42);
        answerLogin(Activity.RESULT_OK);
        assertFailure(42, "Unexpected call to LoginManager.onActivityResult");
    }

    @Test
    public void logoutSucceedsWithoutPayload() {
        facebook.doLogout(43);
        assertEquals(Arrays.asList("onFacebookResult true 43 0 null"), run.engine());
    }

    @Test
    public void shareLogsInForPublishingFirst() {
        facebook.doShare("https://example.com", "hello", 44);
        answerLogin(Activity.RESULT_CANCELED);
        assertFailure(44, "Login for share cancelled by user");
    }

    @Test
    public void oneActionAtATime() {
        facebook.doLogin(45);
        facebook.doLogout(46);
        answerLogin(Activity.RESULT_CANCELED);
        assertFailure(45, "Login cancelled by user");

        facebook.doLogin(47);
        run.controller.pause().stop().restart().resume();
        facebook.doLogout(48);
        assertEquals(Arrays.asList("onFacebookResult true 48 0 null"), run.engine());
    }
}
