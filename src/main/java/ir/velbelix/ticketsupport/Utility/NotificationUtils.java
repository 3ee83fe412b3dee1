/*
 * Each call makes sure the notification channel exists, builds a tap intent for LoginActivity and
 * posts a new notification that is removed once tapped. Nothing is kept between calls.
 */
package ir.velbelix.ticketsupport.Utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Map;

import ir.velbelix.ticketsupport.Activity.LoginActivity;

/**
 * Shows a push message (data keys "title" and "message") as a notification that opens the app.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "tickets";

    // The context given to showNotificationMessage is the one used.
    public NotificationUtils(Context context) {
    }

    public void showNotificationMessage(Context context, Map<String, String> data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API level O on, and creating one whose ID already exists does
        // not add a second, so calling this on every message keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "تیکت ها", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent; FLAG_IMMUTABLE means the wrapped intent cannot be changed by whoever
        // fires it.
        PendingIntent openApp = PendingIntent.getActivity(context, 0, new Intent(context, LoginActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .setContentIntent(openApp)
                .setAutoCancel(true);
        // Each message gets its own notification.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
