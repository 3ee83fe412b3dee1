/*
 * Shows the signed-in user's tickets page by page, filtered by status, importance and unit through
 * bottom sheets, with pull-to-refresh and buttons that depend on the user's role. Every reload
 * goes through loadTickets. It sends the current pageNumber and the three filter fields to
 * WebApiClient. Its callback merges the new page into tickets, reorders it by status, rebuilds the
 * adapter and dismisses the loading dialog. A filter change, a refresh or a return to the screen
 * clears tickets and resets pageNumber to 0 before calling loadTickets, and a trailing placeholder
 * row asks for the next page.
 */
package ir.velbelix.ticketsupport.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.roger.catloadinglibrary.CatLoadingView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

import ir.velbelix.ticketsupport.BottomSheet.ItemAllBottomSheet;
import ir.velbelix.ticketsupport.Model.BottomSheetItems;
import ir.velbelix.ticketsupport.Model.CallBackBottomSheet;
import ir.velbelix.ticketsupport.Model.TicketMainMenu;
import ir.velbelix.ticketsupport.Model.Unit;
import ir.velbelix.ticketsupport.Model.User;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.RecyclerView.RecyclerViewAdapterMainMenu;

import java.util.ArrayList;
import java.util.List;

public class MainMenuActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerViewAdapterMainMenu adapter;
    private FrameLayout menuButton;
    private ImageView searchButton;
    FloatingActionButton addTicketButton;
    CatLoadingView loadingView;
    /**
     * Static handle to the live instance, set in onCreate, so that MenuActivity can finish this
     * screen when the user logs out.
     */
    public static Activity activity_m;
    String userName;
    SmartRefreshLayout refreshLayout;

    TextView emptyTicketText;

    /**
     * True for two seconds after the first back press; a second press inside that window leaves
     * the screen.
     */
    boolean backPressedOnce = false;

    /**
     * Zero-based page index sent to the server. Every full reload resets it to 0, and it rises by
     * one only when the placeholder row is clicked.
     */
    int pageNumber = 0;
    /**
     * Number of finished loads. While it is 0, the first response has not arrived yet: unitItems
     * is built only then, and onResume skips its reload.
     */
    int loadCount = 0;

    /**
     * List handed to the adapter: the sorted tickets so far, plus one placeholder row at the end
     * when the last page held 10 items.
     */
    List<TicketMainMenu> tickets = new ArrayList<>();
    /**
     * Scratch list for one callback: old tickets and the new page are copied here, then moved back
     * in status order, with each moved slot set to null.
     */
    ArrayList<TicketMainMenu> allTickets = new ArrayList<>();

    private SharedPreferences preferences;

    private User user;
    private TextView fullNameText;

    private LinearLayout unitFilterLayout;
    private LinearLayout careFilterLayout;
    private LinearLayout statusFilterLayout;

    /**
     * Options for the three filter bottom sheets; status and care are filled in onCreate, unit
     * from the first server response.
     */
    private List<BottomSheetItems> statusItems = new ArrayList<>();
    private List<BottomSheetItems> careItems = new ArrayList<>();
    private List<BottomSheetItems> unitItems = new ArrayList<>();

    private LinearLayoutManager layoutManager;
    private Context context;
    FloatingActionButton goUpButton;

    /**
     * Filter values sent with every request. 0, 0 and "0" are what the "all" rows of the three
     * sheets map to.
     */
    int unitCode = 0;
    int importanceCode = 0;
    String statusFilter = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        activity_m = this;
        context = getApplicationContext();
        user = new User(getApplicationContext());
        emptyTicketText = (TextView) findViewById(R.id.textViewEmptyTicketActivityMainMenu);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Only onRefresh does any work; every other callback of this multi-purpose listener is
        // empty.
        refreshLayout.setOnRefreshListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderPulling(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderReleasing(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {

            }

            @Override
            public void onFooterPulling(RefreshFooter footer, float percent, int offset, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterReleasing(RefreshFooter footer, float percent, int offset, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh restarts from the first page; finishRefresh at the end of the
                // load callback closes the refresh header.
                tickets.clear();
                pageNumber = 0;
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                loadTickets();
            }
        });
        fullNameText = (TextView) findViewById(R.id.textViewFullNameActivityMainMenu);
        if (user.getFullName() != null)
            fullNameText.setText(user.getFullName());
        addTicketButton = (FloatingActionButton) findViewById(R.id.fab);
        goUpButton = (FloatingActionButton) findViewById(R.id.fabForGoUp);
        // Supporters get no add-ticket button, but they get a go-up button that appears while
        // scrolling down. Other roles get the add button and never the go-up button.
        String role = user.getRole();
        if (role.equals("supporter")) {
            addTicketButton.setVisibility(View.GONE);
            goUpButton.hide();
        } else {
            goUpButton.setVisibility(View.GONE);
        }
        addTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainMenuActivity.this, AddTicketActivity.class));
            }
        });
        goUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first row with no offset, using the layout manager that
                // setupAdapter creates.
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rvTicketMain);
        menuButton = (FrameLayout) findViewById(R.id.fl_buttonMainMenu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Role "user" gets the customer menu and every other role gets MenuActivity; both
                // open with the same pair of slide animations.
                if (user.getRole().equals("user"))
                    MainMenuActivity.this.startActivity(new Intent(MainMenuActivity.this, MenuActivityCustomer.class));
                else
                    MainMenuActivity.this.startActivity(new Intent(MainMenuActivity.this, MenuActivity.class));
                MainMenuActivity.this.overridePendingTransition(R.anim.menu_in, R.anim.menu_out);
            }
        });
        searchButton = (ImageView) findViewById(R.id.fl_buttonSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainMenuActivity.this, SearchActivity.class));
            }
        });
        // The loading dialog is shown before the first request and dismissed in the load callback;
        // touches outside it do not close it.
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        loadingView = new CatLoadingView();
        loadingView.show(getSupportFragmentManager(), "");
        loadingView.setCanceledOnTouchOutside(false);
        // userName is null if the preference was never written, and it is passed as is to every
        // request.
        userName = preferences.getString("user_name", null);
        initStatusItems();
        initCareItems();
        // For supporters the unit filter starts from the unit stored in preferences, or 0 if none
        // is stored.
        if (user.getRole().equals("supporter"))
            unitCode = getUnitCode(preferences.getInt("unit", 0));
        // The first load runs here; onResume does not load again until loadCount is above 0.
        loadTickets();
        if(role.equals("supporter")){
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // A downward scroll (dy > 0) shows the go-up button, and any other scroll
                    // hides it.
                    if (dy > 0) {
                        goUpButton.show();
                    } else {
                        goUpButton.hide();
                    }
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
        statusFilterLayout = (LinearLayout) findViewById(R.id.ll_statusActivityFoundResult);
        statusFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each filter sheet gets its own items list, the layout that opened it and a
                // callback. Only positionCallBack is used, and it receives the index of the row
                // picked.
                ItemAllBottomSheet bottomSheetFragment = new ItemAllBottomSheet(11, statusItems, statusFilterLayout, context, new CallBackBottomSheet() {
                    @Override
                    public void textCallBack(String text) {

                    }

                    @Override
                    public void positionCallBack(int statusPosition) {
                        emptyTicketText.setVisibility(View.INVISIBLE);
                        loadingView = new CatLoadingView();
                        loadingView.show(getSupportFragmentManager(), "");
                        loadingView.setCanceledOnTouchOutside(false);
                        // Maps the row index to a server status code. The "active" row maps to 10,
                        // which is then replaced by the comma-separated list of the seven statuses
                        // used for sorting. Example: row 3 gives "4", and row 1 gives
                        // "1,4,3,2,9,6,5".
                        statusFilter = String.valueOf(getStatusPosition(statusPosition));
                        if (statusFilter.equals("10"))
                            statusFilter = "1,4,3,2,9,6,5";
                        // Any filter change starts a fresh list from page 0, so rows loaded under
                        // the old filter do not mix with the new one.
                        tickets.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        pageNumber = 0;
                        loadTickets();
                    }
                });
                bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
            }

        });
        careFilterLayout = (LinearLayout) findViewById(R.id.ll_careActivityFoundResult);
        careFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemAllBottomSheet bottomSheetFragment = new ItemAllBottomSheet(12, careItems, careFilterLayout, context, new CallBackBottomSheet() {
                    @Override
                    public void textCallBack(String text) {

                    }

                    @Override
                    public void positionCallBack(int importancePosition) {
                        emptyTicketText.setVisibility(View.INVISIBLE);
                        loadingView = new CatLoadingView();
                        loadingView.show(getSupportFragmentManager(), "");
                        loadingView.setCanceledOnTouchOutside(false);
                        // Row 3 maps to code 4, not 3; see getImportanceCode.
                        importanceCode = getImportanceCode(importancePosition);
                        tickets.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        pageNumber = 0;
                        loadTickets();
                    }
                });
                bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
            }
        });
        unitFilterLayout = (LinearLayout) findViewById(R.id.ll_unitActivityFoundResult);
        unitFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemAllBottomSheet bottomSheetFragment = new ItemAllBottomSheet(13, unitItems, unitFilterLayout, context, new CallBackBottomSheet() {
                    @Override
                    public void textCallBack(String text) {

                    }

                    @Override
                    public void positionCallBack(int unitPosition) {
                        emptyTicketText.setVisibility(View.INVISIBLE);
                        loadingView = new CatLoadingView();
                        loadingView.show(getSupportFragmentManager(), "");
                        loadingView.setCanceledOnTouchOutside(false);
                        // Only for supporters is the chosen unit code passed to saveUnitState;
                        // onCreate and onResume read the stored "unit" preference for supporters.
                        if (user.getRole().equals("supporter"))
                            user.saveUnitState(unitItems.get(unitPosition).getUnitCode());
                        // Row 0 is the extra "all" entry when the server listed more than one
                        // unit, so indices line up with unitItems and not with the server's unit
                        // list.
                        unitCode = getUnitCode(unitItems.get(unitPosition).getUnitCode());
                        tickets.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        pageNumber = 0;
                        loadTickets();
                    }
                });
                bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
            }
        });
    }

    /**
     * Sends one page request with the current filters. The callback updates the list, the
     * empty-list text, the adapter and the refresh header, so callers only reset state before
     * calling.
     */
    private void loadTickets() {
        new WebApiClient(getApplicationContext()).getTicketList(this, userName, pageNumber, loadingView, statusFilter, unitCode, importanceCode, new WebApiClient.ResultCallBackTicketListMainMenu() {
            @Override
            public void onStatusReceived_(List<TicketMainMenu> tickets_list, List<Unit> units_list) {
                loadingView.dismiss();
                // Unit options are built from the first response only, and later unit lists are
                // ignored, so unitItems is never filled twice.
                if (loadCount == 0) {
                    // With more than one unit, an extra entry with the all-units icon goes first;
                    // with a single unit, the sheet lists just that unit.
                    if (units_list.size() > 1) {
                        BottomSheetItems item = new BottomSheetItems();
                        item.setTextView("همه موارد");
                        item.setImage(R.drawable.ic_unit_all);
                        item.setUnitPosition(0);
                        item.setType("unit");
                        unitItems.add(item);
                    }
                    for (int i = 0; i < units_list.size(); i++) {
                        BottomSheetItems item = new BottomSheetItems();
                        item.setTextView(units_list.get(i).getTitle());
                        item.setImage(units_list.get(i).getImage());
                        item.setUnitPosition(0);
                        item.setType("unit");
                        item.setUnitCode(units_list.get(i).getCode());
                        unitItems.add(item);
                    }
                }
                loadCount++;
                // When loading a later page, tickets still holds the earlier rows, and OnMoreClick
                // has already removed the placeholder row.
                allTickets.clear();
                if (!tickets_list.isEmpty()) {
                    emptyTicketText.setVisibility(View.INVISIBLE);
                    for (int i = 0; i < tickets.size(); i++) {
                        TicketMainMenu ticket = tickets.get(i);
                        allTickets.add(ticket);
                    }
                    if (tickets_list.size() != 0) {
                        for (int i = 0; i < tickets_list.size(); i++) {
                            TicketMainMenu ticket = tickets_list.get(i);
                            allTickets.add(ticket);
                        }
                    }
                    tickets.clear();
                    // order tickets by status: 1, 4, 3, 2, 9, 6, 5
                    for(int j = 0; j <7; j++) {
                        for (int i = 0; i < allTickets.size(); i++) {
                            TicketMainMenu ticket = allTickets.get(i);
                            if (ticket != null) {
                                switch (j) {
                                    case 0:
                                        if (ticket.getStatusTicketNumber() == 1) {
                                            tickets.add(ticket);
                                            allTickets.set(i, null);
                                        }
                                        break;
                                    case 1:
                                        if (ticket.getStatusTicketNumber() == 4) {
                                            tickets.add(ticket);
                                            allTickets.set(i, null);
                                        }
                                        break;
                                    case 2:
                                        if (ticket.getStatusTicketNumber() == 3) {
                                            tickets.add(ticket);
                                            allTickets.set(i, null);
                                        }
                                        break;
                                    case 3:
                                        if (ticket.getStatusTicketNumber() == 2) {
                                            tickets.add(ticket);
                                            allTickets.set(i, null);
                                        }
                                        break;
                                    case 4:
                                        if (ticket.getStatusTicketNumber() == 9) {
                                            tickets.add(ticket);
                                            allTickets.set(i, null);
                                        }
                                        break;
                                    case 5:
                                        if (ticket.getStatusTicketNumber() == 6) {
                                            tickets.add(ticket);
                                            allTickets.set(i, null);
                                        }
                                        break;
                                    case 6:
                                        if (ticket.getStatusTicketNumber() == 5) {
                                            tickets.add(ticket);
                                            allTickets.set(i, null);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    loadingView.dismiss();
                    // The adapter is rebuilt on every non-empty page: here for page 0, and in the
                    // else branch for later pages, each time with a new layout manager.
                    if(pageNumber == 0)
                        setupAdapter();
                    if (tickets_list.size() == 0 && pageNumber != 0) {
                        tickets.remove(tickets.size() - 1);
                        adapter.notifyItemRemoved(tickets.size());
                    } else {
                        if (pageNumber != 0) {
                            setupAdapter();
                        }
                        // A full page of 10 means more rows may follow, so a placeholder row of
                        // view type 1 is appended, and clicking it loads the next page. A shorter
                        // page ends the list with no placeholder.
                        if(tickets_list.size() == 10) {
                            // this add section added for save loading item in recyclerview
                            TicketMainMenu ticketLoadingObject = new TicketMainMenu(getApplicationContext());
                            ticketLoadingObject.setType_view(1);
                            tickets.add(ticketLoadingObject);
                        }
                        if(tickets_list.size() == 0 && pageNumber == 0){
                            tickets.clear();
                        }
                    }
                } else {
                    // An empty first page empties the list and shows the empty-list text; an empty
                    // later page leaves the rows already shown in place.
                    if (pageNumber == 0)
                        tickets.clear();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                    if (pageNumber == 0) {
                        emptyTicketText.setVisibility(View.VISIBLE);
                        loadingView.dismiss();
                    }
                }
                // Closes the refresh header on both branches, whether or not a pull started this
                // load.
                refreshLayout.finishRefresh(true);
            }
        });
    }

    /**
     * Each call creates a new layout manager and a new adapter over tickets, then dismisses the
     * loading dialog. The role string comes from the "role" preference.
     */
    private void setupAdapter() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new RecyclerViewAdapterMainMenu(context, tickets, preferences.getString("role", null), new RecyclerViewAdapterMainMenu.RecyclerViewHolder.OnTicketItemClick() {
            @Override
            public void OnTicketClick(int position) {
                Intent intent = new Intent(MainMenuActivity.this, TicketActivity.class);
                // Opens the ticket at the clicked position, passing its number as "ticket_code".
                intent.putExtra("ticket_code", tickets.get(position).getNumberTicket());
                startActivity(intent);
            }
        }, new RecyclerViewAdapterMainMenu.RecyclerViewHolder.onMoreItemClick() {
            @Override
            public void OnMoreClick() {
                loadingView = new CatLoadingView();
                loadingView.show(getSupportFragmentManager(), "");
                loadingView.setCanceledOnTouchOutside(false);
                // The placeholder is always the last row, so it is removed before asking for the
                // next page; loadTickets then merges the new page with the remaining rows.
                tickets.remove(tickets.size() - 1);
                adapter.notifyItemRemoved(tickets.size());
                pageNumber = pageNumber + 1;
                loadTickets();
            }
        });
        recyclerView.setAdapter(adapter);
        loadingView.dismiss();
    }

    /**
     * Builds the nine status rows in the index order that getStatusPosition expects. Names and
     * icons are paired by index, so both arrays must keep the same length and order.
     */
    private void initStatusItems() {
        String[] names = {getString(R.string.statusAll), getString(R.string.statusActive), getString(R.string.statusNew), getString(R.string.statusCustomerResponse), getString(R.string.statusPending), getString(R.string.statusSupportResponse), getString(R.string.statusClosed), getString(R.string.statusClosingWarning), getString(R.string.statusLocked)};
        int[] idImages = new int[]{R.drawable.ic_status_all, R.drawable.ic_status_active, R.drawable.ic_status_new, R.drawable.ic_status_customer_response, R.drawable.ic_status_pending, R.drawable.ic_status_support_response, R.drawable.ic_status_closed, R.drawable.ic_status_closing_warning, R.drawable.ic_status_locked};
        for (int i = 0; i < names.length; i++) {
            BottomSheetItems item = new BottomSheetItems();
            item.setTextView(names[i]);
            item.setImage(idImages[i]);
            item.setStatusPosition(0);
            item.setType("status");
            statusItems.add(item);
        }
    }

    /**
     * Builds the four importance rows, whose order matches the positions handled in
     * getImportanceCode.
     */
    private void initCareItems() {
        String[] names = {getString(R.string.careAll), getString(R.string.careNormal), getString(R.string.careHigh), getString(R.string.careLow)};
        int[] idImages = new int[]{R.drawable.ic_care_all, R.drawable.ic_care_normal, R.drawable.ic_care_high, R.drawable.ic_care_low};
        for (int i = 0; i < names.length; i++) {
            BottomSheetItems item = new BottomSheetItems();
            item.setTextView(names[i]);
            item.setImage(idImages[i]);
            item.setPriorityPosition(0);
            item.setType("cares");
            careItems.add(item);
        }
    }

    /**
     * Maps a care row index to the server importance code: 0 gives 0 (all), 1 gives 1, 2 gives 2
     * and 3 gives 4. Any other index gives 0.
     */
    public int getImportanceCode(int impPosition) {
        int importanceCode = 0;
        switch (impPosition) {
            case 0: //all
                break;
            case 1: // normal
                importanceCode = 1;
                break;
            case 2: // higher
                importanceCode = 2;
                break;
            case 3: // lower
                importanceCode = 4;
                break;
        }
        return importanceCode;
    }

    /**
     * Maps a status row index to a server status code. An index outside 0–8 falls back to 0, the
     * same as "all".
     */
    public int getStatusPosition(int statusPosition) {
        int statusPositionReturn = 0;
        switch (statusPosition) {
            case 0: //all
                statusPositionReturn = 0;
                break;
            case 1: //active
                statusPositionReturn = 10;
                break;
            case 2: //new
                statusPositionReturn = 1;
                break;
            case 3: //customerResponse
                statusPositionReturn = 4;
                break;
            case 4: //pending
                statusPositionReturn = 3;
                break;
            case 5: //supportResponse
                statusPositionReturn = 2;
                break;
            case 6: //closed
                statusPositionReturn = 5;
                break;
            case 7: //closingWarning
                statusPositionReturn = 6;
                break;
            case 8: //locked
                statusPositionReturn = 9;
                break;
        }
        return statusPositionReturn;
    }

    /**
     * Returns the argument unchanged, since both branches yield its value, 0 included.
     */
    public int getUnitCode(int unitCode) {
        if (unitCode != 0) {
            return unitCode;
        } else return 0;
    }

    /**
     * The first press only shows a toast and sets backPressedOnce. A second press within 2000 ms
     * runs the default back action; otherwise the posted Runnable clears the flag.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }
        backPressedOnce = true;
        Toast.makeText(MainMenuActivity.this, "برای خروج دوباره دکمه بازگشت را بزنید", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Reloads from page 0 each time the screen comes back after the first load has finished.
     * onResume also runs right after onCreate, and the loadCount check stops a second request
     * then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (loadCount != 0) {
            tickets.clear();
            pageNumber = 0;
            if (adapter != null)
                adapter.notifyDataSetChanged();
            loadingView = new CatLoadingView();
            loadingView.show(getSupportFragmentManager(), "");
            loadingView.setCanceledOnTouchOutside(false);
            // For supporters, the unit filter is re-read from the stored "unit" preference on each
            // reload.
            if (user.getRole().equals("supporter"))
                unitCode = getUnitCode(preferences.getInt("unit", 0));
            loadTickets();
        }
    }
}
