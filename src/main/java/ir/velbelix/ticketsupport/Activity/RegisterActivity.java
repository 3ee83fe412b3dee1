/*
 * Collects sign-up fields, checks them locally and sends them, together with the stored FCM
 * registration id, through WebApiClient.setDataRegister. On status "0" it saves the user locally
 * through User.registerUser and opens the main menu; statuses "-1" and "-2" show toasts. While the
 * screen is resumed, a local broadcast receiver listens for "registrationComplete" and
 * "pushNotification". On the first it subscribes to the "global" topic and reloads the
 * registration id, so a later register tap sends the new value.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import ir.velbelix.ticketsupport.Model.User;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Read from the "ah_firebase" preferences key "regId". It is null until some id is stored, and
     * a null id is passed on as it is.
     */
    String fcmRegId;

    private EditText userNameInput, emailInput, phoneInput, firstNameInput, lastNameInput, passwordInput, repeatPasswordInput;
    private FrameLayout closeLayout;

    private Button registerButton;
    private User user;

    /**
     * Checks the fields in order and reports only the first failure in a toast. For example, with
     * both user name and email blank, only "Username is required" appears. Whitespace-only counts
     * as empty for the required fields, but the repeat check compares the exact strings: "ab"
     * against "ab " differs in length (2 vs 3) and fails.
     */
    private boolean validateInputs(String _userName, String _EMail, String _phoneNumber,
                                   String _firstName, String _lastName, String _password, String _repeatPassword) {
        String errorMsg = null;
        if (_userName == null || _userName.trim().length() == 0)
            errorMsg = "Username is required";
        else if (_EMail == null || _EMail.trim().length() == 0)
            errorMsg = "Email is required";
        else if (_phoneNumber == null || _phoneNumber.trim().length() == 0)
            errorMsg = "PhoneNumber is required";
        else if (_firstName == null || _firstName.trim().length() == 0)
            errorMsg = "FirstName is required";
        else if (_lastName == null || _lastName.trim().length() == 0)
            errorMsg = "LastName is required";
        else if (_password == null || _password.trim().length() == 0)
            errorMsg = "Password is required";
        else if (_password.length() != _repeatPassword.length() || !_repeatPassword.equals(_password))
            errorMsg = "RepeatPassword is required";

        if (errorMsg == null)
            return true;

        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Created in setupReceiver during onCreate, registered in onResume and unregistered in
     * onPause, so broadcasts are handled only while this screen is in the foreground.
     */
    private BroadcastReceiver receiver;

    private void setupReceiver() {
        // FCM Broadcast receiver
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Registration completed: subscribe to the global topic and reload the reg id
                if (intent.getAction().equals("registrationComplete")) {
                    // The topic subscription is made on each "registrationComplete" broadcast, not
                    // once.
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    loadFcmRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // Show the received push message
                    String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };

        // Load the FCM reg id stored in the prefs
        loadFcmRegId();
    }

    /**
     * Re-reads the id from preferences on each call, so it picks up a value stored after the
     * screen opened.
     */
    private void loadFcmRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        fcmRegId = pref.getString("regId", null);
        Log.e("id", "Firebase reg id: " + fcmRegId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        closeLayout = (FrameLayout) findViewById(R.id.fl_CloseActivityRegister);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });

        userNameInput = (EditText) findViewById(R.id.editTextUserNameActivityRegister);
        emailInput = (EditText) findViewById(R.id.editTextEmailActivityRegister);
        phoneInput = (EditText) findViewById(R.id.editTextPhoneNumberActivityRegister);
        firstNameInput = (EditText) findViewById(R.id.editTextFirstNameActivityRegister);
        lastNameInput = (EditText) findViewById(R.id.editTextLastNameActivityRegister);
        passwordInput = (EditText) findViewById(R.id.editTextPasswordActivityRegister);
        repeatPasswordInput = (EditText) findViewById(R.id.editTextRepeatPasswordActivityRegister);
        registerButton = (Button) findViewById(R.id.buttonActivityRegister);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The values are captured as finals because the server callback below uses them
                // after the click handler returns.
                final String userName = userNameInput.getText().toString();
                final String email = emailInput.getText().toString();
                final String phone = phoneInput.getText().toString();
                final String firstName = firstNameInput.getText().toString();
                final String lastName = lastNameInput.getText().toString();
                final String password = passwordInput.getText().toString();
                String repeatPassword = repeatPasswordInput.getText().toString();

                if (!validateInputs(userName, email, phone, firstName, lastName, password, repeatPassword))
                    return;
                WebApiClient webApiClient = new WebApiClient(getApplicationContext());
                // The registration id sent is whatever fcmRegId holds at tap time. Statuses other
                // than "0", "-1" and "-2" produce no feedback. This screen is not finished after
                // opening the main menu, so it stays on the back stack.
                webApiClient.setDataRegister(userName, email, phone, firstName, lastName, password, fcmRegId, new WebApiClient.ResultCallBackStatusRegister() {
                    @Override
                    public void onStatusReceived_(String status) {
                        if (status.equals("0")) {
                            user = new User(getApplicationContext());
                            user.registerUser(userName, password, email, phone, firstName, lastName);
                            startActivity(new Intent(RegisterActivity.this, MainMenuActivity.class));
                        } else if (status.equals("-1"))
                            Toast.makeText(getApplicationContext(), "لطفا دوباره فیلد ها را پر کنید", Toast.LENGTH_SHORT).show();
                        else if (status.equals("-2"))
                            Toast.makeText(getApplicationContext(), "نام کاربری یا پسورد اشتباه است", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // The receiver must exist before onResume registers it; onCreate runs before onResume, so
        // building it here meets that order.
        setupReceiver();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered under two separate filters; the single unregister in
        // onPause removes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("pushNotification"));
    }

}
