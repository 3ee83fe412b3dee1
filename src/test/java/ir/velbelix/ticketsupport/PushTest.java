/*
 * Checks the app's two Firebase services under Robolectric. Starting the instance-ID service must
 * leave the current token in the "ah_firebase" preferences under "regId". The messaging service
 * must turn a data message carrying a title and a message into one notification that opens the
 * login screen.
 */
package ir.velbelix.ticketsupport;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import ir.velbelix.ticketsupport.Activity.LoginActivity;
import ir.velbelix.ticketsupport.Service.MyFirebaseInstanceIDService;
import ir.velbelix.ticketsupport.Service.MyFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void tokenRefreshStoresRegId() {
        // startCommand is what drives the service here; the token is then read from
        // FirebaseInstanceId itself, so the assertion compares the stored value with whatever that
        // call returns, and that value must not be null.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        assertEquals(token, RuntimeEnvironment.getApplication()
                .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
    }

    @Test
    public void dataMessageShowsNotificationThatOpensTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        // The same service gets two messages in turn: one whose data has no title or message,
        // which must post nothing, so the later count of one belongs only to the filled message.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, notifications.size());

        data.put("title", "پاسخ جدید");
        data.put("message", "تیکت شما پاسخ داده شد");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("پاسخ جدید", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("تیکت شما پاسخ داده شد", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification's pending intent must carry an intent naming LoginActivity, so tapping
        // it opens the login screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
