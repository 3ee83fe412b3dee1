/*
 * Listens for Firebase instance-ID token refreshes and saves the current token into the
 * app-private preferences file "ah_firebase" under the key "regId", where other code can read it.
 */
package ir.velbelix.ticketsupport.Service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String tag = "MyFirebaseInstanceIDService";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Reads the token after the base call and saves it at once, so the stored value follows
        // the latest refresh.
        String token = FirebaseInstanceId.getInstance().getToken();
        saveRegistrationId(token);
    }

    private void saveRegistrationId(String token) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("ah_firebase",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("regId", token);
        // apply writes in the background, so a read right after this may still see the in-memory
        // value first.
        editor.apply();
    }
}
