/*
 * Adapts a list of TicketMainMenu entries for a RecyclerView that has two kinds of row: a full
 * ticket row and a "more" row. getItemViewType reads each entry's type_view and returns 0 for
 * ticket rows and 1 for anything else. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills or wires it under the same code. A tap on a ticket row sends the bound
 * position to OnTicketItemClick, while the more row calls onMoreItemClick with no argument. One
 * holder class serves both layouts, so each bind case touches only the views that its own layout
 * contains.
 */
package ir.velbelix.ticketsupport.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.velbelix.ticketsupport.Model.TicketMainMenu;
import ir.velbelix.ticketsupport.R;

import java.util.List;

public class RecyclerViewAdapterMainMenu extends RecyclerView.Adapter<RecyclerViewAdapterMainMenu.RecyclerViewHolder> {

    /**
     * Held by reference, not copied; item counts, view types and bindings all read it directly, so
     * any change to the list must be followed by the matching adapter notification.
     */
    private List<TicketMainMenu> ticketList;
    private Context context;
    private RecyclerViewHolder.OnTicketItemClick ticketClickListener;
    private RecyclerViewHolder.onMoreItemClick moreClickListener;
    /**
     * Compared with "supporter" during ticket-row binding to decide whether the not-viewed marker
     * shows.
     */
    String userRole;
    // choose view for type view
    View currentView;


    /**
     * Stores the list, role string and both callbacks exactly as given; no argument is checked
     * here.
     */
    public RecyclerViewAdapterMainMenu(Context context, List<TicketMainMenu> TicketList, String userRole, RecyclerViewHolder.OnTicketItemClick ticketClickListener, RecyclerViewHolder.onMoreItemClick moreClickListener) {
        this.ticketList = TicketList;
        this.ticketClickListener = ticketClickListener;
        this.moreClickListener = moreClickListener;
        this.context = context;
        this.userRole = userRole;
    }

    @Override
    public int getItemCount() {
        return ticketList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any type_view other than 0 collapses to 1, so for example 2 or -1 both give the more-row
        // layout and only two view types ever reach onCreateViewHolder.
        if (ticketList.get(position).getType_view() == 0) {
            return 0;
        } else {
            return 1;
        }

    }

    /**
     * Maps the ticket's status label to a color resource id by exact string match, with two labels
     * falling through to share colorTextSpinner; a label not listed yields 0 rather than one of
     * these resources.
     */
    public int getStatusTicketColor(int pos) {
        String status = ticketList.get(pos).getStatusTicket();
        switch (status) {
            case "تیکت جدید":
                return R.color.newTicket;
            case "در حال بررسی":
                return R.color.statusPending;
            case "پاسخ پشتیبانی":
                return R.color.supporterReply;
            case "پاسخ مشتری":
                return R.color.customerReply;
            case "تیکت فعال":
            case "همه موارد":
                return R.color.colorTextSpinner;
            case "اخطار بسته شدن":
                return R.color.closeWarning;
            case "قفل شده":
                return R.color.lock;
            case "حذف شده":
                return R.color.del;
            case "بسته شده":
                return R.color.close;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {

        // check type for change item recyclerview
        switch (getItemViewType(position)) {

            case 0:
                holder.titleView.setText(ticketList.get(position).getTitleTicket());
                holder.numberView.setText(ticketList.get(position).getNumberTicket());
                holder.statusView.setText(ticketList.get(position).getStatusTicket());
                // getStatusTicketColor gives a resource id, so it is resolved to an actual color
                // value here before it is applied to the text.
                holder.statusView.setTextColor(context.getResources().getColor(getStatusTicketColor(position)));
                holder.unitView.setText(ticketList.get(position).getUnit());
                holder.siteNameView.setText(ticketList.get(position).getSiteName());
                holder.dateView.setText(ticketList.get(position).getDate());
                holder.timeView.setText(ticketList.get(position).getTime());
                holder.userNameView.setText(ticketList.get(position).getUserName());
                // The listener is replaced on every bind and captures this bind's position, which
                // is the value OnTicketClick receives.
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ticketClickListener.OnTicketClick(position);
                    }
                });

                // show the not-viewed marker to supporters.
                int see = ticketList.get(position).getNotView();
                // Only a value of exactly 1, for a supporter, makes the marker visible; a recycled row hides it otherwise.
                if (see == 1 && userRole.equals("supporter")) {
                    holder.seenImage.setVisibility(View.VISIBLE);
                } else {
                    holder.seenImage.setVisibility(View.GONE);
                }
                break;
            // More row: only moreLayout is wired, and the ticket text views are left as they are.
            case 1:
                holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreClickListener.OnMoreClick();
                    }
                });
                break;
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // type comes from getItemViewType, so only 0 or 1 arrives here.
        switch (type) {
            case 0:
                // Inflating against the parent with attachToRoot false gives the row layout params
                // from the RecyclerView without adding it; RecyclerView attaches the row itself.
                currentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycle_ticket_main_menu, viewGroup, false);
                break;
            case 1:
                currentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_ticket_search_more_items, viewGroup, false);
                break;
        }
        // currentView is an adapter field rather than a local, so it keeps the last inflated row
        // between calls; the holder wraps the view just inflated for this type.
        RecyclerViewHolder holder = new RecyclerViewHolder(currentView);
        return holder;
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView numberView;
        private TextView statusView;
        private TextView unitView;
        private TextView siteNameView;
        private TextView dateView;
        private TextView timeView;
        private TextView userNameView;
        private LinearLayout rootLayout;
        private ImageView seenImage;
        private RelativeLayout moreLayout;

        /**
         * Looks up the ids of both row layouts; ids missing from the given view resolve to null,
         * which is why each bind case reads only the fields of its own type.
         */
        public RecyclerViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.textViewTitleTicket);
            numberView = (TextView) itemView.findViewById(R.id.textViewNumberTicket);
            statusView = (TextView) itemView.findViewById(R.id.textViewValueStatusTicket);
            unitView = (TextView) itemView.findViewById(R.id.textViewValueUnitRecyclerView);
            siteNameView = (TextView) itemView.findViewById(R.id.textViewValueSiteNameRecyclerView);
            dateView = (TextView) itemView.findViewById(R.id.textViewDateRecyclerView);
            timeView = (TextView) itemView.findViewById(R.id.textViewTimeRecyclerView);
            userNameView = (TextView) itemView.findViewById(R.id.textViewValueUsertRecyclerView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_rootItemRecyclerViewMainMenu);
            seenImage = (ImageView) itemView.findViewById(R.id.imageViewTicketSeenMainMenuActivity);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.ll_rootItemRecyclerviewSearchMoreItem);
        }

        /**
         * Implemented by the caller to receive the adapter position of a tapped ticket row.
         */
        public interface OnTicketItemClick {
            void OnTicketClick(int pos);
        }

        /**
         * Implemented by the caller to react to a tap on the more row; no position is passed.
         */
        public interface onMoreItemClick {
            void OnMoreClick();
        }
    }


}
