package com.evriren.notifications.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.evriren.AMTActivity;

import java.util.concurrent.TimeUnit;

/**
 * Schedules local notifications for the engine, and receives the broadcast sent when the user
 * dismisses the shown notification.
 */
public class LocalNotification extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ((context.getPackageName() + ".DISMISS_LOCAL_NOTIFICATION").equals(intent.getAction()))
        {
            NotificationShower.onNotificationDismissed();
        }
    }

    /**
     * Delivers the message through NotificationWorker after delaySeconds. An empty or null icon
     * selects the default small icon.
     */
    public static void schedule(int tag, String message, long delaySeconds, boolean withSound, boolean withVibrate, String icon)
    {
        Data input = new Data.Builder()
                .putInt("tag", tag)
                .putString("message", message)
                .putBoolean("withSound", withSound)
                .putBoolean("withVibrate", withVibrate)
                .putString("icon", icon != null ? icon : "")
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                .setInputData(input)
                .build();
        WorkManager.getInstance(AMTActivity.get().getApplicationContext()).enqueue(request);
    }
}
