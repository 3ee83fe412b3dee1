/*
 * Binds a list of Transaction records to RecyclerView rows of two kinds: a full transaction row
 * and a single "more" row that hands taps back to the host through onMoreItemClick.
 * getItemViewType picks the kind from each record's getType_view, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills only the views that layout holds. Transaction rows
 * show "-" for an empty document number or a zero reference number. Their description button opens
 * a dialog when the record has a description, and shows a toast when it does not.
 */
package ir.velbelix.ticketsupport.RecyclerView;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.velbelix.ticketsupport.Model.Transaction;
import ir.velbelix.ticketsupport.R;

import java.text.DecimalFormat;
import java.util.List;

public class RecyclerViewAdapterTransactions extends RecyclerView.Adapter<RecyclerViewAdapterTransactions.RecyclerViewHolder> {
    private List<Transaction> transactions;
    private Context context;
    /**
     * Kept from the constructor next to the more-row listener; onBindViewHolder only uses
     * moreClickListener.
     */
    OnTicketItemClick ticketClickListener;
    onMoreItemClick moreClickListener;
    /**
     * Shared by every onCreateViewHolder call and reassigned on each one, so it only holds the
     * most recently inflated row.
     */
    View v;

    public RecyclerViewAdapterTransactions(List<Transaction> transactionList, Context context, OnTicketItemClick ticketClickListener, onMoreItemClick moreClickListener){
        this.transactions=transactionList;
        this.context=context;
        this.ticketClickListener=ticketClickListener;
        this.moreClickListener=moreClickListener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_activity_transactions, parent, false);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_transaction_search_more_item, parent, false);
                break;
        }
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                // An empty document number shows "-" instead of a blank cell.
                if (!transactions.get(position).getDocNo().equals("")) {
                    holder.transactionNumber.setText(transactions.get(position).getDocNo());
                } else {
                    holder.transactionNumber.setText("-");
                }
                // An act of 1 shows the credit as a plain amount in the supporterReply colour. Any
                // other act shows it with a leading minus in the lock colour, so 1500.0 becomes
                // "-1,500".
                if (transactions.get(position).getAct() == 1) {
                    holder.authority.setText(sepratePrice(transactions.get(position).getCredit()));
                    holder.authority.setTextColor(context.getResources().getColor(R.color.supporterReply));
                } else {
                    holder.authority.setText("-" + sepratePrice(transactions.get(position).getCredit()));
                    holder.authority.setTextColor(context.getResources().getColor(R.color.lock));
                }
                holder.date.setText(transactions.get(position).getCDate());
                holder.time.setText(transactions.get(position).getCTime());

                // A reference number of 0 counts as absent and shows "-".
                if (transactions.get(position).getRefrenceNumber() != 0) {
                    holder.followUpNumber.setText(String.valueOf(transactions.get(position).getRefrenceNumber()));
                } else {
                    holder.followUpNumber.setText("-");
                }
                // The listener keeps the bound position and reads the list again when tapped, so
                // the dialog shows that index's description at click time.
                holder.descriptionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!transactions.get(position).getDescription().equals("")) {
                            showDescription(transactions.get(position).getDescription());
                        } else {
                            Toast.makeText(context, " این تراکنش گزارشی ندارد", Toast.LENGTH_LONG).show();
                        }

                    }
                });
                break;
            case 1:
                // Only the "more" row's root view is wired, and a tap tells the host through
                // moreClickListener with no position.
                holder.rootItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        moreClickListener.OnMoreClick();
                    }
                });
                break;
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (transactions.get(position).getType_view() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Looks up the views of both layouts in every holder. An id the inflated layout lacks leaves
     * its field null, so each field may only be used for its own row type, as onBindViewHolder
     * does.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView transactionNumber;
        private TextView followUpNumber;
        private TextView authority;
        private TextView date;
        private TextView time;
        private RelativeLayout rootItem;
        private RelativeLayout descriptionButton;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            transactionNumber = (TextView) itemView.findViewById(R.id.textViewTransactionNumberActivityTransActions);
            followUpNumber = (TextView) itemView.findViewById(R.id.textViewFollowUpNumberActivityTransactions);
            authority = (TextView) itemView.findViewById(R.id.textViewAuthorityActivityTransactions);
            date = (TextView) itemView.findViewById(R.id.textViewDateRecyclerViewTransactions);
            time = (TextView) itemView.findViewById(R.id.textViewTimeRecyclerViewTransactions);
            descriptionButton = (RelativeLayout) itemView.findViewById(R.id.rl_descriptionButtonRecyclerViewActivityTransactions);
            rootItem = (RelativeLayout) itemView.findViewById(R.id.ll_rootItemRecyclerviewSearchMoreItem);

        }
    }

    /**
     * Groups the integer part in threes using the default locale's separators and prints no
     * fraction digits. For example 1234567.0 becomes "1,234,567" and 12.6 is rounded to "13".
     */
    public String sepratePrice(Double price) {
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        return formatter.format(price);
    }

    public interface OnTicketItemClick {

        /**
         * Takes an int position.
         */
        void OnTicketClick(int position);


    }

    public interface onMoreItemClick {
        void OnMoreClick();

    }

    /**
     * Builds a fresh untitled dialog with a transparent window background for each call and puts
     * the text into its title view. A touch outside the dialog closes it.
     */
    private void showDescription(String Description) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_box_description_transaction);
        dialog.setCanceledOnTouchOutside(true);
        TextView textView = (TextView) dialog.findViewById(R.id.textViewTitleDialogBox);
        textView.setText(Description);
        dialog.show();
    }


}
