/*
 * Drives the Facebook manager through the SDK's login screen. Each test starts the app, calls
 * login, logout or share with a callback address, answers the screen at request code 64206 where
 * one is opened, and reads the resulting engine calls. Each action is expected to end in exactly
 * one onFacebookResult call carrying the success flag, the address and an XML payload, which holds
 * an error string on failure.
 */
package com.torlera.strategy.battle.galaxy.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.evriren.facebook.FacebookManager_impl_base;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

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
        // The login screen must have been started by the call just made, with the SDK's login
        // request code.
        final ShadowActivity.IntentForResult screen = run.nextScreen();
        assertEquals(64206, screen.requestCode);
        run.answer(screen, resultCode, null);
    }

    /** The one engine call there is: a failure at this address with this error. */
    private void assertFailure(long address, String error) {
        final List<String> calls = run.engine();
        assertEquals(1, calls.size());
        // The message argument prints the actual call when an assertion fails.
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
        // An OK result with no data gives the SDK's own error text instead of a success.
        assertFailure(42, "Unexpected call to LoginManager.onActivityResult");
    }

    @Test
    public void loginWhoseProfileRequestFailsStillReportsTheToken() {
        final String domain = FacebookSdk.getFacebookDomain();
        final Executor executor = FacebookSdk.getExecutor();
        // Running SDK tasks inline makes the profile request finish before the engine calls are
        // read.
        FacebookSdk.setExecutor(Runnable::run);
        // No request URL can be built, so the profile request fails as it does without a network.
        FacebookSdk.setFacebookDomain("invalid:port");
        try {
            facebook.doLogin(49);
            final ShadowActivity.IntentForResult screen = run.nextScreen();
            final Parcel result = Parcel.obtain();
            // The result parcel is written by hand in the order the SDK reads it back: the class
            // name, code SUCCESS, the token, two null strings, the request taken from the screen's
            // intent, and two -1 ints; a different order would fail to unparcel.
            result.writeString("com.facebook.login.LoginClient$Result");
            result.writeString("SUCCESS");
            result.writeParcelable(new AccessToken("token-1", FacebookSdk.getApplicationId(), "user-1",
                    Arrays.asList("public_profile"), null, null, null, null, null), 0);
            result.writeString(null);
            result.writeString(null);
            result.writeParcelable(screen.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request"), 0);
            result.writeInt(-1);
            result.writeInt(-1);
            result.setDataPosition(0);
            run.answer(screen, Activity.RESULT_OK,
                    new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.readParcelable(getClass().getClassLoader())));
            final List<String> calls = run.engine();
            assertEquals(1, calls.size());
            assertTrue(calls.get(0), calls.get(0).startsWith("onFacebookResult true 49 "));
            assertTrue(calls.get(0), calls.get(0).contains("<string>token-1</string>"));
            assertTrue(calls.get(0), calls.get(0).contains("<string>user-1</string>"));
        } finally {
            // The domain and executor are static SDK settings, so they are restored even when an
            // assertion fails.
            FacebookSdk.setFacebookDomain(domain);
            FacebookSdk.setExecutor(executor);
        }
    }

    @Test
    public void logoutSucceedsWithoutPayload() {
        facebook.doLogout(43);
        // A logout opens no screen and reports success with length 0 and no data.
        assertEquals(Arrays.asList("onFacebookResult true 43 0 null"), run.engine());
    }

    @Test
    public void shareLogsInForPublishingFirst() {
        facebook.doShare("https://example.com", "hello", 44);
        answerLogin(Activity.RESULT_CANCELED);
        // The share first asks for login, so cancelling that login fails the share with its own
        // message.
        assertFailure(44, "Login for share cancelled by user");
    }

    @Test
    public void oneActionAtATime() {
        facebook.doLogin(45);
        // Issued while the login is pending, the logout at 46 produces no call; only the login at
        // 45 is reported.
        facebook.doLogout(46);
        answerLogin(Activity.RESULT_CANCELED);
        assertFailure(45, "Login cancelled by user");

        facebook.doLogin(47);
        // The test expects the trip through stop and restart to end the unanswered login at 47
        // with no engine call, so the logout at 48 runs and is the only call reported.
        run.controller.pause().stop().restart().resume();
        facebook.doLogout(48);
        assertEquals(Arrays.asList("onFacebookResult true 48 0 null"), run.engine());
    }
}
