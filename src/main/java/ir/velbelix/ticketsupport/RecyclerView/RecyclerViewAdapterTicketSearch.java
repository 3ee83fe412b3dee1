/*
 * Lists ticket search results in a RecyclerView that mixes two kinds of rows. Each TicketSearch
 * item's type_view selects either a full ticket row or a row that only reacts to clicks. Both
 * layouts share one holder class. Ticket rows show the title, code, a status label and color
 * derived from the status code, the unit, site, last edit date and time, and the user, and report
 * clicks by position to OnTicketItemClick. The other row reports clicks to OnMoreItemClick. Both
 * listeners come from the constructor.
 */
package ir.velbelix.ticketsupport.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.velbelix.ticketsupport.Model.TicketSearch;
import ir.velbelix.ticketsupport.R;

import java.util.List;

public class RecyclerViewAdapterTicketSearch extends RecyclerView.Adapter<RecyclerViewAdapterTicketSearch.RecyclerViewHolder> {
    private List<TicketSearch> tickets;
    private RecyclerViewHolder.OnMoreItemClick moreItemClickListener;

    private Context context;
    private RecyclerViewHolder.OnTicketItemClick ticketItemClickListener;
    /**
     * Reused by every onCreateViewHolder call; it holds the most recently inflated row.
     */
    View itemView;

    public RecyclerViewAdapterTicketSearch(Context context, List<TicketSearch> tickets, RecyclerViewHolder.OnTicketItemClick ticketItemClickListener, RecyclerViewHolder.OnMoreItemClick moreItemClick) {
        this.tickets = tickets;
        this.ticketItemClickListener = ticketItemClickListener;
        this.context = context;
        this.moreItemClickListener = moreItemClick;
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    /**
     * Type 0 only for type_view 0; any other value, such as 2, maps to 1, so only two layouts are
     * ever requested.
     */
    @Override
    public int getItemViewType(int position) {
        if (tickets.get(position).getType_view() == 0)
            return 0;
        else
            return 1;
    }

    /**
     * Maps a status code to a color resource id, for example 4 to R.color.customerReply. Codes
     * with no case, such as 7 or 10, return 0, which is not a resource id.
     */
    public int getStatusTicketColor(int position) {
        switch (tickets.get(position).getStatusCode()) {
            case 0:
                return R.color.colorTextSpinner;
            case 1:
                return R.color.newTicket;
            case 2:
                return R.color.supporterReply;
            case 3:
                return R.color.statusPending;
            case 4:
                return R.color.customerReply;
            case 5:
                return R.color.close;
            case 6:
                return R.color.closeWarning;
            case 8:
                return R.color.del;
            case 9:
                return R.color.lock;
            default:
                return 0;
        }
    }

    /**
     * Returns the fixed Persian label for the same codes that getStatusTicketColor handles; any
     * other code leaves title null.
     */
    public String getTitle(int code) {
        String title = null;
        switch (code) {
            case 0:
                title = "همه موارد";
                break;
            case 1:
                title = "تیکت جدید";
                break;
            case 2:
                title = "پاسخ پشتیبانی";
                break;
            case 3:
                title = "در حال بررسی";
                break;
            case 4:
                title = "پاسخ مشتری";
                break;
            case 5:
                title = "بسته شده";
                break;
            case 6:
                title = "اخطار بسته شدن";
                break;
            case 8:
                title = "حذف شده";
                break;
            case 9:
                title = "قفل شده";
                break;
        }
        return title;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {

        // Re-derives the type from the item at this position, which agrees with the type the
        // holder was created for.
        switch (getItemViewType(position)) {
            case 0:
                holder.titleView.setText(tickets.get(position).getTitle());
                holder.numberView.setText(tickets.get(position).getCode());
                // The status code must be one that getTitle knows, because toString is called on
                // its result and a null there throws.
                holder.statusView.setText(getTitle(tickets.get(position).getStatusCode()).toString());
                holder.statusView.setTextColor(context.getResources().getColor(getStatusTicketColor(position)));
                holder.unitView.setText(tickets.get(position).getUnitTitle());
                holder.siteNameView.setText(tickets.get(position).getDomainName());
                holder.dateView.setText(tickets.get(position).getLastEditDate());
                holder.timeView.setText(tickets.get(position).getLastEditTime());
                holder.userView.setText(tickets.get(position).getUserName());
                // The click listener reports the position passed to this bind, not a value read at
                // click time.
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ticketItemClickListener.OnTicketClick(position);
                    }
                });

                break;
            case 1:
                // This row sets no text; it only forwards clicks, without a position.
                holder.moreItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreItemClickListener.OnItemClick();
                    }
                });
                break;
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is 0 or 1 as returned by getItemViewType, and each row is inflated with
        // attachToRoot false so RecyclerView can attach it itself.
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_ticket_main_menu, parent, false);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_ticket_search_more_items, parent, false);
                break;
        }

        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(itemView);
        return recyclerViewHolder;
    }

    /**
     * Serves both layouts. findViewById returns null for ids missing from the inflated layout, so
     * a ticket row's moreItemLayout is null and the other row's text views and rootLayout are
     * null.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView numberView;
        private TextView statusView;
        private TextView unitView;
        private TextView siteNameView;
        private TextView dateView;
        private TextView timeView;
        private TextView userView;
        private LinearLayout rootLayout;
        private RelativeLayout moreItemLayout;


        public RecyclerViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textViewTitleTicket);
            numberView = (TextView) itemView.findViewById(R.id.textViewNumberTicket);
            statusView = (TextView) itemView.findViewById(R.id.textViewValueStatusTicket);
            unitView = (TextView) itemView.findViewById(R.id.textViewValueUnitRecyclerView);
            siteNameView = (TextView) itemView.findViewById(R.id.textViewValueSiteNameRecyclerView);
            dateView = (TextView) itemView.findViewById(R.id.textViewDateRecyclerView);
            timeView = (TextView) itemView.findViewById(R.id.textViewTimeRecyclerView);
            userView = (TextView) itemView.findViewById(R.id.textViewValueUsertRecyclerView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_rootItemRecyclerViewMainMenu);
            moreItemLayout = (RelativeLayout) itemView.findViewById(R.id.ll_rootItemRecyclerviewSearchMoreItem);
        }

        /**
         * Receives the adapter position of the tapped ticket row.
         */
        public interface OnTicketItemClick {
            void OnTicketClick(int position);
        }

        /**
         * Fires when the non-ticket row is tapped and carries no position.
         */
        public interface OnMoreItemClick {
            void OnItemClick();
        }
    }
}
