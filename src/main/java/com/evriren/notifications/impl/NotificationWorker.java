/*
 * A WorkManager job that delivers one scheduled local notification. It reads a tag, a message,
 * sound and vibrate flags and an icon name from its input data. If the game activity is started,
 * only the tag is handed to it directly. Otherwise it builds a launch intent carrying the tag and
 * a dismiss broadcast, then calls NotificationShower.show. Any exception is logged, and the work
 * still reports success.
 */
package com.evriren.notifications.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.evriren.AMTActivity;

public class NotificationWorker extends Worker
{
    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
    }
    
    @NonNull
    @Override
    public Result doWork()
    {
        try
        {
            Context context = getApplicationContext();
            
            // These keys must match those used when the work was enqueued. Missing values default
            // to tag 0 and false flags, and message and icon come back null.
            int tag = getInputData().getInt("tag", 0);
            String text = getInputData().getString("message");
            boolean sound = getInputData().getBoolean("withSound",false);
            boolean vibration = getInputData().getBoolean("withVibrate", false);
            String smallIcon = getInputData().getString("icon");

            AMTActivity amtActivity = AMTActivity.get();
            if (amtActivity != null && amtActivity.isStarted())
            {
                // Game is running, tell it immediately
                amtActivity.onLocalNotificationReceived(tag);
            }
            else
            {
                // Game is not running, create a notification:
                
                PackageManager pm = context.getPackageManager();
                // CLEAR_TOP together with SINGLE_TOP brings an existing activity instance to the
                // front and delivers the intent to it instead of starting another one.
                Intent startActivity = pm.getLaunchIntentForPackage(context.getPackageName());
                startActivity.setAction(Intent.ACTION_MAIN);
                startActivity.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity.putExtra("localNotificationTag", tag); // to help us ignite the event, we attach the notification's tag.
                
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
                // its extras, so tapping delivers the tag of the most recent notification.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startActivity, PendingIntent.FLAG_UPDATE_CURRENT);
                
                // Construct a broadcast intent fired when the notification is dismissed
                Intent delIntent = new Intent(context, com.evriren.notifications.impl.LocalNotification.class);
                delIntent.setAction(context.getPackageName()+".DISMISS_LOCAL_NOTIFICATION");//something unique
                // Also request code 0 with FLAG_UPDATE_CURRENT, so all notifications share one
                // dismiss broadcast.
                PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, delIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                
                // Lights are always requested, and sound and vibration are OR-ed in per flag. For
                // example, sound on and vibration off gives DEFAULT_LIGHTS | DEFAULT_SOUND.
                int options = NotificationCompat.DEFAULT_LIGHTS;
                if(sound){
                    options = options |NotificationCompat.DEFAULT_SOUND;
                }
                if(vibration){
                    options = options |NotificationCompat.DEFAULT_VIBRATE;
                }
                
                NotificationShower.show(context, pendingIntent, deleteIntent, options, tag, text, smallIcon);
            }
        }
        catch (Exception e)
        {
            AMTActivity.log("NotificationWorker", "Exception while processing notification: " + e.getLocalizedMessage());
        }
        
        // Success is returned even after a caught exception, so WorkManager does not retry a
        // failed delivery.
        return Result.success();
    }
}
