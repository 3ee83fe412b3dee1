/*
 * Routes on start: a true logged-in flag in the user preferences opens MainMenuActivity at once.
 * Otherwise the login form is shown, pre-filled from the same preferences, and a version check
 * runs. A login click validates the fields, shows a loading dialog and sends the name, password
 * and stored registration id to WebApiClient.getStatus. State 0 saves the user through
 * User.loginUser with the remember flag and moves on to the main menu; any other state only shows
 * a toast.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.roger.catloadinglibrary.CatLoadingView;

import ir.velbelix.ticketsupport.Model.Login;
import ir.velbelix.ticketsupport.Model.User;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.Utility.CustomPasswordTransformationMethod;

/**
 * Launcher. A saved login ("logged-in") goes straight to the ticket list; otherwise the user logs
 * in with the stored FCM id. At start the server's app version is compared with this one.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText userNameInput, passwordInput;
    private CheckBox rememberCheckBox;
    private Button loginButton;
    private TextView registerText, forgetPasswordText;
    private CatLoadingView loadingView;
    private SharedPreferences preferences;

    /**
     * Any difference between the server's version string and versionName triggers the notice, not
     * only a newer version: a server value of 1.2 against an app at 1.3 also shows it. A null
     * server version shows nothing.
     */
    private void checkVersion() {
        new WebApiClient(getApplicationContext()).firstService(new WebApiClient.ResultFirstService() {
            @Override
            public void onStatusReceived_(String version) {
                try {
                    String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    if (version != null && !version.equals(appVersion)) {
                        Toast.makeText(getApplicationContext(), "نسخه جدید برنامه (" + version + ") موجود است", Toast.LENGTH_LONG).show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before anything else because both the routing check and the pre-fill read it.
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        if (preferences.getBoolean("logged-in", false)) {
            startActivity(new Intent(LoginActivity.this, MainMenuActivity.class));
            // Finishing removes the login screen from the back stack. The return stops the rest of
            // onCreate, which would otherwise look up views in a layout that was never set.
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        checkVersion();

        userNameInput = (EditText) findViewById(R.id.editTextUserNameActivityLogin);
        passwordInput = (EditText) findViewById(R.id.editTextPasswordActivityLogin);
        passwordInput.setTransformationMethod(new CustomPasswordTransformationMethod());
        rememberCheckBox = (CheckBox) findViewById(R.id.checkBoxRememberActivityLogin);
        // After a log out with remember-me, rememberUser keeps the name and password to fill in here.
        userNameInput.setText(preferences.getString("user_name", ""));
        passwordInput.setText(preferences.getString("password", ""));
        // Missing keys give an empty form with remember unchecked.
        rememberCheckBox.setChecked(preferences.getBoolean("checkbox", false));

        loginButton = (Button) findViewById(R.id.buttonActivityLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String userName = userNameInput.getText().toString();
                final String password = passwordInput.getText().toString();
                // Only this check uses trimmed text; the values that are sent keep any surrounding
                // spaces.
                if (userName.trim().length() == 0 || password.trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "لطفا نام کاربری و رمز عبور را وارد نمایید", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Null when nothing is stored under regId in ah_firebase; the request is then sent
                // with null.
                String regId = getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("regId", null);
                // Shown before the request and dismissed first thing in the callback, whatever
                // state comes back.
                loadingView = new CatLoadingView();
                loadingView.show(getSupportFragmentManager(), "");
                new WebApiClient(getApplicationContext()).getStatus(userName, password, regId, new WebApiClient.ResultCallBackStatusLogin() {
                    @Override
                    public void onStatusReceived_(Login login) {
                        loadingView.dismiss();
                        if (login.getState() == 0) {
                            // The remember flag is read when the reply arrives, not when the
                            // button was pressed.
                            new User(getApplicationContext()).loginUser(userName, password, login.getEmail(), login.getMobile(),
                                    login.getFirstName(), login.getLastName(), login.getUserRole(), rememberCheckBox.isChecked());
                            startActivity(new Intent(LoginActivity.this, MainMenuActivity.class));
                            // Finishing keeps Back from the main menu from returning to the login
                            // form.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "نام کاربری یا رمز عبور اشتباه است", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        registerText = (TextView) findViewById(R.id.textViewRegisterActivityLogin);
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        forgetPasswordText = (TextView) findViewById(R.id.textViewForgetPasswordActivityLogin);
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            }
        });
    }
}
