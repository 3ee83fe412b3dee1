/*
 * Lists payment banks in a bottom sheet, each row showing the bank's Persian name and an icon
 * fetched from the site. The icon address is the siteUrl string resource with the bank's icon path
 * appended, and Glide loads it into the row's ImageView. A tap hands the row's title TextView, not
 * its position, to OnBankItemClick.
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

import com.bumptech.glide.Glide;

import ir.velbelix.ticketsupport.Model.Bank;
import ir.velbelix.ticketsupport.R;

import java.util.List;

public class RecyclerViewAdapterBankBottomSheet extends RecyclerView.Adapter<RecyclerViewAdapterBankBottomSheet.RecyclerViewHolder> {

    private List<Bank> banks;
    private RecyclerViewHolder.OnBankItemClick clickListener;
    /**
     * The Context is needed to read the siteUrl resource and to call Glide.with.
     */
    private Context context;


    public RecyclerViewAdapterBankBottomSheet(Context context, List<Bank> banks,RecyclerViewHolder.OnBankItemClick clickListener) {
        this.banks = banks;
        this.clickListener = clickListener;
        this.context = context;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerViewHolder viewHolder;

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bottom_sheet_choose_bank,null);
        viewHolder = new RecyclerViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {

        // Set Bank Name
        holder.titleView.setText(banks.get(position).getBankPersianName());
        // This is plain concatenation with no separator added, so the slash between the site
        // address and the icon path must come from one of the two values.
        String url = context.getResources().getString(R.string.siteUrl) + banks.get(position).getIcon();
        Log.e("e",url);
        // Load the bank icon
        Glide.with(context).load(url).into(holder.iconView);

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the holder's title view, whose text is the bank name set in the latest
                // bind of this holder.
                clickListener.OnBankItemClick(holder.titleView);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (banks != null) {
            return banks.size();
        }
        else {
            return 0;
        }
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private ImageView iconView;
        private RelativeLayout rootLayout;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textViewItemChooseBankBottomSheetAuthorityIncrease);
            iconView = (ImageView) itemView.findViewById(R.id.imageViewItemChooseBankBottomSheetAuthorityIncrease);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_ItemBank);
        }

        public interface OnBankItemClick {
            public void OnBankItemClick(TextView textView);
        }
    }
}
