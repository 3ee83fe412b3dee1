/*
 * Shows the customer's side menu as a swipe-back screen whose rows either open another screen or,
 * for exit, end the session. The shared "user" preferences file is opened once in onCreate and
 * later read by the exit handler to choose between keeping and clearing the stored user. Exit also
 * finishes the main menu through its static activity_m reference before opening the login screen,
 * so neither menu screen stays on the back stack.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ir.velbelix.ticketsupport.Model.User;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.Utility.SwipeBackActivity;
import ir.velbelix.ticketsupport.Utility.SwipeBackLayout;

public class MenuActivityCustomer extends SwipeBackActivity {

    private RelativeLayout guidingButton, profileButton, mySitesButton, accountChargeButton, exitButton, aboutUsButton;
    private User user;
    /**
     * Opened in onCreate; the exit listener reads its "checkbox" flag, which counts as false when
     * the key is absent.
     */
    private SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the menu_back animations replace the default closing
        // transition.
        overridePendingTransition(R.anim.menu_back_in, R.anim.menu_back_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_customer);

        prefs = getSharedPreferences("user", MODE_PRIVATE);

        // Only the left edge is set as the drag edge for the swipe-back gesture of this screen.
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);

        guidingButton = (RelativeLayout) findViewById(R.id.rl_guidingMenuCustomerActivity);
        guidingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guiding row only shows a short toast saying the feature is coming soon and
                // opens no screen.
                Toast.makeText(MenuActivityCustomer.this, "این امکان به زودی فعال می شود", Toast.LENGTH_SHORT).show();
            }
        });

        profileButton = (RelativeLayout) findViewById(R.id.rl_profileMenu);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivityCustomer.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        mySitesButton = (RelativeLayout) findViewById(R.id.rl_mySitesActivityMenu);
        mySitesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivityCustomer.this, MySitesActivity.class);
                startActivity(intent);
            }
        });

        accountChargeButton = (RelativeLayout) findViewById(R.id.rl_accountChargeActivityMenu);
        accountChargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivityCustomer.this, AccountChargeActivity.class);
                startActivity(intent);
            }
        });

        exitButton = (RelativeLayout) findViewById(R.id.rl_exitActivityMenu);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true "checkbox" value calls rememberUser and anything else calls clearUser;
                // both branches build a fresh User from the application context.
                if(prefs.getBoolean("checkbox", false)){
                    user = new User(getApplicationContext());
                    user.rememberUser();
                }
                else {
                    user = new User(getApplicationContext());
                    user.clearUser();
                }
                // activity_m must refer to a live MainMenuActivity here, since it is dereferenced
                // without a check; finishing it and this screen leaves LoginActivity as the screen
                // the user sees.
                MainMenuActivity.activity_m.finish();
                startActivity(new Intent(MenuActivityCustomer.this,LoginActivity.class));
                finish();
            }
        });

        aboutUsButton = (RelativeLayout) findViewById(R.id.rl_aboutUsMenuCustomer);
        aboutUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivityCustomer.this,Aboutus.class));
            }
        });
    }

}
