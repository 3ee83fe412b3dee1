/*
 * A bottom sheet with two choices for a domain account. The transactions item opens
 * TransactionsActivity with the profile domain id under "profiledomainid". The increase item opens
 * AuthorityIncreaseActivity with the domain name under "domainname". Each item starts its activity
 * and then dismisses the sheet. All values arrive through the constructor and are kept in fields,
 * which is why the ValidFragment lint check is suppressed.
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

import ir.velbelix.ticketsupport.Activity.AuthorityIncreaseActivity;
import ir.velbelix.ticketsupport.Activity.TransactionsActivity;
import ir.velbelix.ticketsupport.R;

@SuppressLint("ValidFragment")
public class AccountChargeBottomSheet extends BottomSheetDialogFragment {

    private RelativeLayout chargeLayout,accountIncreaseLayout;
    private int accountId;
    int profileDomainId;
    String domainName;

    public AccountChargeBottomSheet(int accountId,int profileDomainId,String domainName) {
        this.accountId = accountId;
        this.profileDomainId = profileDomainId;
        this.domainName=domainName;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.bottom_sheet_account_charge, container,false);
        chargeLayout = view.findViewById(R.id.rl_ItemTransactionListBottomSheetAccountCharge);
        chargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the clicked view's context to build the intent, but launches through the
                // fragment's startActivity.
                Intent intent = new Intent(view.getContext(), TransactionsActivity.class);
                intent.putExtra("profiledomainid",profileDomainId);
                startActivity(intent);
                dismiss();
            }
        });
        accountIncreaseLayout = view.findViewById(R.id.rl_ItemAccountIncreaseBottomSheetAccountCharge);
        accountIncreaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =  new Intent(v.getContext(), AuthorityIncreaseActivity.class);
                intent.putExtra("domainname",domainName);
                startActivity(intent);
                dismiss();
            }
        });
        return view;
    }
}
