/*
 * Shows the signed-in user's profile by asking WebApiClient for the data of the name stored under
 * "user_name", then filling text views and a round image from the returned Profile. onCreate binds
 * every view before the first loadProfile call, because the callback writes into those views
 * directly. onResume repeats the load whenever the screen comes back to the foreground.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import ir.velbelix.ticketsupport.Model.Profile;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.Utility.CircleImageView;

public class ProfileActivity extends AppCompatActivity {

    private FrameLayout backButton;
    private RelativeLayout editPrivacyButton;
    private SharedPreferences prefs;
    private TextView nameView;
    private TextView idView;
    private TextView genderView;
    private TextView emailView;
    private TextView phoneView;
    private CircleImageView profileImage;

    /**
     * identifier is null when no user name is stored, and it is passed on unchanged.
     */
    private void loadProfile(String identifier) {

        WebApiClient webApiClient = new WebApiClient(getApplicationContext());
        webApiClient.getProfileData(identifier, new WebApiClient.ResultProfileData() {
            @Override
            public void onStatusReceived_(Profile profile) {
                // The full name is the first and last name joined by one space.
                nameView.setText(profile.getFirstName() + " " + profile.getLastName());
                idView.setText(profile.getUserName());
                genderView.setText(SetGender(profile.getGender()));
                emailView.setText(profile.getEmail());
                phoneView.setText(profile.getMobile());

                DrawableTypeRequest pictureRequest;

                // An empty picture name loads the local ic_profile drawable. Any other name is
                // appended to the server image folder path.
                if(!profile.getPicture().equals("")){
                    String serverPath = "http://support.vendor.example/userimages/TicketProfile/";
                    pictureRequest = Glide.with(ProfileActivity.this).load(serverPath + profile.getPicture());
                }
                else {
                    pictureRequest = Glide.with(ProfileActivity.this).load(R.drawable.ic_profile);
                }

                // Both branches produce the same Glide request type, so a single into call puts
                // either image into profileImage.
                pictureRequest.into(profileImage);
            }
        });
    }

    /**
     * Returns the female label only for 2. The value 1 and every other value, including 0, return
     * the male label that is set as the default.
     */
    public String SetGender(int gender){
        String genderString = "مرد";
        if (gender == 1){
            genderString = "مرد";
        }
        else if (gender == 2){
            genderString = "زن";
        }
        return genderString;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        backButton = (FrameLayout) findViewById(R.id.fl_DeleteToolbarActivityProfile);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        editPrivacyButton = (RelativeLayout) findViewById(R.id.rl_editPrivacyActivityProfile);
        editPrivacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProfileActivity.this, EditPrivateInfoActivity.class));
            }
        });

        genderView = (TextView) findViewById(R.id.textViewSexActivityProfile);
        phoneView = (TextView) findViewById(R.id.textViewPhoneNumberActivityProfile);
        emailView = (TextView) findViewById(R.id.textEmailActivityProfile);

        profileImage = (CircleImageView) findViewById(R.id.imageViewActivityProfile);
        nameView = (TextView) findViewById(R.id.textViewNameActivityProfile);
        idView = (TextView) findViewById(R.id.textViewIdActivityProfile);

        prefs = getSharedPreferences("user", MODE_PRIVATE);

        // Called only after all views are found, since the callback sets their text directly.
        loadProfile(prefs.getString("user_name", null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadProfile(prefs.getString("user_name", null));
    }


}
