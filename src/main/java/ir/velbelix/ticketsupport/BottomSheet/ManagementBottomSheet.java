/*
 * Offers ticket actions in a bottom sheet. Each row either opens another activity or asks the
 * server to lock the ticket. The ticket code and three lists come in through the constructor and
 * are forwarded as intent extras. The User read in onCreateView decides whether the staff-only
 * rows are shown.
 */
package ir.velbelix.ticketsupport.BottomSheet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ir.velbelix.ticketsupport.Activity.ClosingWarningActivity;
import ir.velbelix.ticketsupport.Activity.TicketActivity;
import ir.velbelix.ticketsupport.Activity.TicketClosingActivity;
import ir.velbelix.ticketsupport.Activity.TicketInfoActivity;
import ir.velbelix.ticketsupport.Activity.TicketPriceDeterminationActivity;
import ir.velbelix.ticketsupport.Activity.UnitChangeActivity;
import ir.velbelix.ticketsupport.Model.TicketInfo;
import ir.velbelix.ticketsupport.Model.Unit;
import ir.velbelix.ticketsupport.Model.UnitPriceList;
import ir.velbelix.ticketsupport.Model.User;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ManagementBottomSheet extends BottomSheetDialogFragment {

    private RelativeLayout closingItem;
    private RelativeLayout infoItem;
    private RelativeLayout closingWarningItem;
    private RelativeLayout unitChangeItem;
    private RelativeLayout priceDeterminationItem;
    private RelativeLayout supporterLockItem;

    private User user;

    /**
     * These three lists are set only by the constructor. The click handlers cast them to
     * ArrayList, so callers must pass ArrayList instances whose elements can travel as intent
     * extras.
     */
    private List<UnitPriceList> unitPriceList = new ArrayList<>();
    private List<Unit> units = new ArrayList<>();
    private List<TicketInfo> ticketInfos = new ArrayList<>();
    private String ticketCode;

    public ManagementBottomSheet(String ticketCode, List<UnitPriceList> unitPriceList, List<Unit> units, List<TicketInfo> ticketInfos) {
        this.ticketCode = ticketCode;
        this.unitPriceList = unitPriceList;
        this.units = units;
        this.ticketInfos = ticketInfos;
    }

    /**
     * Sends the lock request for this user and ticket. Only a status of "0" leads on: it opens
     * TicketActivity for the ticket code returned in the callback. Any other status does nothing
     * visible.
     */
    private void lockTicketForSupporter(String userName, String ticketCode){
        WebApiClient webApiClient = new WebApiClient(getContext());
        webApiClient.supportLockTicket(userName, ticketCode, new WebApiClient.ResultCallSupportLock() {
            @Override
            public void onStatusReceived_(String status, String ticketCode) {
                if (status.equals("0")){
                    // getContext() is read when the response arrives, so it depends on the
                    // fragment still being attached at that point.
                    Intent intent = new Intent(getContext(), TicketActivity.class);
                    intent.putExtra("ticket_code", ticketCode);
                    startActivity(intent);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_management, container, false);

        // Built from the view's context and used below for the role check and for the user name
        // sent with a lock request.
        user = new User(view.getContext());

        closingItem = view.findViewById(R.id.rl_ticketClosingItemBottomSheetManagement);
        closingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is the only action that also finishes the host activity, so the screen
                // behind the sheet is left as well as the sheet.
                Intent intent = new Intent(view.getContext(), TicketClosingActivity.class);
                intent.putExtra("ticket_code", ticketCode);
                startActivity(intent);
                getActivity().finish();
                dismiss();
            }
        });

        infoItem = view.findViewById(R.id.rl_infoItemBottomSheetManagement);
        infoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), TicketInfoActivity.class);
                // The raw cast needs ticketInfos to be an ArrayList of Parcelable items, or it
                // throws ClassCastException when tapped.
                intent.putParcelableArrayListExtra("ticketinfo", (ArrayList<? extends Parcelable>) ticketInfos);
                startActivity(intent);
                dismiss();
            }
        });

        closingWarningItem = view.findViewById(R.id.rl_closingWarningBottomSheetActivityTicket);
        closingWarningItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ClosingWarningActivity.class);
                // This row passes the code under the key "ticketCode", while the other rows use
                // "ticket_code".
                intent.putExtra("ticketCode", ticketCode);
                startActivity(intent);
                dismiss();
            }
        });

        unitChangeItem = view.findViewById(R.id.rl_unitChangeItemBottomSheetManagement);
        unitChangeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), UnitChangeActivity.class);
                intent.putExtra("ticket_code", ticketCode);
                intent.putParcelableArrayListExtra("serialize_unit_list", (ArrayList<? extends Parcelable>) units);
                startActivity(intent);
                dismiss();
            }
        });

        priceDeterminationItem = view.findViewById(R.id.rl_priceDeterminationItemBottomSheetManagement);
        priceDeterminationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), TicketPriceDeterminationActivity.class);
                intent.putExtra("ticket_code", ticketCode);
                // Unlike the unit list, the price list is sent as a Serializable extra, so the
                // list object itself must be Serializable.
                intent.putExtra("serialize_unit_price_list", (Serializable) unitPriceList);

                startActivity(intent);
                dismiss();
            }
        });

        supporterLockItem = view.findViewById(R.id.rl_supporterLockItemBottomSheetManagement);
        supporterLockItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This row does not dismiss the sheet; navigation happens only if the lock request
                // comes back with status "0".
                lockTicketForSupporter(user.getUserName(), ticketCode);
            }
        });

        // With role "user", only the closing and info rows stay visible; the four staff actions
        // are hidden. Any other role sees all six.
        if (user.getRole().equals("user")) {
            closingWarningItem.setVisibility(View.GONE);
            unitChangeItem.setVisibility(View.GONE);
            priceDeterminationItem.setVisibility(View.GONE);
            supporterLockItem.setVisibility(View.GONE);
        }

        return view;
    }
}
