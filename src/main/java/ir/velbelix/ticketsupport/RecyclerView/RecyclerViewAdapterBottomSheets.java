/*
 * Shows bottom sheet choices as rows of text and icon, and reports each tap through two listeners.
 * onBindViewHolder fills each row from its BottomSheetItems. The click handler first passes the
 * row's title view to OnSiteNameItemClick, then the row's current adapter position to OnItemClick.
 * Unlike a position captured at bind time, getAdapterPosition reflects later inserts or removals.
 */
package ir.velbelix.ticketsupport.RecyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.velbelix.ticketsupport.Model.BottomSheetItems;
import ir.velbelix.ticketsupport.R;

import java.util.List;

public class RecyclerViewAdapterBottomSheets extends RecyclerView.Adapter<RecyclerViewAdapterBottomSheets.RecyclerViewHolder> {

    private List<BottomSheetItems> items;
    private RecyclerViewHolder.OnSiteNameItemClick siteNameListener;
    private RecyclerViewHolder.OnItemClick itemListener;


    /**
     * Both listeners are called on every tap, so neither may be null. The items list is used as
     * given, not copied.
     */
    public RecyclerViewAdapterBottomSheets(List<BottomSheetItems> items,
                                           RecyclerViewHolder.OnSiteNameItemClick siteNameListener, RecyclerViewHolder.OnItemClick itemListener) {
        this.items = items;
        this.siteNameListener = siteNameListener;
        this.itemListener = itemListener;
    }

    //RecyclerViewAdapter Methods

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerViewHolder viewHolder;

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_bottom_sheet,null);
        viewHolder = new RecyclerViewHolder(view);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {

        holder.titleView.setText(items.get(position).getTextView());
        holder.iconView.setImageResource(items.get(position).getImage());

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The site-name listener runs first, and both run on the same tap in this order.
                siteNameListener.OnSiteNameClick(holder.titleView);
                // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, if the row was
                // removed before the click is handled, so this listener can receive -1.
                itemListener.OnItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //RecyclerViewHolder
   public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
       private RelativeLayout rootLayout;
       private TextView titleView;
        private ImageView iconView;


        public RecyclerViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.textViewRecyclerViewBottomSheet);
            iconView = (ImageView) itemView.findViewById(R.id.imageViewRecyclerViewBottomSheet);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_RecyclerViewBottomSheet);
        }

       public interface OnSiteNameItemClick {
           public void OnSiteNameClick(TextView textView);
       }

       //Click listener interface
       public interface OnItemClick {
            void OnItemClick(int position);
        }
    }
}
