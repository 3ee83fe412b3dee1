/*
 * Confirms closing a ticket: the close button sends the stored user's name and role with the
 * ticket_code extra to WebApiClient.ticketClosing. Only a status of "0" shows a success toast and
 * finishes; any other status leaves the screen open with no message.
 */
package ir.velbelix.ticketsupport.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ir.velbelix.ticketsupport.Model.User;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;

public class TicketClosingActivity extends AppCompatActivity {

    private FrameLayout backLayout;
    private RelativeLayout closeLayout;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_closing);

        // Read once here; its name and role go into the close request.
        user = new User(getApplicationContext());

        backLayout = (FrameLayout) findViewById(R.id.fl_DeleteToolbarActivityTicketClosing);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        closeLayout = (RelativeLayout) findViewById(R.id.rl_buttonTicketClosing);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket code is read from the launching intent at click time.
                new WebApiClient(getApplicationContext()).ticketClosing(user.getUserName(), user.getRole(), getIntent().getStringExtra("ticket_code"), new WebApiClient.ResultCallTicketClosing() {
                    @Override
                    public void onStatusReceived_(String status) {
                        if (status.equals("0")) {
                            Toast.makeText(getApplicationContext(), "تیکت با موفقیت بسته شد", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            }
        });
    }
}
