/*
 * Shows paged search results for a text passed in the launching intent and lets the user narrow
 * them by status, importance and unit through bottom sheets. loadTickets sends the current page,
 * the search text and the three filter fields to WebApiClient. Its callback builds the unit filter
 * once, replaces or extends the shared tickets list, and keeps a trailing "load more" placeholder
 * row while full pages of ten arrive. Choosing a filter resets page to 0 and clears the list
 * before reloading, so the page-0 branch rebuilds the adapter. Tapping a ticket opens
 * TicketActivity with that ticket's code.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.roger.catloadinglibrary.CatLoadingView;

import ir.velbelix.ticketsupport.BottomSheet.ItemAllBottomSheet;
import ir.velbelix.ticketsupport.Model.BottomSheetItems;
import ir.velbelix.ticketsupport.Model.CallBackBottomSheet;
import ir.velbelix.ticketsupport.Model.TicketSearch;
import ir.velbelix.ticketsupport.Model.Unit;
import ir.velbelix.ticketsupport.Model.User;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.RecyclerView.RecyclerViewAdapterTicketSearch;

import java.util.ArrayList;
import java.util.List;

public class FoundResultActivity extends AppCompatActivity {

    private FrameLayout backLayout;
    private RecyclerView recyclerView;
    /**
     * Status and care entries are built locally in onCreate, but unitItems is filled from the
     * first server response, so the unit sheet stays empty until that response arrives.
     */
    private List<BottomSheetItems> statusItems = new ArrayList<>();
    private List<BottomSheetItems> careItems = new ArrayList<>();
    private List<BottomSheetItems> unitItems = new ArrayList<>();
    private LinearLayout unitFilterLayout;
    private LinearLayout careFilterLayout;
    private LinearLayout statusFilterLayout;
    private Context context;
    private SharedPreferences prefs;
    String textSearch;
    CatLoadingView loadingView;
    TextView ticketCountText;
    User user;
    /**
     * Counts server responses so the unit filter list is built only from the first one; later
     * paging and filter reloads leave it untouched.
     */
    int responseCount = 0;
    RecyclerViewAdapterTicketSearch ticketAdapter;
    private LinearLayoutManager layoutManager;


    /**
     * Called on every page-0 response, because tickets is replaced by the server's list there. A
     * new adapter is built around that list so later appends and removals on tickets reach the
     * adapter's data.
     */
    private void setupRecyclerView(){
        layoutManager = new LinearLayoutManager(FoundResultActivity.this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);

        ticketAdapter = new RecyclerViewAdapterTicketSearch(context, tickets, new RecyclerViewAdapterTicketSearch.RecyclerViewHolder.OnTicketItemClick() {
            @Override
            public void OnTicketClick(int position) {
                Intent open = new Intent(FoundResultActivity.this, TicketActivity.class);
                open.putExtra("ticket_code", tickets.get(position).getCode());
                startActivity(open);
            }
        }, new RecyclerViewAdapterTicketSearch.RecyclerViewHolder.OnMoreItemClick() {
            @Override
            public void OnItemClick() {
                // The "more" row asks for the next page; the response then removes that row and
                // appends the new tickets.
                page++;
                loadTickets();
            }
        });

        recyclerView.setAdapter(ticketAdapter);
    }

    /**
     * Holds the rows shown, plus a trailing placeholder with type_view 1 while more pages may
     * exist.
     */
    List<TicketSearch> tickets = new ArrayList<>();
    /**
     * Zero-based page index sent to the server; the more row increments it and each filter choice
     * resets it to 0.
     */
    int page = 0;

    int unitCode = 0;
    int importanceCode =0;
    /**
     * Kept as a String because the "active" status is sent as a comma-separated list of several
     * status codes.
     */
    String statusCode = "0";
    /**
     * Returns 0 for 0 (all units) and the argument unchanged otherwise, so the result always
     * equals the input.
     */
    public int getUnitCode(int unitPosition) {
        int unitCode = 0;
        switch (unitPosition){
            case 0:
                //all
                unitCode=0;
                break;
            default:
                unitCode = unitPosition;
                break;
        }

        return unitCode;
    }
    /**
     * Maps the care sheet position to the server importance code in buildCareItems order: all 0,
     * normal 1, high 2, low 4. Any other position gives 0.
     */
    public int getImportanceCode(int careItem) {
        int importanceCode = 0;
        switch (careItem){
            case 0:
                //all
                importanceCode=0;
                break;
            case 1:
                importanceCode=1;
                break;
            case 2:
                importanceCode=2;
                break;
            case 3:
                importanceCode=4;
                break;
        }

        return importanceCode;
    }
    /**
     * Maps a status sheet position, in buildStatusItems order, to the server status code. Position
     * 1 (active) gives the marker 10, which the status callback replaces with the list of codes it
     * stands for; positions outside 0..8 give 0.
     */
    public int getStatusPosition(int item) {
        int statusPosition = 0;
        switch (item){
            case 0:
                //all
                statusPosition=0;
                break;
            case 1:
                //active
                statusPosition=10;
                break;
            case 2:
                //new
                statusPosition=1;
                break;
            case 3:
                //customerResponse
                statusPosition=4;
                break;
            case 4:
                //pending
                statusPosition=3;
                break;
            case 5:
                //supporterResponse
                statusPosition=2;
                break;
            case 6:
                //close
                statusPosition=5;
                break;
            case 7:
                //waitingForClosing
                statusPosition=6;
                break;
            case 8:
                //lock
                statusPosition=9;
                break;
        }

        return statusPosition;
    }

    /**
     * The four titles and four icons are paired by index, so their order must match the cases of
     * getImportanceCode.
     */
    private void buildCareItems(){
        String[] titles = new String[]{
                getString(R.string.careAll),
                getString(R.string.careNormal),
                getString(R.string.careHigh),
                getString(R.string.careLow)
        };

        int[] images = new int[]{
                R.drawable.ic_care_all,
                R.drawable.ic_care_normal,
                R.drawable.ic_care_high,
                R.drawable.ic_care_low
        };

        for(int i=0; i < titles.length; i++){
            BottomSheetItems bottomSheetItems = new BottomSheetItems();
            bottomSheetItems.setTextView(titles[i]);
            bottomSheetItems.setImage(images[i]);
            bottomSheetItems.setPriorityPosition(0);
            bottomSheetItems.setType("cares");
            careItems.add(bottomSheetItems);
        }
    }
    /**
     * Nine titles and icons are paired by index, and getStatusPosition relies on this order.
     */
    private void buildStatusItems(){
        String[] titles = new String[]{
                getString(R.string.statusAll),
                getString(R.string.statusActive),
                getString(R.string.statusNew),
                getString(R.string.statusCustomerResponse),
                getString(R.string.statusPending),
                getString(R.string.statusSupportResponse),
                getString(R.string.statusClosed),
                getString(R.string.statusClosingWarning),
                getString(R.string.statusLocked)
        };

        int[] images = new int[]{
                R.drawable.ic_status_all,
                R.drawable.ic_status_active,
                R.drawable.ic_status_new,
                R.drawable.ic_status_customer_response,
                R.drawable.ic_status_pending,
                R.drawable.ic_status_support_response,
                R.drawable.ic_status_closed,
                R.drawable.ic_status_closing_warning,
                R.drawable.ic_status_locked
        };

        for(int i=0; i < titles.length; i++){
            BottomSheetItems bottomSheetItems = new BottomSheetItems();
            bottomSheetItems.setTextView(titles[i]);
            bottomSheetItems.setImage(images[i]);
            bottomSheetItems.setStatusPosition(0);
            bottomSheetItems.setType("status");
            statusItems.add(bottomSheetItems);
        }
    }



    private void loadTickets(){

        WebApiClient api = new WebApiClient(getApplicationContext());
        api.getTicketInSearchResultFilter(prefs.getString("user_name", null),textSearch, page, statusCode, unitCode,importanceCode, new WebApiClient.ResultTicketSearchList() {
            @Override
            public void onStatusReceived_(List<TicketSearch> ticketList, List<Unit> filter, int count) {
                loadingView.dismiss();


                // An "all" entry is prepended only when the server returns more than one unit.
                // Each real entry carries its unit code, which the unit callback later sends.
                if(responseCount == 0){
                    if(filter.size() > 1){
                        BottomSheetItems bottomSheetItems = new BottomSheetItems();
                        bottomSheetItems.setTextView("همه موارد");
                        bottomSheetItems.setImage(R.drawable.ic_unit_all);
                        bottomSheetItems.setUnitPosition(0);
                        bottomSheetItems.setType("unit");
                        unitItems.add(bottomSheetItems);
                    }
                    for(int i=0; i < filter.size();i++){
                        BottomSheetItems unitItem = new BottomSheetItems();
                        unitItem.setTextView(filter.get(i).getTitle());
                        unitItem.setImage(filter.get(i).getImage());
                        unitItem.setUnitPosition(0);
                        unitItem.setType("unit");
                        unitItem.setUnitCode(filter.get(i).getCode());
                        unitItems.add(unitItem);

                    }

                }

                responseCount++;
                // The first page replaces the list reference with the server's list and rebuilds
                // the adapter around it.
                if(page == 0){
                    tickets = ticketList;
                    setupRecyclerView();
                }


                // A later page that comes back empty only removes the placeholder. Because remove
                // shrinks the list first, tickets.size() afterwards is the index the placeholder
                // had.
                if(ticketList.size() == 0 && page != 0){
                    // LAST PAGE THAT NO MORE ITEM SHOWN
                    tickets.remove(tickets.size() - 1);
                    ticketAdapter.notifyItemRemoved(tickets.size());
                }else{
                    // CREATE NEW PAGE WITH NEW TICKETS
                    if(page != 0){
                        // Example: 10 tickets plus the placeholder make 11 rows. Removing the
                        // placeholder leaves 10, adding a new page of 10 makes 20, and the
                        // inserted range starts at 20 - 10 = 10 with count 10.
                        tickets.remove(tickets.size() - 1);
                        ticketAdapter.notifyItemRemoved(tickets.size());
                        tickets.addAll(ticketList);
                        ticketAdapter.notifyItemRangeInserted(tickets.size() - ticketList.size(), ticketList.size());
                    }

                    // Exactly ten items is taken as a full page that may have more behind it, so a
                    // placeholder row is appended; a shorter page ends paging without one.
                    if(ticketList.size() == 10){
                        TicketSearch ticket = new TicketSearch();
                        ticket.setType_view(1);
                        tickets.add(ticket);
                        ticketAdapter.notifyItemInserted(tickets.size() - 1);
                    }

                    if(ticketList.size() == 0 && page == 0)
                        tickets.clear();
                }

                // Displays the count the server reported with this response.
                ticketCountText.setText("نتایج یافت شده: " + count);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_result);

        prefs = this.getSharedPreferences("user", MODE_PRIVATE);
        user = new User(this);
        context = getApplicationContext();
        backLayout = (FrameLayout) findViewById(R.id.fl_BackToolbarActivityFoundResult);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_foundResult);
        ticketCountText = (TextView) findViewById(R.id.textViewTicketCountActivityFoundResult);
        Intent intent = getIntent();

        // Loading starts only when an intent is present; the search text comes from the
        // "textsearch" extra.
        if(intent != null){
            textSearch = intent.getStringExtra("textsearch");
            loadingView = new CatLoadingView();
            loadingView.show(getSupportFragmentManager(), "");
            loadingView.setCanceledOnTouchOutside(false);

            // For supporters the unit filter starts from the unit saved under the "unit"
            // preference, which defaults to 0 (all).
            if(user.getRole().equals("supporter"))
                unitCode = getUnitCode(prefs.getInt("unit",0));
            loadTickets();


        }




        buildStatusItems();
        buildCareItems();

        statusFilterLayout = (LinearLayout) findViewById(R.id.ll_statusActivityFoundResult);
        statusFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first argument tells the sheets apart: 11 status, 12 care, 13 unit.
                ItemAllBottomSheet bottomSheetDialog = new ItemAllBottomSheet(11, statusItems, statusFilterLayout, context, new CallBackBottomSheet() {
                    @Override
                    public void positionCallBack(int position) {
                        loadingView = new CatLoadingView();
                        loadingView.show(getSupportFragmentManager(), "");
                        loadingView.setCanceledOnTouchOutside(false);

                        // For example, position 1 maps to "10", which becomes "1,4,3,2,9,6,5", and
                        // position 6 (closed) maps to "5".
                        statusCode = String.valueOf(getStatusPosition(position));
                        if(statusCode.equals("10")){
                            statusCode = "1,4,3,2,9,6,5";
                        }

                        // Each filter choice clears the rows and resets page before reloading. The
                        // null check covers a choice made before the first response created the
                        // adapter.
                        tickets.clear();
                        if(ticketAdapter != null)
                            ticketAdapter.notifyDataSetChanged();
                        page =0;
                        loadTickets();

                    }

                    @Override
                    public void textCallBack(String text) {

                    }
                });

                bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());
            }
        });
        careFilterLayout = (LinearLayout) findViewById(R.id.ll_careActivityFoundResult);
        careFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ItemAllBottomSheet bottomSheetDialog = new ItemAllBottomSheet(12, careItems, careFilterLayout, context, new CallBackBottomSheet() {
                    @Override
                    public void positionCallBack(int position) {
                        loadingView = new CatLoadingView();
                        loadingView.show(getSupportFragmentManager(), "");
                        loadingView.setCanceledOnTouchOutside(false);


                        // Example: picking the fourth care entry (low, position 3) sends
                        // importance code 4.
                        importanceCode = getImportanceCode(position);
                        tickets.clear();
                        if(ticketAdapter != null)
                            ticketAdapter.notifyDataSetChanged();
                        page =0;
                        loadTickets();



                    }

                    @Override
                    public void textCallBack(String text) {

                    }
                });

                bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());


            }
        });
        unitFilterLayout = (LinearLayout) findViewById(R.id.ll_unitActivityFoundResult);
        unitFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemAllBottomSheet bottomSheetDialog = new ItemAllBottomSheet(13, unitItems, unitFilterLayout, context, new CallBackBottomSheet() {
                    @Override
                    public void positionCallBack(int position) {
                        loadingView = new CatLoadingView();
                        loadingView.show(getSupportFragmentManager(), "");
                        loadingView.setCanceledOnTouchOutside(false);


                        // For supporters the chosen unit code is handed to User.saveUnitState. The
                        // same code becomes unitCode through getUnitCode, which leaves it
                        // unchanged.
                        if(user.getRole().equals("supporter"))
                            user.saveUnitState(unitItems.get(position).getUnitCode());
                        unitCode = getUnitCode(unitItems.get(position).getUnitCode());

                        tickets.clear();
                        if(ticketAdapter != null)
                            ticketAdapter.notifyDataSetChanged();
                        page =0;
                        loadTickets();

                    }

                    @Override
                    public void textCallBack(String text) {

                    }
                });

                bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());
            }
        });

    }
}
