/*
 * Lets the signed-in user view and edit their profile: the user name is read from the "user"
 * shared preferences, WebApiClient fetches the profile and its callback fills the form, and the
 * register button validates and sends the edited fields back through WebApiClient. The profile is
 * loaded in both onCreate and onResume, so the form is refilled whenever the screen resumes. Two
 * text fields are transformed on the way out and reversed on the way in: spaces in the address
 * become '-' and newlines in the signature become <br>. The picture is shown with Glide, and its
 * address is kept so tapping it opens ProfilePictureActivity.
 */
package ir.velbelix.ticketsupport.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import ir.velbelix.ticketsupport.Model.Profile;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.Utility.CircleImageView;

/**
 * Acts as the checked-change listener of both gender radio buttons, keeping them mutually
 * exclusive in onCheckedChanged.
 */
public class EditPrivateInfoActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener{

    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private FrameLayout backToolbarLayout;
    private RelativeLayout rootLayout;
    private TextView fullNameView;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText cityInput;
    private EditText addressInput;
    private EditText postalCodeInput;
    private EditText mobileInput;
    private EditText digitalSignatureInput;
    private RelativeLayout registerLayout;
    private SharedPreferences preferences;
    private CircleImageView profileImage;
    /**
     * Full picture address from the last profile load, or empty when the profile has no picture;
     * handed to ProfilePictureActivity on image tap.
     */
    public String url="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_private_info);

        backToolbarLayout = (FrameLayout) findViewById(R.id.fl_BackToolbarActivityPrivateInfo);
        backToolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //hide keyboard in this activity
        rootLayout = (RelativeLayout) findViewById(R.id.rootRelativeLayoutEditePrivate);

        //initialize component
        fullNameView = (TextView) findViewById(R.id.textViewFnameLnameEditeProActivity);
        firstNameInput = (EditText) findViewById(R.id.editeTextFnameEditeProActivity);
        lastNameInput = (EditText) findViewById(R.id.editeTextLnameEditeProActivity);
        emailInput = (EditText) findViewById(R.id.editeTextEmailEditeProActivity);
        cityInput = (EditText) findViewById(R.id.editeTextCityEditeProActivity);
        addressInput = (EditText) findViewById(R.id.editeTextAddressEditeProActivity);
        postalCodeInput = (EditText) findViewById(R.id.editeTextPostalCodeEditeProActivity);
        mobileInput = (EditText) findViewById(R.id.editeTextMobileEditeProActivity);
        registerLayout = (RelativeLayout) findViewById(R.id.rl_registerActivityProfileInfo);
        profileImage =(CircleImageView) findViewById(R.id.imageViewUserActivityPrivateInfo) ;
        digitalSignatureInput = (EditText) findViewById(R.id.editeTextDigitalSignatureEditeProActivity);
        femaleRadio = (RadioButton) findViewById(R.id.rb_femaleActivityPrivateInfo);
        maleRadio = (RadioButton) findViewById(R.id.rb_maleActivityPrivateInfo);
        // Both buttons report to onCheckedChanged, which unchecks the other one.
        maleRadio.setOnCheckedChangeListener(this);
        femaleRadio.setOnCheckedChangeListener(this);

