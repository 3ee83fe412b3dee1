/*
 * Lets the user move a ticket to a different support unit. onCreate reads the ticket code and a
 * serialized list of units from the intent, and turns each unit code into a title and an icon for
 * a bottom sheet; the title picked there is shown in a label. Tapping the redirect area maps that
 * label text back to a numeric unit code and sends it, with the user name and description, through
 * WebApiClient. On status "0" it opens TicketActivity for the returned ticket number and closes.
 * getUnit, getUnitIcon and getUnitCodeFromTitle must share the same code-to-title table (codes 1–4
 * and 6–8) for that round trip to hold.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.velbelix.ticketsupport.BottomSheet.ItemAllBottomSheet;
import ir.velbelix.ticketsupport.Model.BottomSheetItems;
import ir.velbelix.ticketsupport.Model.CallBackBottomSheet;
import ir.velbelix.ticketsupport.Model.Unit;
import ir.velbelix.ticketsupport.Model.User;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;

import java.util.ArrayList;
import java.util.List;

public class UnitChangeActivity extends AppCompatActivity {

    private FrameLayout deleteToolbarLayout;
    private RelativeLayout unitChangingSelectLayout,unitRedirectLayout;
    private User user;
    private String ticketCode;
    private EditText descriptionEdit;
    /**
     * Replaced in onCreate by the list passed in the intent; it is only used there to build the
     * sheet items.
     */
    private List<Unit> units;
    private TextView unitChangingText;
    /**
     * Built once in onCreate and handed to every sheet opened from the select area, so each sheet
     * shows the same entries.
     */
    private List<BottomSheetItems> bottomSheetItems = new ArrayList<>();
    /**
     * @param title به معنی عنوان واحد
     * @return به معنی شناسه واحد
     */
    private int getUnitCodeFromTitle(String title){
        // Starts at 0 and each matching check overwrites it, so a title that matches none of the
        // seven unit strings returns 0. Code 5 has no title here. Example: the sales string
        // returns 3.
        int code = 0 ;
        if (getApplicationContext().getString(R.string.unitSupport).equals(title)) {code = 1;};
        if (getApplicationContext().getString(R.string.unitDeveloper).equals(title)) {code = 2;};
        if (getApplicationContext().getString(R.string.unitSales).equals(title)) {code = 3;};
        if (getApplicationContext().getString(R.string.unitDesigning).equals(title)) {code = 4;};
        if (getApplicationContext().getString(R.string.unitFinancial).equals(title)) {code = 6;};
        if (getApplicationContext().getString(R.string.unitOfficial).equals(title)) {code = 7;};
        if (getApplicationContext().getString(R.string.unitHostAndDomain).equals(title)) {code = 8;};
        return code;
    }

    /**
     * Only status "0" is acted on; any other status leaves this screen open without a message. The
     * callback's ticket number is passed to TicketActivity under "ticket_code", the same key this
     * activity reads.
     */
    private void redirectTicket(String user,String ticket,int unitCode,String message){

        WebApiClient webApiClient = new WebApiClient(getApplicationContext());
        webApiClient.unitRedirectTicket(user, ticket, unitCode, message, new WebApiClient.ResultUnitRedirect() {
            @Override
            public void onStatusReceived_(String status, String tiketNumber) {
                if(status.equals("0")){
                    Intent i=new Intent(UnitChangeActivity.this,TicketActivity.class);
                    i.putExtra("ticket_code",tiketNumber);
                    startActivity(i);
                    finish();
                }
            }
        });

    }

    /**
     * @param units لیست واحد هایی که پاسخ میدهن به سئوآلات
     */
    private void fillBottomSheetItems(List<Unit> units){
            // Keeps the units' order, so sheet position n corresponds to units.get(n). Items are
            // appended to the field list, so a second call would add each unit again.
            for (int i = 0 ; i<units.size() ; i++){
                BottomSheetItems item  = new BottomSheetItems();
                item.setTextView(getUnit(units.get(i).getCode()));
                item.setImage(getUnitIcon(units.get(i).getCode()));
                bottomSheetItems.add(item);
          }
        }

    /**
     * @param code کد واحد
     * @return دریافت کد واحد نام واحد
     */
    public String getUnit(int code) {
        // Code 5 and any other unlisted code return null, which then becomes the sheet item's
        // text.
        switch (code) {
            case 1:
                return getString(R.string.unitSupport);
            case 2:
                return getString(R.string.unitDeveloper);
            case 3:
                return getString(R.string.unitSales);
            case 4:
                return getString(R.string.unitDesigning);
            case 6:
                return getString(R.string.unitFinancial);
            case 7:
                return getString(R.string.unitOfficial);
            case 8:
                return getString(R.string.unitHostAndDomain);
            default:
                return null;
        }
    }

    /**
     * @param code کد واحد
     * @return دریافت کد واحد  تصویر  واحد
     */
    public int getUnitIcon(int code){
        // Unlike getUnit, an unknown code falls back to the support icon instead of null.
        switch (code) {
            case 1:
                return R.drawable.ic_unit_support;
            case 2:
                return R.drawable.ic_unit_developer;
            case 3:
                return R.drawable.ic_unit_sale;
            case 4:
                return R.drawable.ic_unit_designing;
            case 6:
                return R.drawable.ic_unit_finance;
            case 7:
                return R.drawable.ic_unit_official;
            case 8:
                return R.drawable.ic_unit_host_and_domain;
            default:
                return R.drawable.ic_unit_support;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_change);
        user = new User(getApplicationContext());
        ticketCode = getIntent().getStringExtra("ticket_code");
        units = new ArrayList<>();
        // The empty list created just above is replaced by this extra; the cast is unchecked and
        // the extra has to hold a List of Unit for fillBottomSheetItems on the next line.
        units = (List<Unit>) getIntent().getSerializableExtra("serialize_unit_list");
        fillBottomSheetItems(units);
        deleteToolbarLayout = findViewById(R.id.fl_DeleteToolbarActivityUnitChange);
        deleteToolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        unitChangingSelectLayout = findViewById(R.id.rl_unitChangingSelectActivityUnitChange);
        unitChangingText = findViewById(R.id.tv_unitChangingtextActivityUnit);
        unitChangingSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only textCallBack is used: the chosen title is written into unitChangingText,
                // and that label's text is what the redirect handler later converts back to a unit
                // code.
                ItemAllBottomSheet sheet = new ItemAllBottomSheet(24, bottomSheetItems, new CallBackBottomSheet() {
                    @Override
                    public void positionCallBack(int position) {

                    }

                    @Override
                    public void textCallBack(String text) {
                        unitChangingText.setText(text);
                    }
                });
                sheet.show(getSupportFragmentManager(),sheet.getTag());
            }
        });
        unitRedirectLayout = findViewById(R.id.rl_unitRedirectActivityUnitChange);
        descriptionEdit = findViewById(R.id.editeTextDescriptionUnitChangeActivity);
        unitRedirectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A label that still equals this fixed text counts as no unit chosen, so a toast
                // is shown instead of sending.
                if (!unitChangingText.getText().toString().equals("عنوان واحد")){
                    // Spaces in the description become hyphens before sending, e.g. "need help
                    // now" is sent as "need-help-now".
                    String message = descriptionEdit.getText().toString().replace(' ','-');
                    redirectTicket(user.getUserName(),ticketCode,getUnitCodeFromTitle(unitChangingText.getText().toString()),message);
                }else {
                    Toast.makeText(getApplicationContext(),"عنوان واحد را انتخاب نمایید",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
