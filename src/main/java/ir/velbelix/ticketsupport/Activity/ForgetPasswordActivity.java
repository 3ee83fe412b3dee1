/*
 * Lets a user request a password reset by SMS or email for a typed username, then blocks further
 * requests while a countdown runs. A click counter read from preferences decides on entry whether
 * a countdown is active: an odd count restarts the CountdownChronometer from the remaining time
 * saved under "time", and an even count allows requests at once. Each tick hands the displayed
 * time to User so a reopened screen can resume the countdown, and completion reopens requests.
 * Both channel rows go through forgetPassword, which calls WebApiClient and reacts to the returned
 * status code.
 */
package ir.velbelix.ticketsupport.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ir.velbelix.ticketsupport.Model.User;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.Utility.CountdownChronometer;

public class ForgetPasswordActivity extends AppCompatActivity {

    private FrameLayout closeLayout;
    private LinearLayout timeLayout;
    private RelativeLayout smsLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout rootLayout;
    private EditText usernameInput;
    /**
     * Counts down to the end of the cooldown; its tick and completion listeners update the saved
     * remaining time and canRequest.
     */
    CountdownChronometer countdownTimer;
    private SharedPreferences prefs;
    /**
     * Parity encodes the cooldown state: even means requests are open, odd means a countdown is in
     * progress. It is read from the "click" preference in onCreate.
     */
    int clickCount;
    private User user;
    /**
     * Gate checked by both channel click handlers; it is set from clickCount parity and becomes
     * true when the countdown completes.
     */
    Boolean canRequest=false;

    /**
     * Uses the focused view's window token, or a fresh View when nothing has focus, so
     * hideSoftInputFromWindow always receives a view to query.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void forgetPassword(final String type, final String username){
        WebApiClient apiClient = new WebApiClient(getApplicationContext());
        apiClient.forgetPassWord(type, username, new WebApiClient.ResultForgetPassword() {
            @Override
            public void onStatusReceived_(int statusCode) {
                // Status 0 means the reset was sent, and the toast names the channel. Any type
                // other than "sms" or "email" returns before the screen closes or the counter
                // changes.
                if(statusCode == 0){
                    switch (type){
                        case "sms":
                            Toast.makeText(ForgetPasswordActivity.this, "رمز عبور به شماره تلفن شما ارسال شد", Toast.LENGTH_SHORT).show();
                            break;
                        case "email":
                            Toast.makeText(ForgetPasswordActivity.this, "رمز عبور به ایمیل شما ارسال شد", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            return;
                    }
                    // After a success the counter goes from even to odd, so the next onCreate sees
                    // a running cooldown, and the saved time "5:0" gives that countdown five
                    // minutes.
                    finish();
                    clickCount++;
                    user.forgetPassword(clickCount);
                    user.saveTimeForgetPass("5:0");
                }else if(statusCode == -2){
                    switch (type){
                        case "sms":
                            Toast.makeText(ForgetPasswordActivity.this, "شماره تلفن کاربر نامعتبر است", Toast.LENGTH_SHORT).show();
                            break;
                        case "email":
                            Toast.makeText(ForgetPasswordActivity.this, "ایمیل کاربر نامعتبر است", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Converts a "minutes:seconds" string into milliseconds. For example, "5:0" gives 5*60000 + 0
     * = 300000 and "4:30" gives 240000 + 30000 = 270000; seconds are not range-checked, so "0:90"
     * gives 90000.
     */
    public int getmilisec(String timeString){
        String[] parts = timeString.split(":");
        String minute= parts[0];
        String second=parts[1];
        int minuteMillis = Integer.valueOf(minute)*60000;
        int secondMillis = Integer.valueOf(second)*1000;
        return minuteMillis+secondMillis;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        prefs = this.getSharedPreferences("user", MODE_PRIVATE);
        user = new User(getApplicationContext());
        clickCount = prefs.getInt("click", 0);
        countdownTimer = (CountdownChronometer) findViewById(R.id.timetext);
        timeLayout = (LinearLayout) findViewById(R.id.linearTimeForgetPassActivity);
        closeLayout = (FrameLayout) findViewById(R.id.fl_CloseActivityForgetPassword);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        usernameInput = (EditText) findViewById(R.id.editeTextUserNameForgetActivity);
        emailLayout = (RelativeLayout) findViewById(R.id.rl_email_forget_password);
        smsLayout = (RelativeLayout) findViewById(R.id.rl_sms_forget_password);


        if (clickCount % 2 == 0) {
            canRequest = true;
            timeLayout.setVisibility(View.INVISIBLE);
        }else{
            canRequest = false;
            timeLayout.setVisibility(View.VISIBLE);
            // The base is now plus the remaining milliseconds from the saved "time" preference, so
            // the countdown resumes from the last stored tick instead of the full five minutes.
            countdownTimer.setBase(System.currentTimeMillis() + getmilisec(prefs.getString("time", "")));
            countdownTimer.start();
        }



        countdownTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Each tick stores the displayed text, which getmilisec later parses, so the
                // chronometer text has to stay in "minutes:seconds" form.
                String timeNow = chronometer.getText().toString();
                user.saveTimeForgetPass(timeNow);



            }
        });
        countdownTimer.setOnCompleteListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // On completion the saved time becomes "0:0" and clickCount in this instance
                // returns to even parity.
                canRequest=true;
                user.saveTimeForgetPass("0:0");
                timeLayout.setVisibility(View.INVISIBLE);
                clickCount++;
            }
        });

        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A request needs both the open cooldown gate and a non-empty username; the email
                // handler below checks them in the same order.
                if(canRequest){
                    if(!usernameInput.getText().toString().equals("")){
                        forgetPassword("sms", usernameInput.getText().toString());
                    }else{
                        Toast.makeText(ForgetPasswordActivity.this, "نام کاربری را وارد نمایید", Toast.LENGTH_SHORT).show();
                    }


                }else{
                    Toast.makeText(ForgetPasswordActivity.this, "لطفا منتظر زمان فعال سازی بمانید", Toast.LENGTH_SHORT).show();
                }


            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(canRequest){
                        if(!usernameInput.getText().toString().equals("")){
                            forgetPassword("email", usernameInput.getText().toString());
                        }else{
                            Toast.makeText(ForgetPasswordActivity.this, "نام کاربری را وارد نمایید", Toast.LENGTH_SHORT).show();
                        }

                }else{
                    Toast.makeText(ForgetPasswordActivity.this, "لطفا منتظر زمان فعال سازی بمانید", Toast.LENGTH_SHORT).show();
                }

            }
        });

        rootLayout = (RelativeLayout)findViewById(R.id.relativeLayoutForgetPassword);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(ForgetPasswordActivity.this);
            }
        });
    }
}
