/*
 * Exercises local notifications from scheduling to display. deliver schedules a message, then uses
 * the WorkManager test driver to skip the delay of every enqueued worker so that
 * NotificationWorker runs at once. While the game is running, the engine is told the tag directly.
 * After pause and stop, a notification is shown on the game's channel, together with a toast.
 * Messages stack into one notification until it is dismissed or the game returns, and its tap and
 * delete intents lead back to the activity and to LocalNotification.
 */
package com.torlera.strategy.battle.galaxy.huawei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evriren.notifications.impl.LocalNotification;
import com.evriren.notifications.impl.NotificationWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private AppRun run;
    private Context context;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        run = AppRun.start();
        context = run.activity.getApplicationContext();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The engine schedules a message; then its delay passes. */
    private void deliver(int tag, String message) throws Exception {
        LocalNotification.schedule(tag, message, 3600, false, false, null);
        // Work is found by the worker's class name as tag, and only items still enqueued have
        // their delay skipped, so workers that have already run are left alone.
        for (WorkInfo work : WorkManager.getInstance(context).getWorkInfosByTag(NotificationWorker.class.getName()).get()) {
            if (work.getState() == WorkInfo.State.ENQUEUED) {
                WorkManagerTestInitHelper.getTestDriver(context).setInitialDelayMet(work.getId());
            }
        }
        // Running the main looper lets anything the worker posted take effect before the test
        // checks.
        run.idle();
    }

    private void leaveGame() {
        // Pausing and then stopping puts the game in the background, and from then on messages
        // become notifications instead of engine calls.
        run.controller.pause().stop();
    }

    @Test
    public void channelExistsFromStart() {
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("amt_notification_channel"));
    }

    @Test
    public void runningGameIsToldAtOnce() throws Exception {
        deliver(7, "Fleet ready");
        assertEquals(Arrays.asList("onLocalNotificationReceived 7"), run.engine());
        // In the foreground nothing is shown, and the engine gets the tag alone.
        assertEquals(0, notifications.size());
    }

    @Test
    public void stoppedGameShowsNotificationAndTapOpensIt() throws Exception {
        leaveGame();
        deliver(8, "Shields up");
        assertEquals(Arrays.asList(), run.engine());
        final Notification shown = notifications.getNotification(0);
        assertEquals("amt_notification_channel", shown.getChannelId());
        assertEquals("BFG", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Shields up", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.notif_default_small, shown.getSmallIcon().getResId());
        // The message is also shown as a toast.
        assertEquals("Shields up", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(shown.deleteIntent).isBroadcast());
        assertEquals(LocalNotification.class.getName(), shadowOf(shown.deleteIntent).getSavedIntent().getComponent().getClassName());

        final Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BFGActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent delivered to the live activity reports tag 8.
        run.controller.newIntent(tap);
        assertEquals(Arrays.asList("onLocalNotificationReceived 8"), run.engine());
        // A freshly created activity given the same intent reports the tag again, so both the warm
        // path and the cold path reach the engine.
        Robolectric.buildActivity(BFGActivity.class, tap).create();
        assertEquals(Arrays.asList("onLocalNotificationReceived 8"), run.engine());
    }

    @Test
    public void dismissOrReturningToTheGameStartsANewStack() throws Exception {
        leaveGame();
        deliver(1, "m1");
        deliver(2, "m2");
        // The info text carries the number of stacked messages, which here is 2.
        assertEquals("2", notifications.getNotification(0).extras.getString(Notification.EXTRA_INFO_TEXT));
        // Dismissing sends the delete broadcast, which empties the stack, so m3 is then shown on
        // its own.
        notifications.getNotification(0).deleteIntent.send();
        run.idle();
        deliver(3, "m3");
        assertEquals("m3", notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Returning to the game removes the notification and resets the stack, so m4 alone has no
        // text lines.
        run.controller.restart().resume();
        assertEquals(0, notifications.size());
        leaveGame();
        deliver(4, "m4");
        assertNull(notifications.getNotification(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void stackShowsNewestFiveThenEllipsis() throws Exception {
        leaveGame();
        for (int i = 1; i <= 7; i++) {
            deliver(i, "m" + i);
        }
        final Notification shown = notifications.getNotification(0);
        // With seven messages the text keeps the newest five, newest first, followed by "...",
        // while the count still says 7.
        assertEquals("m7 m6 m5 m4 m3 ...", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("7", shown.extras.getString(Notification.EXTRA_INFO_TEXT));
        assertArrayEquals(new String[] {"m7", "m6", "m5", "m4", "m3", "..."},
                Arrays.stream(shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)).map(CharSequence::toString).toArray());
    }
}
