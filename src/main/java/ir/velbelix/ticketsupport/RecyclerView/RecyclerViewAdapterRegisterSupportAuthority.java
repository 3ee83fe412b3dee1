/*
 * Lists UserTicket entries in a RecyclerView with two row kinds chosen by each entry's type_view:
 * 0 gives a user row and any other value gives a "more" row. onCreateViewHolder inflates the
 * layout for the type, and onBindViewHolder fills or wires it under the same code. A user row
 * shows a full name built from name and family, or a dash when the name contains a percent sign,
 * along with the user name. A tap on a user row sends the bound position to OnUserTicketItemClick,
 * while the more row calls OnMoreItemClick with no argument. One holder class covers both layouts.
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

import ir.velbelix.ticketsupport.Model.UserTicket;
import ir.velbelix.ticketsupport.R;

import java.util.List;

public class RecyclerViewAdapterRegisterSupportAuthority extends RecyclerView.Adapter<RecyclerViewAdapterRegisterSupportAuthority.RecyclerViewHolder> {

    /**
     * Held by reference; item counts, view types and bindings all read it directly, so changes to
     * the list need a matching adapter notification.
     */
    private List<UserTicket> tickets;
    private Context context;
    private RecyclerViewHolder.OnUserTicketItemClick userClickListener;
    private RecyclerViewHolder.OnMoreItemClick moreClickListener;
    // choose view for type view
    View currentView;

    public RecyclerViewAdapterRegisterSupportAuthority(Context context, List<UserTicket> tickets, RecyclerViewHolder.OnUserTicketItemClick userClickListener,RecyclerViewHolder.OnMoreItemClick moreClickListener) {
        this.tickets = tickets;
        this.userClickListener = userClickListener;
        this.context = context;
        this.moreClickListener = moreClickListener;
    }


    @Override
    public int getItemCount() {
        return tickets.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any type_view other than 0 maps to 1, so for example 3 gives the more row.
        if (tickets.get(position).getType_view() == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        switch (getItemViewType(position)) {


            case 0:
                // A name containing '%' is shown as a single dash and the family is dropped;
                // otherwise name and family are joined by one space, so "A" and "B" display as "A
                // B".
                if (tickets.get(position).getName().contains("%"))
                    holder.fullNameView.setText("-");
                else holder.fullNameView.setText(tickets.get(position).getName() + " " + tickets.get(position).getFamily());
                holder.userNameView.setText(tickets.get(position).getUserName());
                // The listener is reset on every bind and reports the position captured here.
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userClickListener.OnUserClick(position);
                    }
                });
                break;
            // More row: only moreLayout is set, and the user text views are not touched.
            case 1:
                // click on more item recycle.
                holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreClickListener.OnItemClick();
                    }
                });
                break;
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // choose view for type view
        switch (viewType)
        {
            case 0:
                // Inflated with a null root, so the row is not attached and receives no layout
                // params from the RecyclerView during inflation.
                currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_activity_register_support_authority, null);
                break;
            case 1:
                currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_userticket_search_more_items, null);
                break;
        }
        // currentView is a field, so it keeps the last inflated row between calls; the holder
        // wraps the view just chosen for viewType.
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(currentView);
        return recyclerViewHolder;

    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {


        private TextView fullNameView;
        private TextView userNameView;
        private LinearLayout rootLayout;
        private RelativeLayout moreLayout;


        /**
         * Looks up the views of both row layouts; only ids present in the given view resolve and
         * the rest are null, so each bind case reads only the fields of its own type.
         */
        public RecyclerViewHolder(View itemView) {
            super(itemView);


            // initialize view..
            fullNameView = (TextView) itemView.findViewById(R.id.textViewFullNameActivityRegisterSupportAuthority);
            userNameView = (TextView) itemView.findViewById(R.id.textViewUserNameActivityRegisterSupportAuthority);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_rootItemRecyclerViewResiterSupportActivity);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.ll_rootItemRecyclerviewSearchMoreItem);
        }

        /**
         * Implemented by the caller to receive the adapter position of a tapped user row.
         */
        public interface OnUserTicketItemClick {
            void OnUserClick(int pos);
        }
        /**
         * Implemented by the caller to learn that the more row was tapped; no position is passed.
         */
        public interface OnMoreItemClick {
            void OnItemClick();
        }
    }
}
