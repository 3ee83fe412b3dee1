/*
 * Presents a list of Madule entries as checkable rows, each showing a name and a formatted price.
 * The checked state of each row is kept in checkedModules, keyed by adapter position, because row
 * views are recycled; every bind restores the checkbox from that map. When the user toggles a box,
 * the map is updated and OnSoftwareChooseItemClick receives the module's cost, the new state and
 * the module's code. A null list is treated as empty.
 */
package ir.velbelix.ticketsupport.RecyclerView;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import ir.velbelix.ticketsupport.Model.Madule;
import ir.velbelix.ticketsupport.R;

import java.text.DecimalFormat;
import java.util.List;

public class RecyclerViewAdapterSoftwareChoose extends RecyclerView.Adapter<RecyclerViewAdapterSoftwareChoose.softwareChooseViewHolder> {

    private List<Madule> modules;
    private softwareChooseViewHolder.OnSoftwareChooseItemClick checkListener;
    /**
     * Positions that were never toggled read as false, so every row starts unchecked.
     */
    private SparseBooleanArray checkedModules = new SparseBooleanArray();

    public RecyclerViewAdapterSoftwareChoose(List<Madule> modules, softwareChooseViewHolder.OnSoftwareChooseItemClick checkListener) {
        this.modules = modules;
        this.checkListener = checkListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of asking for
        // items.
        if (modules != null)
            return modules.size();
        else return 0;
    }

    @Override
    public void onBindViewHolder(softwareChooseViewHolder holder, final int position) {
        holder.textViewSoftwareName.setText(modules.get(position).getModuleName());
        // The price is grouped by sepratePrice and the currency word is appended; for example,
        // 45000 becomes 45,000 followed by that word.
        holder.textViewSoftwarePrice.setText(sepratePrice(modules.get(position).getCost()) + " تومان");
        // The listener is replaced on every bind so callbacks refer to this row's module. Binding
        // shows this module's checked state without reporting it.
        holder.checkBoxSoftwareChoose.setOnCheckedChangeListener(null);
        holder.checkBoxSoftwareChoose.setChecked(checkedModules.get(position));
        holder.checkBoxSoftwareChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The state is recorded before calling out, so any rebind triggered from inside
                // the callback reads the new value.
                checkedModules.put(position, isChecked);
                // Sends cost as amount, the new checked state as status and the module code as
                // value; for example, unchecking a module that costs 45000 sends 45000, false and
                // its code.
                checkListener.onSoftwareChecked(modules.get(position).getCost(), isChecked,modules.get(position).getCode());
            }
        });
    }

    @Override
    public softwareChooseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Inflated against the parent without attaching, so the row gets its layout params from
        // the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_software_choose, parent, false);
        softwareChooseViewHolder holder = new softwareChooseViewHolder(view);
        return holder;
    }

    public static class softwareChooseViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBoxSoftwareChoose;
        public TextView textViewSoftwareName;
        public TextView textViewSoftwarePrice;


        /**
         * Caches the checkbox and the two text views so that binds do not search the row again.
         */
        public softwareChooseViewHolder(View itemView) {
            super(itemView);

            checkBoxSoftwareChoose = (CheckBox) itemView.findViewById(R.id.checkBoxMaduleChoose);
            textViewSoftwareName = (TextView) itemView.findViewById(R.id.textViewSoftwareTitle);
            textViewSoftwarePrice = (TextView) itemView.findViewById(R.id.textViewMadulePrice);
        }


        /**
         * amount and value carry the module's cost and code, and status is the checkbox state
         * after the change.
         */
        public interface OnSoftwareChooseItemClick {
            void onSoftwareChecked(int amount , Boolean status,int value);
        }
    }

    /**
     * Groups digits in threes with DecimalFormat, using the default locale's separator and no
     * fraction digits; for example, 1234567 gives 1,234,567.
     */
    public String sepratePrice (int cost)
    {
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String formatted = formatter.format(cost);
        return formatted;
    }
}
