/*
 * Broadcast receiver with static helpers that keep StickerService running while the floating
 * widget preference is on. onReceive skips the first run and otherwise calls startServiceIfNeeded,
 * which either schedules and starts the service or cancels its alarm and stops it. Start and
 * cancel build the same service PendingIntent with request code 0, so cancel matches the alarm
 * that start set.
 */
package com.solrovex.stickers.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovex.stickers.util.Preferences;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Preferences instance = Preferences.getInstance();
        // On the first run only the flag is cleared; the service waits for a later broadcast or
        // another call to startServiceIfNeeded.
        if (instance.isFirstRun()) {
            instance.setIsFirstrun(false);
            return;
        }
        startServiceIfNeeded(context);
    }

    public static void startServiceIfNeeded(Context context) {
        if (Preferences.getInstance().isFloatingWidgetEnabled()) {
            startService(context);
        } else {
            cancelService(context);
        }
    }

    public static void cancelService(Context context) {
        Intent serviceIntent = new Intent(context, StickerService.class);
        PendingIntent pendingIntent = PendingIntent
                .getService(context, 0, serviceIntent, 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .cancel(pendingIntent);
        context.stopService(serviceIntent);
    }

    public static void startService(Context context) {
        // The repeat interval is in milliseconds, and setInexactRepeating lets the system delay or
        // batch the wakeups.
        long interval = 2000;
        Calendar cal = Calendar.getInstance();
        // 1 sec from now
        cal.add(Calendar.SECOND, 1);
        Intent serviceIntent = new Intent(context, StickerService.class);
        PendingIntent pendingIntent = PendingIntent
                .getService(context, 0, serviceIntent, 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis(),
                        interval, pendingIntent);

        // The service is also started directly, so the first check does not wait for the alarm.
        context.startService(serviceIntent);
    }
}
