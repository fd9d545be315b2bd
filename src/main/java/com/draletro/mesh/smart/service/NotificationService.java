/*
 * Shows one low-importance ongoing notification for as long as the service runs: each start
 * command posts it again under a fixed id, and onDestroy cancels that id. A tap on it opens the
 * app's launch activity when one exists.
 */
package com.draletro.mesh.smart.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.draletro.mesh.smart.R;

/**
 * Started by the music page while it is open: keeps an ongoing notification in the bar that
 * brings the app back to the front, and removes it when the page stops the service.
 */
public class NotificationService extends Service {

    private static final String CHANNEL_ID = "music";
    /**
     * A fixed id means repeated starts replace the notification rather than stacking copies, and
     * onDestroy can cancel it.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Channels exist only from Android 8; creating one again with the same id does not add
            // a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
            Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // FLAG_IMMUTABLE is only defined from Android 6, so it is added behind the version
            // check.
            int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                piFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_media_play)
                    .setContentTitle(getString(R.string.app_name))
                    .setOngoing(true);
            // getLaunchIntentForPackage can return null; the notification is then posted without a
            // tap action.
            if (open != null) {
                builder.setContentIntent(PendingIntent.getActivity(this, 0, open, piFlags));
            }
            manager.notify(NOTIFICATION_ID, builder.build());
        }
        // START_NOT_STICKY keeps the system from restarting the service after the process is
        // killed, so the notification does not come back without the page.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
        super.onDestroy();
    }
}
