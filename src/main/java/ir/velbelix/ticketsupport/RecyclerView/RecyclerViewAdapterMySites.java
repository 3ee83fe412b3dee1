/*
 * Shows a list of DomainInfo entries in a RecyclerView using a single row layout and no view
 * types. onCreateViewHolder inflates the row, and the holder caches its views once.
 * onBindViewHolder sets the status label from the boolean status, plus the domain name, the credit
 * formatted by sepratePrice with a currency word appended, and the expiry time and date. A tap on
 * a row sends the bound position to OnSiteItemClick.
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

public class RecyclerViewAdapterMySites extends RecyclerView.Adapter<RecyclerViewAdapterMySites.RecyclerViewHolderMySites> {

    private List<DomainInfo> domains;
    private RecyclerViewHolderMySites.OnSiteItemClick siteClickListener;
    /**
     * Index 1 is shown when a domain's status is true and index 0 when it is false, so the order
     * of the two labels matters.
     */
    String[] statusTexts = {"در حال بررسی","تایید شده"};

    public RecyclerViewAdapterMySites(List<DomainInfo> domains, RecyclerViewHolderMySites.OnSiteItemClick siteClickListener) {
        this.domains = domains;
        this.siteClickListener = siteClickListener;
    }


    @Override
    public int getItemCount() {
        return domains.size();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolderMySites holder, final int position) {
       if (domains.get(position).getStatus()) // check status
           holder.textViewStatusMySites.setText(statusTexts[1]);
        else
           holder.textViewStatusMySites.setText(statusTexts[0]);
        holder.textViewSiteNameMySites.setText(domains.get(position).getDomainName());
        // Credit is grouped by sepratePrice and the currency word is appended; for example,
        // 1500000 becomes 1,500,000 followed by that word.
        holder.textViewAccountAmountMySites.setText(sepratePrice(domains.get(position).getCredit())+" تومان");
        holder.textViewTimeMySites.setText(domains.get(position).getExpireTime());
        holder.textViewDateMySites.setText(domains.get(position).getExpireDate());

        // click on row item layout.
        holder.linearLayoutRootItemRecyclerViewMySites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when this row was bound, not one read from the
                // holder at click time.
                siteClickListener.OnSiteClick(position);
            }
        });
    }

    @Override
    public RecyclerViewHolderMySites onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view group, so the row receives no layout params from the
        // RecyclerView during inflation.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_activity_my_sites, null);
        RecyclerViewHolderMySites recyclerViewHolderMySites = new RecyclerViewHolderMySites(view);
        return recyclerViewHolderMySites;
    }

    public static class RecyclerViewHolderMySites extends RecyclerView.ViewHolder {

        // view recycler item.
        public TextView textViewStatusMySites;
        public TextView textViewSiteNameMySites;
        public TextView textViewAccountAmountMySites;
        public TextView textViewTimeMySites;
        public TextView textViewDateMySites;
        public LinearLayout linearLayoutRootItemRecyclerViewMySites;


        /**
         * Resolves each row view once so that later binds do not search the view hierarchy again.
         */
        public RecyclerViewHolderMySites(View itemView) {
            super(itemView);

            textViewStatusMySites = (TextView) itemView.findViewById(R.id.textViewValueStatusActivityMySites);
            textViewSiteNameMySites = (TextView) itemView.findViewById(R.id.textViewValueSiteNameActivityMySites);
            textViewAccountAmountMySites = (TextView) itemView.findViewById(R.id.textViewAccountAmountActivityMySites);
            textViewTimeMySites = (TextView) itemView.findViewById(R.id.textViewTimeRecyclerViewMySites);
            textViewDateMySites = (TextView) itemView.findViewById(R.id.textViewDateRecyclerViewMySites);
            linearLayoutRootItemRecyclerViewMySites = (LinearLayout) itemView.findViewById(R.id.ll_rootItemRecyclerViewMySites);

        }

        /**
         * Implemented by the caller to receive the adapter position of a tapped site row.
         */
        public interface OnSiteItemClick {
            void OnSiteClick(int pos);
        }

    }

    /**
     * Groups the integer's digits in threes with DecimalFormat, using the default locale's
     * separator and no fraction digits; for example, 2500000 gives 2,500,000 and -2500 gives
     * -2,500.
     */
    public String sepratePrice (int cost)
    {
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String formatted = formatter.format(cost);
        return formatted;
    }
}
