/*
 * Shows one notification built from the title and content extras set by newIntent, and tapping it
 * opens WelcomeActivity. The notification id is fixed at 1, so each new start replaces the
 * previous notification rather than stacking.
 */
package com.ixtafen.tint;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixtafen.common.util.Logger;

public class NotifyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a restarted service, or an empty title leaves the notification
        // untouched.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("EXTRA_TITLE"))) {
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.ic_small)
                    .setContentTitle(intent.getStringExtra("EXTRA_TITLE"))
                    .setContentText(intent.getStringExtra("EXTRA_CONTENT"));
            // Request code 0 and flags 0 mean a later call reuses the matching existing
            // PendingIntent for WelcomeActivity.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, WelcomeActivity.class), 0));
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, builder.build());

            Logger.info("NotifyService title:" + intent.getStringExtra("EXTRA_TITLE") + ",icon size:" + largeIcon.getWidth());
        }
        // The default Service return value decides restart behaviour, and no stopSelf is called,
        // so the service stays started.
        return super.onStartCommand(intent, flags, startId);
    }

    public static Intent newIntent(Context context, String title, String content) {
        return new Intent(context, NotifyService.class)
                .putExtra("EXTRA_TITLE", title)
                .putExtra("EXTRA_CONTENT", content);
    }
}
