/*
 * Shows a list of domains with each one's name, credit amount, and expiry time and date, and
 * reports taps back to the owner through OnAccountChargeItemClick. onCreateViewHolder inflates one
 * row layout, the view holder looks up its child views once, and onBindViewHolder fills them from
 * the domain at that position. sepratePrice formats the credit with digit grouping.
 */
package ir.velbelix.ticketsupport.RecyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.velbelix.ticketsupport.Model.DomainInfo;
import ir.velbelix.ticketsupport.R;

import java.text.DecimalFormat;
import java.util.List;

public class RecyclerViewAdapterAccountCharge extends RecyclerView.Adapter<RecyclerViewAdapterAccountCharge.accountChargeViewHolder> {
    private List<DomainInfo> domains;
    private accountChargeViewHolder.OnAccountChargeItemClick clickListener;

    /**
     * The list is kept by reference, so later changes the caller makes show up once the adapter is
     * notified. The listener must not be null, because every tap calls it.
     */
    public RecyclerViewAdapterAccountCharge(List<DomainInfo> domains, RecyclerViewAdapterAccountCharge.accountChargeViewHolder.OnAccountChargeItemClick clickListener) {
        this.domains = domains;
        this.clickListener = clickListener;
    }

    //Override Method of RecyclerViewAdapter

    @Override
    public accountChargeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        accountChargeViewHolder accountChargeViewHolder;
        // Inflating with the parent and attachToRoot false lets the row take the parent's layout
        // params, while RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_activity_account_charge, parent, false);
        accountChargeViewHolder = new accountChargeViewHolder(view);
        return accountChargeViewHolder;
    }

    @Override
    public void onBindViewHolder(final accountChargeViewHolder holder, final int position) {


        //Fill the TextViews with the domain's data
        holder.textViewSiteName.setText(domains.get(position).getDomainName());
        holder.textViewAccountAmount.setText(sepratePrice(domains.get(position).getCredit()));
        holder.textViewTime.setText(domains.get(position).getExpireTime());
        holder.textViewDate.setText(domains.get(position).getExpireDate());
        //Handling clicks
        holder.linearLayoutRootItemRecyclerViewAccountCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound. If items move without a
                // rebind, the reported index still points to the old position.
                clickListener.OnAccountChargeClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return domains.size();
    }

    //ViewHolder Initialize for RecyclerView
    public static class accountChargeViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewSiteName;
        public TextView textViewAccountAmount;
        public TextView textViewTime;
        public TextView textViewDate;
        public LinearLayout linearLayoutRootItemRecyclerViewAccountCharge;

        public accountChargeViewHolder(View itemView) {
            super(itemView);

            //Get Reference of RecyclerView Children
            textViewSiteName = (TextView) itemView.findViewById(R.id.textViewSiteNameActivityAccountCharge);
            textViewAccountAmount = (TextView) itemView.findViewById(R.id.textViewAccountAmountActivityAccountCharge);
            textViewTime = (TextView) itemView.findViewById(R.id.textViewTimeRecyclerViewAccountCharge);
            textViewDate = (TextView) itemView.findViewById(R.id.textViewDateRecyclerViewAccountCharge);
            linearLayoutRootItemRecyclerViewAccountCharge = (LinearLayout) itemView.findViewById(R.id.ll_rootItemRecyclerViewAccountCharge);
        }

        //Click Listener Interface for selecting a domain item
        public interface OnAccountChargeItemClick {
            public void OnAccountChargeClick(int position);
        }
    }

    /**
     * Uses the default locale's grouping every three digits, so 1234567 becomes "1,234,567" and
     * 950 stays "950". No fractional part is shown.
     */
    public String sepratePrice(int price) {
        String p = "";
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
        p = decimalFormat.format(price);
        return p;
    }

}
