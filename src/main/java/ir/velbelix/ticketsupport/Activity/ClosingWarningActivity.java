/*
 * Reads the ticket code from the intent and the logged-in user from User, then sends the day count
 * to WebApiClient.warningClosingTicket on each click. A string state of "0" confirms the warning
 * and closes the screen. Any other value, null included, is shown in a toast and the form stays
 * open.
 */
package ir.velbelix.ticketsupport.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ir.velbelix.ticketsupport.Model.User;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;

/**
 * Puts a closing warning on the ticket in the "ticketCode" extra: it is closed after the given
 * number of days.
 */
public class ClosingWarningActivity extends AppCompatActivity {

    private EditText daysInput;
    private Button warningButton;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closing_warning);

        user = new User(getApplicationContext());
        final String ticketCode = getIntent().getStringExtra("ticketCode");

        daysInput = (EditText) findViewById(R.id.editTextDaysActivityClosingWarning);
        warningButton = (Button) findViewById(R.id.buttonActivityClosingWarning);
        warningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are trimmed before the empty check, and a blank field stops here with a
                // toast.
                String days = daysInput.getText().toString().trim();
                if (days.equals("")) {
                    Toast.makeText(getApplicationContext(), "لطفا تعداد روز را وارد نمایید", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The trimmed text must parse as an int, or Integer.valueOf throws
                // NumberFormatException, as it does for "3d". "07" parses as 7.
                new WebApiClient(getApplicationContext()).warningClosingTicket(ticketCode, Integer.valueOf(days), user.getUserName(), new WebApiClient.ResultCallClosingTicketWarning() {
                    @Override
                    public void onStatusReceived_(String state, String tc) {
                        // Written as "0".equals(state) so that a null state falls to the failure
                        // branch instead of throwing.
                        if ("0".equals(state)) {
                            Toast.makeText(getApplicationContext(), "اخطار بسته شدن تیکت ثبت شد", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "اخطار بسته شدن ثبت نشد (کد " + state + ")", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
