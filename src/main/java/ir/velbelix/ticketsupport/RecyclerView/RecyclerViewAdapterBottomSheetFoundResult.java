/*
 * Shows filter choices in a bottom sheet and marks the chosen one. Each BottomSheetItems has a
 * type ("unit", "cares" or "status") and a matching position flag. onBindViewHolder paints a row
 * in the highlight colour when its flag is 1 and in the main background otherwise. A tap resets
 * that flag across the whole list, sets it on the tapped item and then calls
 * onRecyclerViewFoundResultItemClick. The adapter does not notify itself after changing flags, so
 * the new highlight appears only when rows are bound again.
 */
package ir.velbelix.ticketsupport.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.velbelix.ticketsupport.Model.BottomSheetItems;
import ir.velbelix.ticketsupport.R;

import java.util.List;

public class RecyclerViewAdapterBottomSheetFoundResult extends RecyclerView.Adapter<RecyclerViewAdapterBottomSheetFoundResult.RecyclerViewHolder>
{
    int selectedPosition = 0;
    /**
     * The list is shared with the caller by reference, and the click handler edits the flags on
     * these same objects.
     */
    private List<BottomSheetItems> items;
    private onRecyclerViewFoundResultItemClick clickListener;
    private Context context;


    /**
     * The Context supplies the highlight and background colours.
     */
    public RecyclerViewAdapterBottomSheetFoundResult(List<BottomSheetItems> items, onRecyclerViewFoundResultItemClick clickListener, Context context)
    {
        this.items = items;
        this.clickListener = clickListener;
        this.context = context;
    }

    //RecyclerViewAdapter Methods

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        RecyclerViewHolder viewHolder;

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_bottom_sheet, null);
        viewHolder = new RecyclerViewHolder(view);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position)
    {

        // Text and icon come straight from the item, so getImage must return a valid drawable id.
        holder.titleView.setText(items.get(position).getTextView());
        holder.iconView.setImageResource(items.get(position).getImage());

        // Highlight the item selected for its filter type
        switch (items.get(position).getType())
        {
            // Each type reads its own flag, so each type in a mixed list can have its own
            // highlighted item. A type other than these three leaves the background as it was.
            case "unit":
                if (items.get(position).getUnitPosition() == 1)
                {
                    holder.rootLayout.setBackgroundColor(context.getApplicationContext().getResources().getColor(R.color.colorHighlightBackgroundFilter));
                }
                else
                {
                    holder.rootLayout.setBackgroundColor(context.getApplicationContext().getResources().getColor(R.color.colorMainBackgroundAllLayout));
                }
                break;

            case "cares":
                if (items.get(position).getPriorityPosition() == 1)
                {
                    holder.rootLayout.setBackgroundColor(context.getApplicationContext().getResources().getColor(R.color.colorHighlightBackgroundFilter));
                }
                else
                {
                    holder.rootLayout.setBackgroundColor(context.getApplicationContext().getResources().getColor(R.color.colorMainBackgroundAllLayout));
                }
                break;

            case "status":
                if (items.get(position).getStatusPosition() == 1)
                {
                    holder.rootLayout.setBackgroundColor(context.getApplicationContext().getResources().getColor(R.color.colorHighlightBackgroundFilter));
                }
                else
                {
                    holder.rootLayout.setBackgroundColor(context.getApplicationContext().getResources().getColor(R.color.colorMainBackgroundAllLayout));
                }
                break;
        }

        Log.e("p", String.valueOf(selectedPosition));

        //Handling Clicks
        holder.rootLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (items.get(position).getType())
                {
                    // Example for "unit": with flags [1,0,0] and a tap on item 2, the loop sets
                    // every flag to 0 and then item 2 to 1, giving [0,0,1]. Clearing all items
                    // first leaves exactly one item flagged.
                    case "unit":
                        for (int i = 0; i < items.size(); i++)
                        {
                            items.get(i).setUnitPosition(0);
                        }
                        items.get(position).setUnitPosition(1);
                        break;

                    case "cares":
                        for (int i = 0; i < items.size(); i++)
                        {
                            items.get(i).setPriorityPosition(0);
                        }
                        items.get(position).setPriorityPosition(1);
                        break;

                    case "status":
                        for (int i = 0; i < items.size(); i++)
                        {
                            items.get(i).setStatusPosition(0);
                        }
                        items.get(position).setStatusPosition(1);
                        break;
                }
                // The listener runs after the flags change, so it sees the new selection. The
                // position it gets is the value captured at bind time.
                clickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the list, so items must not be null.
        return items.size();
    }

    //RecyclerViewHolder
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder
    {
        private TextView titleView;
        private ImageView iconView;
        private RelativeLayout rootLayout;

        public RecyclerViewHolder(View itemView)
        {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.textViewRecyclerViewBottomSheet);
            iconView = (ImageView) itemView.findViewById(R.id.imageViewRecyclerViewBottomSheet);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_RecyclerViewBottomSheet);
        }

    }

    //Click Listener
    public interface onRecyclerViewFoundResultItemClick
    {
        public void onItemClick(int position);
    }
}
