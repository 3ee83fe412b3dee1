/*
 * Turns incoming Firebase messages into notifications. Only messages with a non-empty data map are
 * handled: the map goes to a new NotificationUtils built on the application context. Any exception
 * from it is logged and swallowed, so a bad payload does not stop the service.
 */
package ir.velbelix.ticketsupport.Service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.velbelix.ticketsupport.Utility.NotificationUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private NotificationUtils notificationUtils;

    private static final String tag = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null) {
            return;
        }
        // A message carrying only a notification part has an empty data map and is ignored here.
        if (remoteMessage.getData().size() > 0) {
            try {
                // A new NotificationUtils is built for each message, so no notification state is
                // kept in the field between messages.
                notificationUtils = new NotificationUtils(getApplicationContext());
                notificationUtils.showNotificationMessage(getApplicationContext(), remoteMessage.getData());
            } catch (Exception e) {
                Log.e(tag, "Exception: " + e.getMessage());
            }
        }
    }
}
