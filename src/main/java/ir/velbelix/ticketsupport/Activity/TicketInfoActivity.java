/*
 * Shows the details of one ticket passed in through the launching intent. It fills a set of
 * read-only text views from the first element of a parcelable list, and closes when the toolbar
 * button is tapped. Priority codes are turned into labels by getImportanceLabel, and text fields
 * that arrive as the word "null" are shown as a dash.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.velbelix.ticketsupport.Model.TicketInfo;
import ir.velbelix.ticketsupport.R;

import java.util.ArrayList;
import java.util.List;

public class TicketInfoActivity extends AppCompatActivity {

    /**
     * Replaced in onCreate by the list carried under the "ticketinfo" extra; only its first
     * element is displayed, so that list needs at least one entry.
     */
    List<TicketInfo>ticketInfos = new ArrayList<>();
    private FrameLayout toolbarDeleteButton;
    String[] importanceLabels = {"همه اولویت ها","عادی", "بالا", "پایین"};


    /**
     * Maps codes 0, 1, 2 and 4 to labels through the switch; any other code, including 3, falls
     * through every case and returns null.
     */
    public String getImportanceLabel(int code) {
        String result = null;
        switch (code) {
            case 0:
                result = "همه موارد";
                break;
            case 1:
                result = "عادی";
                break;
            case 2:
                result = "بالا";
                break;
            case 4:
                result = "پایین";
                break;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_info);
        Intent intent = getIntent();
        if (intent != null){
            ticketInfos = intent.getParcelableArrayListExtra("ticketinfo");
        }

        TextView tvTicketNumber = (TextView)findViewById(R.id.tvTicketNumberActivityTicketInfo);
        TextView tvSendDate = (TextView)findViewById(R.id.tvSendDateActivityTicketInfo);
        TextView tvUnit = (TextView)findViewById(R.id.tvUnitActivityTicketInfo);
        TextView tvUserName = (TextView)findViewById(R.id.tvUserNameActivityTicketInfo);
        TextView tvSender = (TextView)findViewById(R.id.tvSenderActivityTicketInfo);
        TextView tvPriority = (TextView)findViewById(R.id.tvPriorityActivityTicketInfo);
        TextView tvEmail = (TextView)findViewById(R.id.tvEmailActivityTicketInfo);
        TextView tvClosingDate = (TextView)findViewById(R.id.tvClosingDateActivityTicketInfo);
        TextView tvSiteName = (TextView)findViewById(R.id.tvSiteNameActivityTicketInfo);
        TextView tvPhoneNumber = (TextView)findViewById(R.id.tvPhoneNumberActivityTicketInfo);
        TextView tvPaidPrice = (TextView)findViewById(R.id.tvPaidPriceActivityTicketInfo);

        // The ticket code is an int, so it is turned into a string first; an int passed to setText
        // would be read as a resource id.
        tvTicketNumber.setText(Integer.toString(ticketInfos.get(0).getCode()));
        tvSendDate.setText(ticketInfos.get(0).getCDate());
        tvUnit.setText(ticketInfos.get(0).getUnitTitle());
        tvUserName.setText(ticketInfos.get(0).getUserName());
        tvSender.setText(ticketInfos.get(0).getSender());
        tvPriority.setText(getImportanceLabel(ticketInfos.get(0).getImportanceCode()));
        // The email, closing date and mobile fields are compared with the four-letter string
        // "null", not with a null reference; a match is shown as "-", so a closing date of "null"
        // displays as "-".
        tvEmail.setText(!ticketInfos.get(0).getEmail().equals("null")? ticketInfos.get(0).getEmail():"-");
        tvClosingDate.setText(!ticketInfos.get(0).getClosedCDate().equals("null") ? ticketInfos.get(0).getClosedCDate() : "-");
        tvSiteName.setText(ticketInfos.get(0).getDomainName());
        tvPhoneNumber.setText(!ticketInfos.get(0).getMobile().equals("null") ? ticketInfos.get(0).getMobile() : "-");
        tvPaidPrice.setText(ticketInfos.get(0).getTicketPrice());

        // Tapping the toolbar frame only finishes the activity and returns to the previous screen.
        toolbarDeleteButton = (FrameLayout)findViewById(R.id.fl_DeleteToolbarActivityTicketInfo);
        toolbarDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
