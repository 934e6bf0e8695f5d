/*
 * Posts the app's local-message notification and keeps every message received since the last clear
 * in a static list. It always posts under notification id 0, so each call replaces the previous
 * notification. When two or more messages are stored, the notification becomes an inbox summary of
 * the newest five. On API 26 and later, initNotificationChannel has to run before show, so that
 * the channel id used by the builder exists. removeAllShown and onNotificationDismissed empty the
 * list, so the next show starts again from a single message.
 */
package com.evriren.notifications.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;

public class NotificationShower
{
    /**
     * Holds one delivered message with its tag, in the order show received it.
     */
    static class ReceivedNotification
    {
        public int tag;
        public String message;
        
        public ReceivedNotification(int tag, String message)
        {
            this.tag = tag;
            this.message = message;
        }
    }
    
    /**
     * Messages posted since the last clear, oldest first. It is static and shared by the whole
     * process, so it is only used in the synchronized methods below, and it grows until
     * removeAllShown or onNotificationDismissed clears it.
     */
    private static final ArrayList<ReceivedNotification> msDisplayedNotifications = new ArrayList<>();
    
    /**
     * Looked up by name as a mipmap resource and always used as the large icon.
     */
    private static final String DEFAULT_ICON_NAME = "ic_launcher";
    /**
     * Drawable used as the small icon whenever show receives an empty icon name.
     */
    private static final String DEFAULT_SMALL_ICON_NAME = "notif_default_small";
    
    /**
     * Shared by initNotificationChannel and the builder in show; both must use the same id, or
     * notifications posted on API 26 and later have no channel.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "amt_notification_channel";
    
    public static void initNotificationChannel(Context context)
    {
        // Notification channels exist only from API 26; on older versions the compat builder
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "AMT Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Important game events notifications");
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not add a second one, so repeated
            // calls keep a single channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
    
    /**
     * Returns the app label from PackageManager, or "Unknown" when the app's own package cannot be
     * found; show uses it as the title.
     */
    public static String getAppName(Context context)
    {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try
        {
            ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e) { ai = null; }
        return (String)(ai != null ? pm.getApplicationLabel(ai) : "Unknown");
    }
    
    /**
     * The list is cleared before cancelAll, so it is emptied even if cancelAll throws. The
     * exception is then swallowed, and this method cancels every notification this app has posted.
     */
    public static synchronized void removeAllShown(Context context)
    {
        try
        {
            msDisplayedNotifications.clear();
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            notificationManagerCompat.cancelAll();
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Only forgets the stored messages and cancels nothing.
     */
    public static synchronized void onNotificationDismissed()
    {
        msDisplayedNotifications.clear();
    }
    
    /**
     * smallIconName must be non-null because its length is read; an empty string selects
     * DEFAULT_SMALL_ICON_NAME.
     */
    public static synchronized void show(Context context, PendingIntent pendingIntent, PendingIntent deleteIntent, int defaultOptions, int tag, String message, String smallIconName)
    {
        if (smallIconName.length() <= 0)
            smallIconName = DEFAULT_SMALL_ICON_NAME;
        
        // The message is added before building, so the list holds at least one entry below and
        // get(0) in the single-message branch is valid.
        msDisplayedNotifications.add(new ReceivedNotification(tag, message));
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getAppName(context))
                .setDefaults(defaultOptions)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(deleteIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true);
        
        int defaultIconId = context.getResources().getIdentifier(DEFAULT_ICON_NAME, "mipmap", context.getPackageName());
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), defaultIconId));
        
        if (msDisplayedNotifications.size() > 1)
        {
            int smallIconId = context.getResources().getIdentifier(smallIconName, "drawable", context.getPackageName());
            builder.setSmallIcon(smallIconId);
            
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(getAppName(context));
            
            // Newest messages first, at most five, then an ellipsis
            int i = 0;
            StringBuilder sb = new StringBuilder();
            // The loop walks from newest to oldest. Example with seven messages m1..m7: it adds
            // m7, m6, m5, m4 and m3 while i runs 0..4, then at i = 5 it appends " ..." and an
            // "..." line and stops, giving "m7 m6 m5 m4 m3 ...". With exactly five messages, no
            // ellipsis is added.
            for (int i0 = msDisplayedNotifications.size()-1; i0 >= 0; --i0)
            {
                if (i > 0)
                    sb.append(" ");
                
                if (i > 4)
                {
                    sb.append("...");
                    inboxStyle.addLine("...");
                    break;
                }
                
                inboxStyle.addLine(msDisplayedNotifications.get(i0).message);
                sb.append(msDisplayedNotifications.get(i0).message);
                ++i;
            }
            
            builder.setContentText(sb.toString());
            // Shows the total stored count, such as "7", even though at most five lines are
            // listed.
            builder.setContentInfo(msDisplayedNotifications.size() + "");
            builder.setStyle(inboxStyle);
        }
        else
        {
            // Exactly one stored message: a plain notification with that text.
            int smallIconId = context.getResources().getIdentifier(smallIconName, "drawable", context.getPackageName());
            builder.setSmallIcon(smallIconId);
            builder.setContentText(msDisplayedNotifications.get(0).message);
        }
        
        Notification notification = builder.build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        
        // The fixed id 0 makes every call replace the notification on screen, which is why earlier
        // messages are kept in the list.
        notificationManagerCompat.notify(0, notification);
        
        // Every call also shows the new message as a toast, on the main thread because the
        // worker calls this from a background thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }
}