        //hide keyboard
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               hideKeyboard(EditPrivateInfoActivity.this);
            }
        });

        //load user's information from server
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Null when no user name is stored; it is passed to the API as is.
        String userName = preferences.getString("user_name", null);
        loadProfile(userName);

        //change information to server
        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String firstName = firstNameInput.getText().toString();
                String lastName = lastNameInput.getText().toString();
                String email = emailInput.getText().toString();
                String city = cityInput.getText().toString();
                // Spaces are sent as '-' and loadProfile turns each '-' back into a space, so an
                // address typed with spaces shows the same way when reloaded.
                String address = addressInput.getText().toString().replace(' ','-');
                String postalCode = postalCodeInput.getText().toString();
                String mobile = mobileInput.getText().toString();
                // Newlines become <br> so the signature keeps its line breaks; loadProfile parses
                // it as HTML, which turns <br> back into line breaks.
                String digitalSignature =  digitalSignatureInput.getText().toString().replace("\n","<br>");
                int gender = getSelectedGender();
                // Re-read at click time rather than reusing the value read in onCreate.
                String userName = preferences.getString("user_name", null);

                // Nothing is sent unless email, mobile, first and last name are all non-blank;
                // validateInputs shows the reason otherwise.
                if (validateInputs(email, mobile, firstName, lastName)) {
                    saveProfile(userName, firstName, lastName, email, city, address, postalCode, mobile, digitalSignature, gender);
                }
            }
        });

        //user picture url
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen closes before the picture screen starts, and url is empty when no
                // picture was loaded.
                finish();
                Intent intent=new Intent(EditPrivateInfoActivity.this,ProfilePictureActivity.class);
                intent.putExtra("PictureUrl",url);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so the form reflects the server's current profile.
        String userName = preferences.getString("user_name", null);
        loadProfile(userName);
    }

    private void loadProfile(String userName) {
        WebApiClient apiClient = new WebApiClient(getApplicationContext());
        // The callback fills every field, overwriting any unsaved edits in the form.
        apiClient.getProfileData(userName, new WebApiClient.ResultProfileData() {
            @Override
            public void onStatusReceived_(Profile profile) {
                // An empty picture name means no uploaded image: the default drawable is shown and
                // url is cleared so a later tap passes an empty address.
                if (!profile.getPicture().equals("")) {
                    url="http://support.ticketdesk.example/userimages/TicketProfile/" + profile.getPicture();
                    Glide.with(EditPrivateInfoActivity.this).load(url).into(profileImage);
                }else
                {
                    Glide.with(EditPrivateInfoActivity.this).load(R.drawable.ic_profile).into(profileImage);
                    url="";
                }
                // The header shows first and last name joined by one space.
                fullNameView.setText(profile.getFirstName() + " " + profile.getLastName());
                firstNameInput.setText(profile.getFirstName());
                lastNameInput.setText(profile.getLastName());
                emailInput.setText(profile.getEmail());
                cityInput.setText(profile.getSCity());
                addressInput.setText(profile.getAddress().replace('-',' '));
                postalCodeInput.setText(profile.getPostalCode());
                mobileInput.setText(profile.getMobile());
                // Android N added the flags argument to Html.fromHtml; older versions use the
                // one-argument form, and both convert <br> into line breaks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    digitalSignatureInput.setText(Html.fromHtml(profile.getDigitalSignature(), Html.FROM_HTML_MODE_LEGACY));
                else
                    digitalSignatureInput.setText(Html.fromHtml(profile.getDigitalSignature()));
                // Gender code 1 is male and 2 female; any other value falls back to male, matching
                // getSelectedGender, which returns 1 unless female is checked.
                if (profile.getGender() == 1) {
                    maleRadio.setChecked(true);
                    femaleRadio.setChecked(false);
                } else if (profile.getGender() == 2) {
                    femaleRadio.setChecked(true);
                    maleRadio.setChecked(false);
                } else {
                    maleRadio.setChecked(true);
                    femaleRadio.setChecked(false);
                }
            }
        });

    }

    private void saveProfile(String userName, String firstName, String lastName, String email, String city, String address, String postalCode, String mobile, String digitalSignature, int gender) {
        WebApiClient apiClient = new WebApiClient(getApplicationContext());
        apiClient.setProfileData(this, userName, firstName, lastName, email, city, address, postalCode, mobile, digitalSignature, gender, new WebApiClient.ResultSetProfileData() {
            @Override
            public void onStatusReceived_(String status) {
                // A status of "0" counts as success: the screen closes and a confirmation toast
                // shows; any other status keeps the screen open with an error toast.
                if (status.equals("0")) {
                    finish();
                    Toast.makeText(EditPrivateInfoActivity.this, "پروفایل شما ویرایش شد", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(EditPrivateInfoActivity.this, "اشکال در ویرایش پروفایل", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private boolean validateInputs(String email, String mobile, String firstName, String lastName) {

        // Fields are checked in order email, mobile, first name, last name, and only the first
        // empty one is reported; whitespace-only counts as empty, e.g. email "  " with a blank
        // mobile reports just the email.
        String message = "";
        if (email == null || email.trim().length() == 0) {
            message = "لطفا ایمیل خود را وارد نمایید";
        } else if (mobile == null || mobile.trim().length() == 0) {
            message = "لطفا شماره تلفن خود را وارد نمایید";
        } else if (firstName == null || firstName.trim().length() == 0) {
            message = "لطفا نام خود را وارد نمایید";
        } else if (lastName == null || lastName.trim().length() == 0) {
            message = "لطفا نام خانوادگی را وارد نمایید";
        } else {
            return true;
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        return false;
    }

    private int getSelectedGender() {
        // Returns 2 for female and 1 otherwise, including when neither button is checked.
        if (femaleRadio.isChecked())
            return 2;
        else
            return 1;
    }

    //hide keyboard
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused there is no view to take a window token from, so a new unattached
        // View supplies the token instead.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a button becoming checked clears the other one; the setChecked(false) call
        // re-enters this method with isChecked false, so it stops there.
        if (isChecked && buttonView.getId() == R.id.rb_femaleActivityPrivateInfo)
            maleRadio.setChecked(false);
        if (isChecked && buttonView.getId() == R.id.rb_maleActivityPrivateInfo)
            femaleRadio.setChecked(false);
    }
}
