package com.cm.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Static helpers for alarms and status bar notifications; every method reads system services from
 * the given activity or context.
 */
public class NotificationHelper {

    /**
     * Schedules given broadcast receiver to run in future
     * 
     * @param activity parent activity
     * @param receiver broadcast receiver
     * @param time time to be received information
     */
    public static void schedule(final Activity activity, final Class<? extends BroadcastReceiver> receiver, long time) {
        Intent intent = new Intent(activity, receiver);
        // Request code 0 with FLAG_UPDATE_CURRENT means each call for the same receiver class
        // reuses one PendingIntent, so scheduling again replaces the pending alarm instead of
        // adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setAlarm(activity, pendingIntent, time);
    }

    /**
     * Sets alarm on pending intent
     * 
     * @param activity parent activity
     * @param pendingIntent on pending intent
     * @param time time
     */
    public static void setAlarm(final Activity activity, PendingIntent pendingIntent, long time) {
        AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        // time is a delay in milliseconds from now, not a clock time; 60000 fires about a minute
        // later. RTC does not wake a sleeping device, so delivery can wait until it wakes.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + time, pendingIntent);
    }

    /**
     * Cancels alarm on pending intent
     * 
     * @param activity parent activity
     * @param pendingIntent on pending intent
     */
    public static void cancelAlarm(final Activity activity, PendingIntent pendingIntent) {
        AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * Shows notification message
     * 
     * @param activity parent activity
     * @param icon icon
     * @param tickerText tickerText
     * @param title title
     * @param text text
     * @param extras extra entries
     */
    public static void notify(final Activity activity, final int icon, final String tickerText, final String title, final String text,
            final String... extras) {
        // Always uses id 100 and reopens the calling activity's class, so each call replaces the
        // previous notification from this overload.
        notify(activity, 100, activity.getClass(), icon, tickerText, title, text, extras);
    }

    /**
     * Shows notification message
     * 
     * @param context context
     * @param id notification id
     * @param activityToShow Class to start activity
     * @param icon icon
     * @param tickerText tickerText
     * @param title title
     * @param text text
     * @param extras extra entries
     */
    public static void notify(final Context context, final int id, final Class<? extends Activity> activityToShow, final int icon,
            final String tickerText, final String title, final String text, final String... extras) {
        Intent intent = new Intent(context, activityToShow);
        // NEW_TASK lets a non-activity context start the target activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (extras != null) {
            // extras are read as key/value pairs, so their count must be even; an odd count throws
            // ArrayIndexOutOfBoundsException on the last key.
            for (int i = 0; i < extras.length; i = i + 2) {
                intent.putExtra(extras[i], extras[i + 1]);
            }
        }
        // Extras do not make PendingIntents distinct, so all notifications for one activity class
        // share this intent and the newest extras overwrite earlier ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
        notification.setLatestEventInfo(context, title, text, contentIntent);
        // The notification is removed when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    /**
     * Cancel all notifications
     * 
     * @param context context
     */
    public static void cancelAll(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
