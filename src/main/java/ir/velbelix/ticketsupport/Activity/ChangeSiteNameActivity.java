/*
 * Sends the old name, the trimmed new name and the owner's user name to WebApiClient, and the
 * callback's integer state decides the outcome. State 0 shows a success toast, opens
 * DescriptionSeeingActivity with the new name plus the credit, date and time carried over from
 * this screen's intent, and finishes this screen. Any other state shows its code in a toast and
 * leaves the form open for another try.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;

/**
 * Renames the site shown by DescriptionSeeingActivity (extras "domainname", "username", "credit",
 * "date", "time"). On success that screen opens again with the new name under "newdomainname".
 */
public class ChangeSiteNameActivity extends AppCompatActivity {

    private EditText newSiteNameInput;
    private Button changeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_site_name);

        // Final so that the click listener and the server callback can still read the incoming
        // extras.
        final Intent intent = getIntent();
        final String oldSiteName = intent.getStringExtra("domainname");
        // The site's owner, as found by SupportAuthorityActivity.
        final String userName = intent.getStringExtra("username");

        newSiteNameInput = (EditText) findViewById(R.id.editTextNewSiteNameActivityChangeSiteName);
        changeButton = (Button) findViewById(R.id.buttonActivityChangeSiteName);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newSiteName = newSiteNameInput.getText().toString().trim();
                // The text is trimmed first, so a name made only of spaces is rejected here
                // without a request.
                if (newSiteName.equals("")) {
                    Toast.makeText(getApplicationContext(), "لطفا نام جدید سایت را وارد نمایید", Toast.LENGTH_SHORT).show();
                    return;
                }
                new WebApiClient(getApplicationContext()).changeDomainNameSecondService(oldSiteName, newSiteName, userName, new WebApiClient.ResultChangeDomain() {
                    @Override
                    public void onStatusReceived_(int state) {
                        if (state == 0) {
                            Toast.makeText(getApplicationContext(), "نام سایت با موفقیت تغییر کرد", Toast.LENGTH_SHORT).show();
                            Intent descriptionIntent = new Intent(ChangeSiteNameActivity.this, DescriptionSeeingActivity.class);
                            descriptionIntent.putExtra("sitename", newSiteName);
                            // The new name is put under both sitename and newdomainname; the old
                            // name is not passed on.
                            descriptionIntent.putExtra("newdomainname", newSiteName);
                            descriptionIntent.putExtra("username", userName);
                            // Read as an int that is 0 when the extra is absent. Date and time
                            // pass through as strings and are null if absent.
                            descriptionIntent.putExtra("credit", intent.getIntExtra("credit", 0));
                            descriptionIntent.putExtra("date", intent.getStringExtra("date"));
                            descriptionIntent.putExtra("time", intent.getStringExtra("time"));
                            startActivity(descriptionIntent);
                            // This form leaves the back stack once the rename succeeds.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "نام سایت تغییر نکرد (کد " + state + ")", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
