/*
 * Shows one site's details (site name, user name, credit, date and time) taken from the launching
 * intent's extras, and offers two exits: the back area just closes the screen, while the
 * change-name area forwards the same values to ChangeSiteNameActivity and closes this one.
 * onCreate fills the views through showSiteDescription. onResume then overrides them only when the
 * intent also carries a "newdomainname" extra, in which case that name replaces the site name.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.velbelix.ticketsupport.R;

import java.text.DecimalFormat;

public class DescriptionSeeingActivity extends AppCompatActivity {
    TextView siteNameView;
    TextView userNameView;
    TextView creditView;
    TextView dateView;
    TextView timeView;
    /**
     * Values read from the intent in onCreate, kept so the change-name click can pass them on
     * unchanged.
     */
    String siteName;
    String userName;
    String date;
    String time;
    int credit;
    private FrameLayout backToolbarLayout;
    private RelativeLayout changeSiteNameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description_seeing);

        siteNameView = (TextView) findViewById(R.id.textViewValueSiteNameActivityDescriptionSeeing);
        userNameView = (TextView) findViewById(R.id.textViewValueUserNameActivityDescriptionSeeing);
        creditView = (TextView) findViewById(R.id.textViewAccountAmountActivityDescriptionSeeing);
        dateView = (TextView) findViewById(R.id.textViewDateRecyclerViewDescriptionSeeing);
        timeView = (TextView) findViewById(R.id.textViewTimeRecyclerViewDescriptionSeeing);

        //set on click listener for back
        backToolbarLayout = (FrameLayout) findViewById(R.id.fl_BackToolbarActivityDescriptionSeeing);
        backToolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //get value from intent and show it
        Intent currentIntent = this.getIntent();
        if (currentIntent != null) {
            siteName = currentIntent.getStringExtra("sitename");
            userName = currentIntent.getStringExtra("username");
            // A missing credit extra falls back to 0, which displays as "0" plus the suffix.
            credit = currentIntent.getIntExtra("credit", 0);
            date = currentIntent.getStringExtra("date");
            time = currentIntent.getStringExtra("time");
            showSiteDescription(siteName, userName, credit, date, time);
        }

        changeSiteNameLayout = (RelativeLayout) findViewById(R.id.rl_changeSiteNameActivityDescriptionSeeing);
        changeSiteNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(DescriptionSeeingActivity.this, ChangeSiteNameActivity.class);
                // The site name goes out under the key "domainname", not "sitename" as it was
                // received; the other keys match the incoming ones.
                myIntent.putExtra("domainname", siteName);
                myIntent.putExtra("username", userName);
                myIntent.putExtra("credit", credit);
                myIntent.putExtra("date", date);
                myIntent.putExtra("time", time);
                startActivity(myIntent);
                // Finishing here removes this screen, so backing out of the change-name screen
                // does not return to it.
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //set new site name when user change site name
        Intent currentIntent = this.getIntent();
        // Runs after onCreate on every resume; without a "newdomainname" extra the views keep what
        // showSiteDescription set. When present, all five views are refilled from the intent
        // rather than the fields, so the fields still hold the values read in onCreate.
        if (currentIntent != null && currentIntent.getStringExtra("newdomainname") != null) {
            siteNameView.setText(currentIntent.getStringExtra("newdomainname"));
            userNameView.setText(currentIntent.getStringExtra("username"));
            creditView.setText(sepratePrice(currentIntent.getIntExtra("credit", 0)) + " تومان");
            dateView.setText(currentIntent.getStringExtra("date"));
            timeView.setText(currentIntent.getStringExtra("time"));
        }
    }

    public String sepratePrice(int price) {
        // The pattern groups digits in threes using the default locale's separator, so 1234567
        // becomes "1,234,567" in an English locale and 950 stays "950".
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        return formatter.format(price);
    }

    public void showSiteDescription(String sitename, String username, int credit, String date, String time) {
        siteNameView.setText(sitename);
        userNameView.setText(username);
        // Credit is formatted with grouping and given a fixed text suffix, the same way onResume
        // does it.
        creditView.setText(sepratePrice(credit) + " تومان");
        dateView.setText(date);
        timeView.setText(time);
    }
}
