/*
 * Shows actions for one site in a bottom sheet. Which actions appear depends on whether the site
 * is verified. The constructor puts the site data into the fragment arguments, and onCreate reads
 * them back into fields before onCreateView builds the rows. Each row either opens a follow-up
 * activity with that data or just closes the sheet.
 */
package ir.velbelix.ticketsupport.BottomSheet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ir.velbelix.ticketsupport.Activity.AccountChargeActivity;
import ir.velbelix.ticketsupport.Activity.EmailVerifyActivity;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;

@SuppressLint("ValidFragment")
public class MySitesBottomSheet extends BottomSheetDialogFragment {

    private RelativeLayout verifyEmailItem;
    private RelativeLayout increaseChargeItem;
    private RelativeLayout deleteItem;

    Boolean isVerified;
    private int siteStatus;


    int profileId, verifyCode;
    String domainName, userEmail;

    /**
     * The no-argument form lets the system rebuild the fragment; the values then come only from
     * the saved arguments.
     */
    public MySitesBottomSheet() {
    }

    public MySitesBottomSheet(int siteStatus, Boolean isVerified, int profileId, int verifyCode, String domainName, String userEmail) {
        // Kept in the arguments, so a sheet the system recreates gets them back.
        Bundle args = new Bundle();
        args.putInt("siteStatus", siteStatus);
        // putBoolean takes a primitive, so a null isVerified throws here.
        args.putBoolean("isVerified", isVerified);
        args.putInt("profileId", profileId);
        args.putInt("verifyCode", verifyCode);
        args.putString("domainName", domainName);
        args.putString("userEmail", userEmail);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the arguments bundle set by the six-argument constructor; with no arguments,
        // getArguments() returns null and this line throws.
        this.siteStatus = getArguments().getInt("siteStatus");
        this.isVerified = getArguments().getBoolean("isVerified");
        this.profileId = getArguments().getInt("profileId");
        this.verifyCode = getArguments().getInt("verifyCode");
        this.domainName = getArguments().getString("domainName");
        this.userEmail = getArguments().getString("userEmail");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.bottom_sheet_my_site, container, false);

        verifyEmailItem = rootView.findViewById(R.id.rl_ItemVerifyEmailBottomSheetMySites);
        increaseChargeItem = rootView.findViewById(R.id.rl_ItemIncreaseAccountChargeBottomSheetMySites);
        deleteItem = rootView.findViewById(R.id.rl_ItemDeleteBottomSheetMySites);

        // An unverified site shows verify-email and delete but hides charge. A verified site shows
        // only the charge row.
        if (!isVerified) {
            increaseChargeItem.setVisibility(View.GONE);
        } else {
            verifyEmailItem.setVisibility(View.GONE);
            deleteItem.setVisibility(View.GONE);
        }

        verifyEmailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebApiClient webApiClient = new WebApiClient(rootView.getContext());
                // The confirmation email request starts and its status is not read. The verify
                // screen opens right away, without waiting for the reply.
                webApiClient.sendEmailConfirm(userEmail, verifyCode, new WebApiClient.ResultEmailConfirm() {
                    @Override
                    public void onStatusReceived_(String status) {

                    }
                });

                Intent intent = new Intent(view.getContext(), EmailVerifyActivity.class);
                // The extra keys here are lower-case ("profileid", "verifycode", "domainname"),
                // unlike the argument keys above.
                intent.putExtra("profileid", profileId);
                intent.putExtra("verifycode", verifyCode);
                intent.putExtra("domainname", domainName);
                startActivity(intent);
                dismiss();
            }
        });
        increaseChargeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AccountChargeActivity.class);
                intent.putExtra("domain", domainName);
                startActivity(intent);
                dismiss();
            }
        });
        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return rootView;
    }
}
