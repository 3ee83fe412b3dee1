/*
 * Shows one ticket, identified by the ticket_code extra, and lets the user reply to it. Every
 * onResume shows a loading view and calls loadTicket, whose callback fills the title, HTML
 * question text, message list, module icon and attachment button, stores the status, unit and
 * ticket lists for later clicks, and dismisses the loading view. The status from the last load
 * gates replying: 5 blocks sending and hides the input row, and 9 lets only supporters send. A
 * sent reply opens AttachFileActivity; coming back resumes this screen and reloads the ticket.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.roger.catloadinglibrary.CatLoadingView;

import ir.velbelix.ticketsupport.BottomSheet.ManagementBottomSheet;
import ir.velbelix.ticketsupport.Model.Command;
import ir.velbelix.ticketsupport.Model.Ticket;
import ir.velbelix.ticketsupport.Model.TicketInfo;
import ir.velbelix.ticketsupport.Model.Unit;
import ir.velbelix.ticketsupport.Model.UnitPriceList;
import ir.velbelix.ticketsupport.Model.User;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.RecyclerView.RecyclerViewAdapterTicket;

import java.util.ArrayList;
import java.util.List;

public class TicketActivity extends AppCompatActivity {

    private TextView ticketNumberView, titleView, qaView, moduleTitleView;
    private RecyclerView ticketsRecycler;
    private LinearLayoutManager layoutManager;
    private RelativeLayout managementLayout, sendLayout;
    private FrameLayout deleteLayout;
    private Button attachButton;
    /**
     * Empty until onCreate reads the extra; used by every load, reply and the management sheet.
     */
    private String ticketCode = "";
    private EditText replyEditText;
    /**
     * Empty lists until the first load replaces them; the management sheet gets whichever lists
     * are current when it opens.
     */
    private List<UnitPriceList> unitPriceList = new ArrayList<>();
    private List<Unit> units = new ArrayList<>();
    private ImageView moduleImage;
    private User user;
    NestedScrollView scrollView;
    /**
     * File name of the ticket's attachment, appended to the site URL when the attach button is
     * clicked.
     */
    String attachmentName = null;
    List<TicketInfo> ticketInfos = new ArrayList<>();
    /**
     * Ticket status from the last load; 0 before any load, so neither the closed nor the locked
     * rule applies yet.
     */
    int status = 0;
    private SharedPreferences prefs;
    CatLoadingView loadingView;
    private LinearLayout editLayout;

    /**
     * Fetches the ticket through WebApiClient and rebuilds the screen in the callback. Callers
     * must show loadingView first, because the callback ends by dismissing it.
     */
    private void loadTicket(final String ticketCode, String userName) {
        new WebApiClient(getApplicationContext()).getDataTicketActivity(ticketCode,
                userName, new WebApiClient.ResultCallTicketInfo() {
            @Override
            public void onStatusReceived_(final String title, String text,
                                          List<Ticket> tickets,
                                          List<UnitPriceList> unitPrices,
                                          List<Unit> unitList,
                                          String maduleTitle,
                                          String attachmentName,
                                          int maduleId, String domainName,
                                          String userName,
                                          boolean isSupporter,
                                          List<TicketInfo> ticketInfos,
                                          int statusCode, List<Command> commands) {

                status = statusCode;
                // Status 5 hides the reply row; INVISIBLE keeps its space in the layout, and
                // nothing here makes it visible again on a later load.
                if(status == 5){
                    editLayout.setVisibility(View.INVISIBLE);
                }

                // Kept for the attach button's click handler.
                TicketActivity.this.attachmentName = attachmentName;
                TicketActivity.this.ticketInfos = ticketInfos;

                titleView.setText(title);

                // From API 24 fromHtml takes a mode flag; legacy mode matches the one-argument
                // form used below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    qaView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    qaView.setText(Html.fromHtml(text));
                }

                // A new adapter is built on every load; its pay callback reloads the ticket behind
                // a fresh loading view, so a completed payment refreshes the list.
                RecyclerViewAdapterTicket adapterTicket = new RecyclerViewAdapterTicket(tickets,
                        TicketActivity.this,
                        domainName, userName, ticketCode,
                        isSupporter, prefs.getString("role", null),
                        commands, new RecyclerViewAdapterTicket.OnGetPayResult() {
                    @Override
                    public void OnResponse() {
                        loadingView = new CatLoadingView();
                        loadingView.show(getSupportFragmentManager(),"");
                        // Uses the field rather than loadTicket's parameter; both hold the same
                        // code.
                        loadTicket(TicketActivity.this.ticketCode,prefs.getString("user_name",null));
                    }
                });
                ticketsRecycler.setAdapter(adapterTicket);
                TicketActivity.this.unitPriceList = unitPrices;
                TicketActivity.this.units = unitList;

                moduleTitleView.setText(maduleTitle);

                // The module id picks a bundled drawable; unknown ids fall back to the default
                // icon.
                Glide.with(getApplicationContext()).load(getMaduleDrawable(maduleId)).into(moduleImage);

                // The button is only ever made visible here, so once shown it stays visible across
                // reloads.
                if (!attachmentName.equals("")) {
                    attachButton.setVisibility(View.VISIBLE);
                }

                if (tickets.size() != 0) {
                    // Posted so the scroll runs after the new rows are laid out; scrolling at once
                    // could stop short of the last message.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
                loadingView.dismiss();

            }
        });
    }

    /**
     * Sends the reply text and, when the server answers with a reply code, opens
     * AttachFileActivity for that reply. Under status 9 any role other than supporter gets a
     * locked toast and nothing is sent.
     */
    private void sendReply() {
        user = new User(getApplicationContext());
        if (status == 9) {
            if(!user.getRole().equals("supporter")){
                Toast.makeText(this, "تیکت شما قفل شده است", Toast.LENGTH_SHORT).show();
            }else {
                // Each run of whitespace, line breaks included, becomes one dash: 'need
                // help\nnow' is sent as 'need-help-now'.
                String text = replyEditText.getText().toString().replaceAll("\\s+", "-");
                // Cleared before the request, so the typed text is gone whatever the request's
                // outcome.
                replyEditText.setText(null);
                new WebApiClient(getApplicationContext()).sendReplayTicket(ticketCode,text,user.getUserName(),user.getRole(),new WebApiClient.ResultCallReplayTicket() {
                    @Override
                    public void onStatusReceived_(int replyCode) {
                        Intent attachFileActivityIntent = new Intent(TicketActivity.this,AttachFileActivity.class);
                        attachFileActivityIntent.putExtra("replay","1");
                        attachFileActivityIntent.putExtra("ticket_code",ticketCode);
                        // replyCode goes in as an int extra, unlike the string extras beside it.
                        attachFileActivityIntent.putExtra("replay_code",replyCode);
                        startActivity(attachFileActivityIntent);
                    }
                });
            }
        }else {
            // Same whitespace-to-dash conversion as the supporter branch.
            String text = replyEditText.getText().toString().replaceAll("\\s+", "-");
            replyEditText.setText(null);
            user = new User(getApplicationContext());
            new WebApiClient(getApplicationContext()).sendReplayTicket(ticketCode, text,
                    user.getUserName(), user.getRole(),
                    new WebApiClient.ResultCallReplayTicket() {
                        @Override
                        public void onStatusReceived_(int replyCode) {
                            Intent attachFileActivityIntent = new Intent(TicketActivity.this,
                                    AttachFileActivity.class);
                            attachFileActivityIntent.putExtra("replay", "1");
                            attachFileActivityIntent.putExtra("ticket_code", ticketCode);
                            attachFileActivityIntent.putExtra("replay_code", replyCode);
                            startActivity(attachFileActivityIntent);
                        }
                    });
        }
    }

    /**
     * Maps a module id to its icon: 3, 4, 5 and 8 get their own drawable, while 2 and any unlisted
     * id such as 6 get the default one.
     */
    public int getMaduleDrawable(int maduleNumber) {
        switch (maduleNumber) {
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
            default:
                return R.drawable.velbelix;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);

        // Private file named user; its role and user_name values feed the adapter and every load.
        prefs = this.getSharedPreferences("user",MODE_PRIVATE);
        ticketNumberView = (TextView) findViewById(R.id.textViewTicketNumberActivityTicket);
        moduleTitleView = (TextView) findViewById(R.id.textViewMaduleTitleTicketActivity);
        attachButton = (Button) findViewById(R.id.btnFilePathTicketInfoTicketActivity);
        moduleImage = (ImageView) findViewById(R.id.imageViewMaduleTicketActivity);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollViewActivityTicket);
        editLayout = (LinearLayout) findViewById(R.id.ll_editTextActivityTicket);


        Intent ticketIntent = getIntent();
        if (ticketIntent != null) {
            // getStringExtra returns null when the extra is missing, which replaces the empty
            // default.
            ticketCode = ticketIntent.getStringExtra("ticket_code");
            ticketNumberView.setText("شماره تیکت: " + ticketCode);
        }
        deleteLayout = (FrameLayout) findViewById(R.id.fl_DeleteToolbarActivityTicket);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.textViewTitleTicket);
        qaView = (TextView) findViewById(R.id.textViewQandA);
        ticketsRecycler = (RecyclerView) findViewById(R.id.rvTicketsActivityTicket);
        layoutManager = new LinearLayoutManager(this);
        ticketsRecycler.setLayoutManager(layoutManager);
        // With fixed size and nested scrolling off, the list scrolls as part of the
        // NestedScrollView rather than on its own.
        ticketsRecycler.setHasFixedSize(true);
        ticketsRecycler.setNestedScrollingEnabled(false);

        replyEditText = (EditText) findViewById(R.id.editTextActivityTicket);

        managementLayout = (RelativeLayout) findViewById(R.id.rl_managementActivityTicket);
        managementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the lists of the last load; before the first load it gets the empty
                // initial lists.
                ManagementBottomSheet managementBottomSheet = new ManagementBottomSheet(ticketCode,
                        unitPriceList,units, ticketInfos);
                managementBottomSheet.show(getSupportFragmentManager(), managementBottomSheet.getTag());
            }
        });

        sendLayout = (RelativeLayout) findViewById(R.id.rl_sendActivityTicket);
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed tickets (status 5) are refused before the empty check; status 9 is
                // handled inside sendReply.
                if (status == 5) {
                    Toast.makeText(TicketActivity.this, "تیکت بسته شده است", Toast.LENGTH_SHORT).show();
                }else if (!replyEditText.getText().toString().equals("")) {
                    sendReply();
                } else {
                    Toast.makeText(TicketActivity.this, "لطفا پاسخ خود را درج فرمایید", Toast.LENGTH_SHORT).show();
                }
            }
        });

        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is the siteUrl string resource, then the attachment folder, then the
                // stored file name; ACTION_VIEW hands it to another app to open.
                String url = TicketActivity.this.getApplicationContext().getString(R.string.siteUrl)
                        + "/userfiles/ticketAttach/" +
                        attachmentName;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * Loading here rather than in onCreate refreshes the ticket each time the screen comes back,
     * such as after attaching a file.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadingView = new CatLoadingView();
        loadingView.show(getSupportFragmentManager(),"");
        loadTicket(ticketCode,prefs.getString("user_name",null));
    }
}
