/*
 * Schedules one reminder notification from the number of whole days since the last recorded app
 * open. It reads the last-open time from AppPrefs, picks a title and content pair for the day-1,
 * day-2, day-3 or day-5 case, and sets a wake-up alarm that starts NotifyService with those
 * strings. At five days or more it also stores now as the last-open time, so the count starts
 * again.
 */
package com.ixtafen.tint;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtafen.common.util.Logger;
import com.ixtafen.tint.prefs.AppPrefs;

import java.util.Calendar;

public class StartReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long lastOpen = AppPrefs.getLastOpenTime(context);
        // A negative last-open time means no reminder is scheduled.
        if (lastOpen >= 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Whole days, rounded down: 2.9 days since the last open gives day 2.
            int day = (int) ((System.currentTimeMillis() - lastOpen) / (1000 * 60 * 60 * 24));
            long timeInMillis = 0;
            int titleRes = 0, contentRes = 0;
            Calendar calendar = Calendar.getInstance();
            if (day >= 5) {
                titleRes = R.string.day5_title;
                contentRes = R.string.day5_content;
                // Today at 18:30:00 local time; if that time has passed, AlarmManager fires the
                // alarm right away.
                calendar.set(Calendar.HOUR_OF_DAY, 18);
                calendar.set(Calendar.MINUTE, 30);
                calendar.set(Calendar.SECOND, 0);
                timeInMillis = calendar.getTimeInMillis();

                lastOpen = System.currentTimeMillis();
                AppPrefs.setLastOpenTime(context, lastOpen);
            } else {
                // Below five days, nothing is scheduled when the five-day repeat flag is set.
                if (AppPrefs.isFiveDayRepeat(context)) {
                    return;
                }
                if (day >= 3) {
                    titleRes = R.string.day3_title;
                    contentRes = R.string.day3_content;
                    calendar.set(Calendar.HOUR_OF_DAY, 18);
                    calendar.set(Calendar.MINUTE, 30);
                    calendar.set(Calendar.SECOND, 0);
                    timeInMillis = calendar.getTimeInMillis();
                } else if (day >= 2) {
                    titleRes = R.string.day2_title;
                    contentRes = R.string.day2_content;
                    calendar.set(Calendar.HOUR_OF_DAY, 20);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    timeInMillis = calendar.getTimeInMillis();
                } else {
                    titleRes = R.string.day1_title;
                    contentRes = R.string.day1_content;
                    // Under two days the reminder comes six hours from now (21,600,000 ms, which
                    // fits in an int) instead of at a fixed clock time.
                    timeInMillis = System.currentTimeMillis() + 1000 * 60 * 60 * 6;
                }
            }
            Logger.info("broadcast trigger after:" + (timeInMillis - System.currentTimeMillis()) / 1000 + "s");
            // RTC_WAKEUP ties the alarm to wall-clock time and wakes the device when it fires.
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, PendingIntent.getService(context, 0,
                    NotifyService.newIntent(context, context.getString(titleRes), context.getString(contentRes)), 0));
        }
    }
}
