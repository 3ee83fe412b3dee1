/*
 * Lets the user pick one of several price packages for a ticket and submit it. The package list
 * arrives as a serialized intent extra, and its first package is preselected. A bottom sheet built
 * from the same list lets the user change the choice. The chosen packageId and the "ticket_code"
 * extra are then sent through WebApiClient, and the screen closes once the server answers with
 * status "0".
 */
package ir.velbelix.ticketsupport.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.velbelix.ticketsupport.BottomSheet.ItemAllBottomSheet;
import ir.velbelix.ticketsupport.Model.BottomSheetItems;
import ir.velbelix.ticketsupport.Model.CallBackBottomSheet;
import ir.velbelix.ticketsupport.Model.UnitPriceList;
import ir.velbelix.ticketsupport.Model.User;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TicketPriceDeterminationActivity extends AppCompatActivity {
    private FrameLayout toolbarDeleteButton;
    /**
     * Filled from the "serialize_unit_price_list" extra; its order defines the positions the
     * bottom sheet reports back.
     */
    private List<UnitPriceList> unitPriceList;
    private TextView spinnerText;
    private RelativeLayout spinnerLayout;
    private RelativeLayout registerButton;
    /**
     * Starts as the first package's id and is overwritten on each bottom-sheet selection; whatever
     * it holds when the register button is tapped is what gets submitted.
     */
    private int packageId;
    private User user;


    /**
     * Builds one row per package in list order, so row i matches unitPriceList.get(i), which
     * positionCallBack relies on; each label is the grouped amount followed by a fixed currency
     * suffix.
     */
    private List<BottomSheetItems> buildBottomSheetItems(List<UnitPriceList> unitPriceList) {
        List<BottomSheetItems> items = new ArrayList<>();
        for (int i=0;i<unitPriceList.size();i++) {
            BottomSheetItems item = new BottomSheetItems();
            item.setTextView(sepratePrice(Float.valueOf(unitPriceList.get(i).getAmount())) +" \u0631\u06cc\u0627\u0644");
            item.setImage(R.drawable.ic_price_determination_managment);
            items.add(item);
        }
        return items;
    }

    private void submitPriceDetermination(String TicketCode) {
        user = new User(getApplicationContext());
        WebApiClient webApiClient = new WebApiClient(getApplicationContext());
        webApiClient.sendPriceDetermination(user.getUserName(), packageId, TicketCode, new WebApiClient.ResultCallTicketPriceDetermination() {
            @Override
            public void onStatusReceived_(String status) {
                // Only status "0" shows a confirmation and closes the screen; any other status
                // leaves the user on the page with no message.
                if (status.equals("0")) {
                    Toast.makeText(getApplicationContext(),"تعیین مبلغ تیکت انجام گردید",Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_price_determination);
        unitPriceList = new ArrayList<>();
        // The empty list created just above is replaced by the extra through an unchecked cast;
        // the list must be non-empty because index 0 is read right below.
        unitPriceList = (List<UnitPriceList>)getIntent().getSerializableExtra("serialize_unit_price_list");

        toolbarDeleteButton = (FrameLayout)findViewById(R.id.fl_DeleteToolbarActivityTicketPriceDetermination);
        toolbarDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        spinnerText = (TextView)findViewById(R.id.textViewSpinnerActivityTicketPriceDetermination);
        // Preselects the first package for both the shown amount and packageId, so submitting
        // without opening the sheet still sends a package that is in the list.
        spinnerText.setText(sepratePrice(Float.valueOf(unitPriceList.get(0).getAmount()))+" \u0631\u064a\u0627\u0644");
        packageId = unitPriceList.get(0).getPackageId();
        spinnerLayout = (RelativeLayout)findViewById(R.id.rl_spinnerActivityTicketPriceDetermination);
        spinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemAllBottomSheet dialog = new ItemAllBottomSheet(31 ,buildBottomSheetItems(unitPriceList), new CallBackBottomSheet() {
                    @Override
                    public void positionCallBack(int position) {
                        // position indexes the same list the rows were built from, so packageId
                        // follows the tapped row; the label arrives separately through
                        // textCallBack.
                        packageId = unitPriceList.get(position).getPackageId();
                        Log.e("e",String.valueOf(packageId));
                    }
                    @Override
                    public void textCallBack(String text) {
                        spinnerText.setText(text);
                    }
                });
                dialog.show(getSupportFragmentManager(), dialog.getTag());
            }
        });

        registerButton = (RelativeLayout)findViewById(R.id.rl_registerButtonActivityTicketPriceDetermination);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ticket code is read from the intent at tap time and submitted with the
                // package selected at that moment.
                submitPriceDetermination(getIntent().getStringExtra("ticket_code"));
            }
        });

    }

    /**
     * DecimalFormat groups digits in threes and keeps no fraction digits, rounding half-even, so
     * 1500000 becomes "1,500,000" and 1234.5 becomes "1,234".
     */
    public String sepratePrice(Float amountInput) {
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String formatted = formatter.format(amountInput);
        return formatted;
    }
}
