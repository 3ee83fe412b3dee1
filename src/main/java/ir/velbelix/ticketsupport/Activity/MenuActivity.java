/*
 * Side menu opened from the ticket list for every role other than "user", closed with the reverse
 * slide animation on back. Its items open the profile, support-authority,
 * register-support-authority and about screens. The guiding item only shows a toast, and the exit
 * item logs out and returns to the login screen.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ir.velbelix.ticketsupport.Model.User;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.Utility.SwipeBackActivity;
import ir.velbelix.ticketsupport.Utility.SwipeBackLayout;

public class MenuActivity extends SwipeBackActivity {
    private SharedPreferences preferences;
    private RelativeLayout profileItem;
    private RelativeLayout supportAuthorityItem;
    private RelativeLayout registerSupportAuthorityItem;
    private RelativeLayout exitItem;
    private RelativeLayout guidingItem;
    private RelativeLayout aboutUsItem;
    private User user;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the menu_in/menu_out pair used when MainMenuActivity opened this
        // menu.
        overridePendingTransition(R.anim.menu_back_in, R.anim.menu_back_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        profileItem = (RelativeLayout) findViewById(R.id.rl_profileMenu);
        profileItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuActivity.this.startActivity(new Intent(MenuActivity.this, ProfileActivity.class));
            }
        });
        supportAuthorityItem = (RelativeLayout) findViewById(R.id.rl_supportAuthorityActivityMenu);
        supportAuthorityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MenuActivity.this, SupportAuthorityActivity.class));
            }
        });
        registerSupportAuthorityItem = (RelativeLayout) findViewById(R.id.rl_registerSupportAuthorityActivityMenu);
        registerSupportAuthorityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MenuActivity.this, RegisterSupportAuthorityActivity.class));
            }
        });
        exitItem = (RelativeLayout) findViewById(R.id.rl_exitActivityMenu);
        exitItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the "checkbox" preference is true, rememberUser is called, otherwise
                // clearUser. In both cases the ticket list, reached through the static
                // MainMenuActivity.activity_m, and this menu are finished, and LoginActivity is
                // started.
                if(preferences.getBoolean("checkbox", false)) {
                    user = new User(getApplicationContext());
                    user.rememberUser();
                }else {
                    user = new User(getApplicationContext());
                    user.clearUser();
                }
                MainMenuActivity.activity_m.finish();
                MenuActivity.this.startActivity(new Intent(MenuActivity.this, LoginActivity.class));
                MenuActivity.this.finish();
            }
        });
        guidingItem = (RelativeLayout) findViewById(R.id.rl_guidingMenuActivity);
        guidingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This item opens no screen; it only shows a short toast.
                Toast.makeText(MenuActivity.this, "این امکان به زودی فعال می شود", Toast.LENGTH_SHORT).show();
            }
        });
        aboutUsItem = (RelativeLayout) findViewById(R.id.rl_aboutUsActivityMenu);
        aboutUsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActivity.this.startActivity(new Intent(MenuActivity.this, Aboutus.class));
            }
        });
    }
}
