/*
 * Builds a form for opening a support ticket. onCreate shows a loading dialog and fetches, for the
 * stored user name, the sites, units and modules through WebApiClient; its callback turns them
 * into bottom-sheet item lists and keeps the raw lists for later lookups. Tapping a row opens an
 * ItemAllBottomSheet over one list, and the picked text is written into a TextView; site and unit
 * picks also show and store that entry's authority, expiry date or base price. On send, the
 * TextView texts are validated, the stored authority is compared with the base price, the texts
 * are mapped back to numeric codes, and the ticket is posted, with success opening
 * AttachFileActivity.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.roger.catloadinglibrary.CatLoadingView;

import ir.velbelix.ticketsupport.BottomSheet.ItemAllBottomSheet;
import ir.velbelix.ticketsupport.Model.AddTicket;
import ir.velbelix.ticketsupport.Model.BottomSheetItems;
import ir.velbelix.ticketsupport.Model.CallBackBottomSheet;
import ir.velbelix.ticketsupport.Model.Madule;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AddTicketActivity extends AppCompatActivity {
    /**
     * The dialog both the fetch callback and the send callback dismiss; the field is reassigned on
     * each send, so each callback dismisses whichever dialog the field holds at that moment.
     */
    CatLoadingView loadingView;
    private List<BottomSheetItems> siteItems = new ArrayList<>();
    private List<BottomSheetItems> unitItems = new ArrayList<>();
    private List<BottomSheetItems> moduleItems = new ArrayList<>();
    private List<BottomSheetItems> priorityItems = new ArrayList<>();
    /**
     * Raw server entries kept beside the item lists: the site and unit pick handlers scan these
     * for authority, expiry date and base price, and moduleCode scans modules.
     */
    private List<AddTicket> siteTickets = new ArrayList<>();
    private List<AddTicket> unitTickets = new ArrayList<>();
    private List<Madule> modules = new ArrayList<>();
    private RelativeLayout siteNameLayout, unitLayout, priorityLayout, moduleLayout, sendLayout , descriptionLayout;
    private TextView siteNameView, unitView, priorityView, moduleView ,textViewBasePrice ,textViewExpirationDate ,textViewAuthority;
    private FrameLayout deleteToolbar;
    private EditText editTextTitle, editTextContent;
    private SharedPreferences preferences;
    /**
     * Filled from the picked site's authority and the picked unit's base price; send is refused
     * while the balance is below the price. Both start at 0, so 0 < 0 is false until a pick
     * changes them.
     */
    float authorityBalance =0 ;
    float priceBase = 0 ;

    /**
     * Appends one item per entry, labelled with its site name and all sharing one image; the list
     * is appended to, not cleared, so a second call would duplicate items.
     */
    private void loadSiteItems(List<AddTicket> tickets) {
        for (int i = 0; i < tickets.size(); i++) {
            BottomSheetItems items = new BottomSheetItems();
            items.setTextView(tickets.get(i).getSiteName());
            items.setImage(R.drawable.www_add_ticket);

            siteItems.add(items);
        }
    }

    /**
     * Each unit item takes its label and icon straight from the server entry.
     */
    private void loadUnitItems(List<AddTicket> tickets) {
        for (int i = 0; i < tickets.size(); i++) {
            BottomSheetItems items = new BottomSheetItems();
            items.setTextView(tickets.get(i).getUnit());
            items.setImage(tickets.get(i).getUnitIcon());

            unitItems.add(items);
        }
    }

    /**
     * The module image is picked from the entry's code rather than sent by the server.
     */
    private void loadModuleItems(List<Madule> modules) {
        for (int i = 0; i < modules.size(); i++) {
            BottomSheetItems items = new BottomSheetItems();
            items.setTextView(modules.get(i).getModuleName());
            items.setImage(getMaduleDrawable(modules.get(i).getCode()));

            moduleItems.add(items);
        }
    }

    /**
     * Codes 2, 3, 4, 5 and 8 have their own image; any other code, e.g. 7 or 0, falls back to the
     * same image as code 2.
     */
    public int getMaduleDrawable(int code) {
        switch (code) {

            case 2:
                return R.drawable.velbelix;
            case 3:
                return R.drawable.shop;
            case 4:
                return R.drawable.matlab;
            case 5:
                return R.drawable.pay;
            case 8:
                return R.drawable.ekhtesasi;
        }
        return R.drawable.velbelix;
    }




    /**
     * Each label takes the image at the same index.
     */
    private void loadPriorityItems() {
        // The list order here is high, low, normal, but priorityCode maps by label text, so the
        // order does not affect the code sent.
        String[] strings = {getString(R.string.careHigh), getString(R.string.careLow),
                getString(R.string.careNormal)};
        int[] images = {R.drawable.ic_care_high, R.drawable.ic_care_low,
                R.drawable.ic_care_normal};
        for (int i = 0; i < strings.length; i++) {
            BottomSheetItems items = new BottomSheetItems();
            items.setTextView(strings[i]);
            items.setImage(images[i]);
            priorityItems.add(items);
        }
    }

    /**
     * Turns the unit label shown in the TextView back into the code sent to the server by
     * comparing it with each unit string resource. Codes run 1 to 4, then 6 to 8 with no 5, and
     * any unmatched text, including the placeholder, yields 0. Calling equals on the resource
     * string means a null name gives 0 instead of throwing.
     */
    private int unitCode(String name) {

        if (getApplicationContext().getString(R.string.unitSupport).equals(name)) {
            return 1;
        } else if (getApplicationContext().getString(R.string.unitDeveloper).equals(name)) {
            return 2;
        } else if (getApplicationContext().getString(R.string.unitSales).equals(name)) {
            return 3;
        } else if (getApplicationContext().getString(R.string.unitDesigning).equals(name)) {
            return 4;
        } else if (getApplicationContext().getString(R.string.unitFinancial).equals(name)) {
            return 6;
        } else if (getApplicationContext().getString(R.string.unitOfficial).equals(name)) {
            return 7;
        } else if (getApplicationContext().getString(R.string.unitHostAndDomain).equals(name)) {
            return 8;
        } else {
            return 0;
        }
    }

    /**
     * Codes follow the label, not the list position: normal is 1, high 2, low 4, anything else 0.
     * Here equals is called on name, so name must be non-null; on send it comes from a TextView's
     * text.
     */
    private int priorityCode(String name) {
        if (name.equals(getApplicationContext().getString(R.string.careNormal))) {
            return 1;
        } else if (name.equals(getApplicationContext().getString(R.string.careHigh))) {
            return 2;
        } else if (name.equals(getApplicationContext().getString(R.string.careLow))) {
            return 4;
        } else
            return 0;
    }

    /**
     * Linear search through the server's module list. The first entry whose name equals the label
     * wins, so duplicate names resolve to the earlier code, and no match gives 0.
     */
    private int moduleCode(String name) {
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).getModuleName().equals(name)) {
                return modules.get(i).getCode();
            }
        }
        return 0;
    }

    /**
     * Checks run in a fixed order (site, unit, priority, title, content, module), and only the
     * first failure is reported with a toast. Selection fields fail while they still hold their
     * placeholder resource text; title and content fail when empty or whitespace only, e.g. "   "
     * trims to length 0.
     */
    private boolean validateForm(String title, String unit, String prioriy, String site, String content, String module) {
        if (site == null || site.equals(getString(R.string.siteNameActivityAddTicket))) {
            Toast.makeText(this, "لطفا دامین مورد نظر را انتخاب کنید", Toast.LENGTH_SHORT).show();
            return false;
        } else if (unit == null || unit.equals(getString(R.string.unitTitleActivityAddTicket))) {
            Toast.makeText(this, "لطفا واحد مورد نظر را انتخاب کنید", Toast.LENGTH_SHORT).show();
            return false;

        } else if (prioriy == null || prioriy.equals(getString(R.string.PriorityActivityAddTicket))) {
            Toast.makeText(this, "لطفا اولویت مورد نظر را انتخاب کنید", Toast.LENGTH_SHORT).show();
            return false;
        } else if (title == null || title.trim().length() == 0) {
            Toast.makeText(this, "لطفا عنوان تیکت را وارد کنید", Toast.LENGTH_SHORT).show();
            return false;
        } else if (content == null || content.trim().length() == 0) {
            Toast.makeText(this, "لطفا قسمت توضیحات را پر کنید", Toast.LENGTH_SHORT).show();
            return false;
        } else if (module == null || module.equals(getString(R.string.MaduleActivityAddTicket))) {
            Toast.makeText(this, "لطفا ماژول مورد نظر را انتخاب کنید", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The callback fills the three item lists and swaps the raw-list fields to the lists the
     * client passed in. Both pick handlers and moduleCode read these later. It then dismisses the
     * loading dialog opened in onCreate.
     */
    private void fetchTicketData(String userName) {
        WebApiClient client = new WebApiClient(getApplicationContext());
        client.getDataAddTicketActivity(userName, new WebApiClient.ResultCallBackAddTicket() {
            @Override
            public void onStatusReceived_(List<AddTicket> tickets, List<AddTicket>
                    units, List<Madule> moduleList) {
                loadSiteItems(tickets);
                siteTickets = tickets;
                loadUnitItems(units);
                unitTickets = units;
                loadModuleItems(moduleList);
                modules = moduleList;
                loadingView.dismiss();
            }
        });

    }

    /**
     * Posts the ticket with codes already resolved from the labels, and also hands the loading
     * dialog to the client. A response code of "0" opens AttachFileActivity with the returned
     * ticket code under the "ticket_code" extra, then finishes this screen so Back does not return
     * to the filled form. Any other code keeps the form and shows a toast.
     */
    private void sendTicket(String userName, String title, int unitCode, int priorityCode,
                            int maduleCode, String siteName, String description) {

        WebApiClient client = new WebApiClient(getApplicationContext());
        client.sendDataAddTicketActivity(userName, title, unitCode, priorityCode,
                maduleCode, siteName, description, loadingView, new WebApiClient
                        .ResultCallBackSendTicket() {
                    @Override
                    public void onStatusReceived_(String code, String ticketCode) {
                        loadingView.dismiss();
                        if (code.equals("0")) {
                            Intent intent = new Intent(AddTicketActivity.this, AttachFileActivity.class);
                            intent.putExtra("ticket_code", ticketCode);
                            startActivity(intent);
                            finish();
                        } else
                            Toast.makeText(getApplicationContext(), "تیکت ثبت نشد", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ticket);
        // The "user" preferences supply the user name for both the fetch and the send; a missing
        // key gives null.
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        loadingView = new CatLoadingView();
        // Shown before the fetch starts and not cancelable by touching outside, so the form stays
        // covered until the fetch callback dismisses it.
        loadingView.show(getSupportFragmentManager(), "");
        loadingView.setCanceledOnTouchOutside(false);
        fetchTicketData(preferences.getString("user_name", null));
        deleteToolbar = (FrameLayout) findViewById(R.id.fl_DeleteToolbarAddTicket);
        deleteToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        // Priority choices are fixed resource strings, so they are built locally instead of
        // fetched.
        loadPriorityItems();
        siteNameView = (TextView) findViewById(R.id.textViewSiteNameAddTicket);
        unitView = (TextView) findViewById(R.id.textViewUnitAddTicket);
        priorityView = (TextView) findViewById(R.id.textViewPriorityAddTicket);
        moduleView = (TextView) findViewById(R.id.textViewMaduleAddTicketActivity);
        editTextTitle = (EditText) findViewById(R.id.editTextTitleActivityAddTicket);
        editTextContent = (EditText) findViewById(R.id.editTextContentActivityAddTicket);
        descriptionLayout = (RelativeLayout)findViewById(R.id.rl_descriptionAddTicket);
        textViewAuthority = (TextView)findViewById(R.id.textViewValueAuthorityAddTicket);
        textViewBasePrice = (TextView)findViewById(R.id.textViewValueBasePriceAddTicket);
        textViewExpirationDate = (TextView)findViewById(R.id.textViewValueExpirationDateAddTicket);
        siteNameLayout = (RelativeLayout) findViewById(R.id.rl_siteNameAddTicket);
        siteNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each picker passes its own mode value to ItemAllBottomSheet unchanged.
                int mode = 21;
                ItemAllBottomSheet itemAllBottomSheet = new ItemAllBottomSheet(mode,
                        siteItems, new CallBackBottomSheet() {
                    @Override
                    public void positionCallBack(int position) {
                    }

                    @Override
                    public void textCallBack(String string) {
                        // Besides showing the name, the loop copies a matching site's authority
                        // and expiry date into the info rows. The authority string is parsed to
                        // float twice, for display and for the send-time balance check, so a
                        // non-numeric value would throw NumberFormatException.
                        siteNameView.setText(string);
                        for (int i = 0; i < siteTickets.size(); i++) {
                            if (siteTickets.get(i).getSiteName() == string ){
                                // Example: authority "2500000" is shown as "2,500,000" followed by
                                // a fixed suffix string.
                                textViewAuthority.setText(sepratePrice(Float.valueOf(siteTickets.get(i).
                                        getAuthority()))+" \u0631\u06cc\u0627\u0644");
                                textViewExpirationDate.setText(siteTickets.get(i).getExpirationDate());
                                authorityBalance = Float.valueOf(siteTickets.get(i).getAuthority());

                            }
                        }
                        loadingView.dismiss();


                    }
                });
                itemAllBottomSheet.show(getSupportFragmentManager(), itemAllBottomSheet.getTag());
            }
        });
        unitLayout = (RelativeLayout) findViewById(R.id.rl_unitAddTicket);
        unitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int mode = 22;
                ItemAllBottomSheet itemAllBottomSheet = new ItemAllBottomSheet(mode,
                        unitItems, new CallBackBottomSheet() {
                    @Override
                    public void positionCallBack(int position) {
                    }

                    @Override
                    public void textCallBack(String string) {
                        unitView.setText(string);
                        for (int i = 0; i < unitTickets.size(); i++) {
                            // A unit flagged free sets the base price to 0 whatever its listed
                            // price, so any authority passes the balance check. Otherwise the
                            // entry's price base is formatted for display and stored.
                            if (unitTickets.get(i).getUnit() == string  &&
                                    unitTickets.get(i).isFree() == true){
                                textViewBasePrice.setText("0"+" \u0631\u06cc\u0627\u0644");
                                priceBase = 0;
                            }else if (unitTickets.get(i).getUnit() == string ){
                                textViewBasePrice.setText(sepratePrice(Float.valueOf(unitTickets.get(i).
                                        getPriceBase()))+" \u0631\u06cc\u0627\u0644");
                                priceBase = Float.valueOf(unitTickets.get(i).getPriceBase());
                            }
                        }
                    }
                });
                itemAllBottomSheet.show(getSupportFragmentManager(), itemAllBottomSheet.getTag());
            }
        });
        priorityLayout = (RelativeLayout) findViewById(R.id.rl_PriorityAddTicket);
        priorityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int mode = 23;
                ItemAllBottomSheet itemAllBottomSheet = new ItemAllBottomSheet(mode,
                        priorityItems, new CallBackBottomSheet() {
                    @Override
                    public void positionCallBack(int position) {
                    }

                    @Override
                    public void textCallBack(String string) {
                        // Priority and module picks only set the label; their codes are resolved
                        // from that text at send time.
                        priorityView.setText(string);
                    }
                });
                itemAllBottomSheet.show(getSupportFragmentManager(), itemAllBottomSheet.getTag());
            }
        });
        moduleLayout = (RelativeLayout) findViewById(R.id.rl_MaduleAddTicket);
        moduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int mode = 25;
                ItemAllBottomSheet itemAllBottomSheet = new ItemAllBottomSheet(mode,
                        moduleItems, new CallBackBottomSheet() {
                    @Override
                    public void positionCallBack(int position) {
                    }

                    @Override
                    public void textCallBack(String string) {
                        moduleView.setText(string);
                    }
                });
                itemAllBottomSheet.show(getSupportFragmentManager(), itemAllBottomSheet.getTag());
            }
        });
        sendLayout = (RelativeLayout) findViewById(R.id.rl_sendAddTicket);
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Form state is read back from the TextViews, so the labels themselves are the
                // source for both validation and the codes sent.
                if (!validateForm(editTextTitle.getText().toString(), unitView.getText().toString(),
                        priorityView.getText().toString(), siteNameView.getText().toString(),
                        editTextContent.getText().toString(), moduleView.getText().toString()))
                    return;
                else {
                    // Example: authority 50000 with base price 60000 stops here with a toast,
                    // while a free unit sets the price to 0 and lets the send go ahead.
                    if (authorityBalance < priceBase ){
                        Toast.makeText(AddTicketActivity.this, "اعتبار موجود کافی نیست", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A fresh dialog is needed because the one from onCreate has already been
                    // dismissed; storing it in the field lets sendTicket's callback close it.
                    loadingView = new CatLoadingView();
                    loadingView.show(getSupportFragmentManager(), "");
                    loadingView.setCanceledOnTouchOutside(false);
                    sendTicket(preferences.getString("user_name", null),
                            editTextTitle.getText().toString(), unitCode(unitView.getText()
                                    .toString()), priorityCode(priorityView.getText().toString()),
                            moduleCode(moduleView.getText().toString()), siteNameView.getText()
                                    .toString(), editTextContent.getText().toString());
                }
            }
        });
        descriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the description row focuses the content field and asks for
                // the soft keyboard on it.
                editTextContent.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(AddTicketActivity.this.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editTextContent, InputMethodManager.SHOW_IMPLICIT);
            }
        });

    }

    /**
     * Groups digits in threes with no fraction digits, using the default locale's separator. For
     * example, 1234567 becomes "1,234,567", and a fractional value is rounded to a whole number.
     */
    public String sepratePrice(Float price){
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
        return decimalFormat.format(price);
    }


}
