/*
 * Shows a searchable, paged list of user tickets. loadUserTickets fetches page pageIndex for
 * searchQuery: the reply to page 0 replaces the list and builds a new adapter, and later replies
 * drop the trailing load-more row and append. A page of exactly 10 items adds a load-more row
 * (type_view 1), and tapping that row advances pageIndex and loads again. A search resets
 * pageIndex to 0 and bumps searchCount, so replies to older requests are ignored. Tapping a user
 * opens RegisterSupportAuthoritySecondActivity with the user's full name and user name.
 */
package ir.velbelix.ticketsupport.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.roger.catloadinglibrary.CatLoadingView;

import ir.velbelix.ticketsupport.Model.UserTicket;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.RecyclerView.RecyclerViewAdapterRegisterSupportAuthority;

import java.util.ArrayList;
import java.util.List;

public class RegisterSupportAuthorityActivity extends AppCompatActivity {

    RecyclerViewAdapterRegisterSupportAuthority adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FrameLayout backLayout;
    private EditText searchInput;
    Button searchButton;

    CatLoadingView loadingView;

    /**
     * Zero-based page number, reset to 0 by each search and raised by the load-more row.
     */
    int pageIndex = 0;
    // Counts the searches; a reply to a request made before the latest search is dropped.
    int searchCount = 0;

    /**
     * Toggles the soft keyboard's visibility when the input method manager is active; the search
     * button uses it to hide the keyboard.
     */
    public static void toggle(final Activity context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    List<UserTicket> userTickets = new ArrayList<>();

    /**
     * Trace: page 0 returns 10 items, giving 10 rows plus a loader, 11 in all. Tapping the loader
     * sets pageIndex to 1; if that reply has 4 items, the loader is removed (10 left), 4 are
     * appended at range start 10, and no loader is added since 4 is less than 10. If it had 0
     * items, only the loader would be removed.
     */
    public void loadUserTickets() {
        final int search = searchCount;
        new WebApiClient(getApplicationContext()).getTicketUserList(pageIndex, searchQuery, new WebApiClient.ResultGetTicketUserList() {
            @Override
            public void onStatusReceived_(List<UserTicket> pageTickets) {
                // The spinner is dismissed before the staleness check, so it closes even when the
                // reply is dropped.
                loadingView.dismiss();
                if (search != searchCount) {
                    return;
                }
                // The list object from the reply becomes the adapter's data, so the later add and
                // remove calls change what the adapter shows.
                if (pageIndex == 0) {
                    userTickets = pageTickets;
                    setupRecyclerView();
                }
                if (pageTickets.size() == 0 && pageIndex != 0) {
                    userTickets.remove(userTickets.size() - 1);
                    adapter.notifyItemRemoved(userTickets.size());
                } else {
                    if (pageIndex != 0) {
                        userTickets.remove(userTickets.size() - 1);
                        adapter.notifyItemRemoved(userTickets.size());
                        userTickets.addAll(pageTickets);
                        adapter.notifyItemRangeInserted(userTickets.size() - pageTickets.size(), pageTickets.size());
                    }

                    if (pageTickets.size() == 10) {
                        UserTicket userTicketLoadView = new UserTicket();
                        userTicketLoadView.setType_view(1);
                        userTickets.add(userTicketLoadView);
                        adapter.notifyItemInserted(userTickets.size() - 1);
                    }
                }

                // An empty first page clears the list the new adapter holds.
                if (pageTickets.size() == 0 && pageIndex == 0) {
                    userTickets.clear();
                }
            }
        });
    }

    /**
     * Empty at start, which the first load sends as the query; it is replaced from the input on
     * each search tap.
     */
    String searchQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_support_authotiry_first);

        backLayout = (FrameLayout) findViewById(R.id.fl_BackToolbarActivityRegisterSupportAuthority);
        searchButton = (Button) findViewById(R.id.buttonSearchUserTicketRegisterSupportActivity);
        searchInput = (EditText) findViewById(R.id.editeTextUserNameRegisterSupportActivity);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The spinner is shown once, before the first load; later searches and pages show none.
        loadingView = new CatLoadingView();
        loadingView.show(getSupportFragmentManager(), "");

        loadUserTickets();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggle(RegisterSupportAuthorityActivity.this);
                searchQuery = searchInput.getText().toString();
                // Incrementing before the load makes any reply still in flight from an earlier
                // request fail the comparison in loadUserTickets.
                searchCount++;

                pageIndex = 0;
                loadUserTickets();
            }
        });
    }

    /**
     * Called for each page-0 reply, so each search builds a fresh adapter over the current
     * userTickets. The click handlers read userTickets and pageIndex at tap time.
     */
    public void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_registerSupportAuthority);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new RecyclerViewAdapterRegisterSupportAuthority(getApplicationContext(), userTickets, new RecyclerViewAdapterRegisterSupportAuthority.RecyclerViewHolder.OnUserTicketItemClick() {
            @Override
            public void OnUserClick(int position) {
                Intent registerSupportValue = new Intent(RegisterSupportAuthorityActivity.this, RegisterSupportAuthoritySecondActivity.class);
                // The name extra joins first name and family name with a single space.
                registerSupportValue.putExtra("name", userTickets.get(position).getName() + " " + userTickets.get(position).getFamily());
                registerSupportValue.putExtra("userName", userTickets.get(position).getUserName());
                startActivity(registerSupportValue);
            }
        }, new RecyclerViewAdapterRegisterSupportAuthority.RecyclerViewHolder.OnMoreItemClick() {
            @Override
            public void OnItemClick() {
                pageIndex++;
                loadUserTickets();
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
