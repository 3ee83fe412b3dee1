/*
 * Shows a list of banks in a bottom sheet and copies the tapped bank's text into the bank label of
 * AuthorityIncreaseActivity, then closes. onCreateView inflates the shared list layout and finds
 * the RecyclerView before calling setupRecyclerView. The bank list comes only from the
 * constructor.
 */
package ir.velbelix.ticketsupport.BottomSheet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.velbelix.ticketsupport.Activity.AuthorityIncreaseActivity;
import ir.velbelix.ticketsupport.Model.Bank;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.RecyclerView.RecyclerViewAdapterBankBottomSheet;

import java.util.List;

@SuppressLint("ValidFragment")
public class ChooseBankBottomSheet extends BottomSheetDialogFragment {

    private RecyclerView recyclerView;
    View contentView;
    List<Bank> banks;

    public ChooseBankBottomSheet(List<Bank> banks){
        this.banks = banks;
    }

    /**
     * Must run after contentView and recyclerView are assigned in onCreateView, since it reads
     * both.
     */
    private void setupRecyclerView(){
        LinearLayoutManager manager = new LinearLayoutManager(contentView.getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        // The click handler casts getActivity() to AuthorityIncreaseActivity, so this sheet must
        // be shown from that activity. It writes the tapped TextView's text into that activity's
        // public label.
        recyclerView.setAdapter(new RecyclerViewAdapterBankBottomSheet(contentView.getContext(), banks, new RecyclerViewAdapterBankBottomSheet.RecyclerViewHolder.OnBankItemClick() {
            @Override
            public void OnBankItemClick(TextView tv) {
                ((AuthorityIncreaseActivity)getActivity()).tv_ChooseBankAuthorityActivity.setText(tv.getText());
                dismiss();
            }
        }));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.bottom_sheet_all,container,false);
        recyclerView = contentView.findViewById(R.id.rv_bottomSheetAll);
        setupRecyclerView();
        return contentView;
    }
}
