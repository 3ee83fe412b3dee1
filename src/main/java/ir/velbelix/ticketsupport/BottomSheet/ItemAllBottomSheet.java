/*
 * Shows a list of BottomSheetItems in a bottom sheet and reports the user's pick back through a
 * CallBackBottomSheet. The mode passed at construction decides how the list behaves. Modes 21 to
 * 25 and 31 use RecyclerViewAdapterBottomSheets and send the clicked site name text. Modes 11 to
 * 13 use RecyclerViewAdapterBottomSheetFoundResult, which recolours a caller-owned highlight
 * layout and sends the clicked position. Because each mode reads different fields, the caller must
 * pick the constructor that fills the fields its mode uses.
 */
package ir.velbelix.ticketsupport.BottomSheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.velbelix.ticketsupport.Model.BottomSheetItems;
import ir.velbelix.ticketsupport.Model.CallBackBottomSheet;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.RecyclerView.RecyclerViewAdapterBottomSheetFoundResult;
import ir.velbelix.ticketsupport.RecyclerView.RecyclerViewAdapterBottomSheets;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ItemAllBottomSheet extends BottomSheetDialogFragment{

    /**
     * Selects the adapter and click handling in onCreateView; any value other than 11, 12, 13, 21,
     * 22, 23, 24, 25 or 31 makes onCreateView return no view.
     */
    private int mode;
    /**
     * The list is kept by reference and handed straight to the adapter, so later changes the
     * caller makes to it reach the adapter's data.
     */
    private List<BottomSheetItems> items = new ArrayList<>();

    private ImageView icon;
    private TextView title;

    private LinearLayout highlightLayout;
    /**
     * Receives the result of a click. Every mode listed in onCreateView calls it from some click
     * handler, so it must be set before the user can tap a row.
     */
    private CallBackBottomSheet callback;

    private Context context;

    @SuppressLint("ValidFragment")
    public ItemAllBottomSheet(int mode, List<BottomSheetItems> items, ImageView icon, TextView title) {
        this.mode = mode;
        this.items = items;
        this.icon = icon;
        this.title = title;
    }

    /**
     * Fills every field that modes 11 to 13 read: the layout to recolour, the context passed to
     * the found-result adapter, and the callback.
     */
    @SuppressLint("ValidFragment")
    public ItemAllBottomSheet(int mode, List<BottomSheetItems> items, LinearLayout highlightLayout, Context context, CallBackBottomSheet callback) {
        this.mode = mode;
        this.items = items;
        this.highlightLayout = highlightLayout;
        this.callback = callback;
        this.context = context;
    }

    /**
     * Gives the callback without a highlight layout, which is enough for modes 21 to 25 and 31,
     * since only modes 11 to 13 touch highlightLayout.
     */
    @SuppressLint("ValidFragment")
    public ItemAllBottomSheet(int mode, List<BottomSheetItems> items, CallBackBottomSheet callback) {
        this.mode = mode;
        this.items = items;
        this.callback = callback;
    }

    @SuppressLint("ValidFragment")
    public ItemAllBottomSheet(int mode, List<BottomSheetItems> items) {
        this.mode = mode;
        this.items = items;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Attaching is left to the dialog, so attachToRoot is false.
        final View rootView = inflater.inflate(R.layout.bottom_sheet_all, container, false);

        RecyclerView rvAll;
        // Stays null until a mode branch assigns it; for an unknown mode the method returns before
        // it is used.
        RecyclerView.Adapter adapter = null;

        // Every branch repeats the same RecyclerView setup: a vertical LinearLayoutManager and a
        // fixed size. They differ only in the adapter and in what each click does.
        if (mode == 21) {
            rvAll = rootView.findViewById(R.id.rv_bottomSheetAll);
            rvAll.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            rvAll.setHasFixedSize(true);
            // The first listener gets the tapped TextView; the second gets a row position.
            adapter = new RecyclerViewAdapterBottomSheets(items, new RecyclerViewAdapterBottomSheets.RecyclerViewHolder.OnSiteNameItemClick() {
                @Override
                public void OnSiteNameClick(TextView textView) {
                    // Sends the visible text of the tapped site name, not its position, so the
                    // caller must match on the string.
                    callback.textCallBack(textView.getText().toString());
                    // Closes the sheet once the choice has been delivered, so the pick is reported
                    // only once.
                    ItemAllBottomSheet.this.dismiss();
                }
            }, new RecyclerViewAdapterBottomSheets.RecyclerViewHolder.OnItemClick() {
                @Override
                public void OnItemClick(int position) {

                }
            });
        } else if (mode == 22) {
            rvAll = rootView.findViewById(R.id.rv_bottomSheetAll);
            rvAll.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            rvAll.setHasFixedSize(true);
            adapter = new RecyclerViewAdapterBottomSheets(items, new RecyclerViewAdapterBottomSheets.RecyclerViewHolder.OnSiteNameItemClick() {
                @Override
                public void OnSiteNameClick(TextView textView) {
                    callback.textCallBack(textView.getText().toString());
                    ItemAllBottomSheet.this.dismiss();
                }
            }, new RecyclerViewAdapterBottomSheets.RecyclerViewHolder.OnItemClick() {
                @Override
                public void OnItemClick(int position) {

                }
            });
        } else if (mode == 23) {
            rvAll = rootView.findViewById(R.id.rv_bottomSheetAll);
            rvAll.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            rvAll.setHasFixedSize(true);
            adapter = new RecyclerViewAdapterBottomSheets(items, new RecyclerViewAdapterBottomSheets.RecyclerViewHolder.OnSiteNameItemClick() {
                @Override
                public void OnSiteNameClick(TextView textView) {
                    callback.textCallBack(textView.getText().toString());
                    ItemAllBottomSheet.this.dismiss();
                }
            }, new RecyclerViewAdapterBottomSheets.RecyclerViewHolder.OnItemClick() {
                @Override
                public void OnItemClick(int position) {

                }
            });
        } else if (mode == 25) {
            rvAll = rootView.findViewById(R.id.rv_bottomSheetAll);
            rvAll.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            rvAll.setHasFixedSize(true);
            adapter = new RecyclerViewAdapterBottomSheets(items, new RecyclerViewAdapterBottomSheets.RecyclerViewHolder.OnSiteNameItemClick() {
                @Override
                public void OnSiteNameClick(TextView textView) {
                    callback.textCallBack(textView.getText().toString());
                    ItemAllBottomSheet.this.dismiss();
                }
            }, new RecyclerViewAdapterBottomSheets.RecyclerViewHolder.OnItemClick() {
                @Override
                public void OnItemClick(int position) {

                }
            });
        } else if (mode == 31) {
            rvAll = rootView.findViewById(R.id.rv_bottomSheetAll);
            rvAll.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            rvAll.setHasFixedSize(true);
            adapter = new RecyclerViewAdapterBottomSheets(items, new RecyclerViewAdapterBottomSheets.RecyclerViewHolder.OnSiteNameItemClick() {
                @Override
                public void OnSiteNameClick(TextView textView) {
                    callback.textCallBack(textView.getText().toString());
                    ItemAllBottomSheet.this.dismiss();
                }
            }, new RecyclerViewAdapterBottomSheets.RecyclerViewHolder.OnItemClick() {
                // Only in mode 31 does a row click reach the caller. It sends the position and
                // does not dismiss, so the sheet stays open; a site-name click still sends the
                // text and closes it.
                @Override
                public void OnItemClick(int position) {
                    callback.positionCallBack(position);
                }
            });
        } else if (mode == 11) {
            rvAll = rootView.findViewById(R.id.rv_bottomSheetAll);
            rvAll.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            rvAll.setHasFixedSize(true);
            // The found-result adapter takes one item listener plus the context given to the
            // five-argument constructor.
            adapter = new RecyclerViewAdapterBottomSheetFoundResult(items, new RecyclerViewAdapterBottomSheetFoundResult.onRecyclerViewFoundResultItemClick() {
                @Override
                public void onItemClick(int position) {
                    // Position 0 resets the layout to the non-highlight colour, and any other
                    // position applies the highlight colour. For example, a tap on row 2 paints
                    // the highlight colour, calls positionCallBack(2), then dismisses.
                    if (position == 0) {
                        // The colour comes from the application's resources, reached through the
                        // inflated view's context.
                        highlightLayout.setBackgroundColor(rootView.getContext().getApplicationContext().getResources().getColor(R.color.colorNoneHighlightBackgroundFilter));
                    } else {
                        highlightLayout.setBackgroundColor(rootView.getContext().getApplicationContext().getResources().getColor(R.color.colorHighlightBackgroundFilter));
                    }
                    // The recolouring happens before the callback, so the caller sees the new
                    // background when it handles the position.
                    callback.positionCallBack(position);
                    ItemAllBottomSheet.this.dismiss();
                }
            }, context);
        } else if (mode == 12){
            rvAll = rootView.findViewById(R.id.rv_bottomSheetAll);
            rvAll.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            rvAll.setHasFixedSize(true);
            adapter = new RecyclerViewAdapterBottomSheetFoundResult(items, new RecyclerViewAdapterBottomSheetFoundResult.onRecyclerViewFoundResultItemClick() {
                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        highlightLayout.setBackgroundColor(rootView.getContext().getApplicationContext().getResources().getColor(R.color.colorNoneHighlightBackgroundFilter));
                    } else {
                        highlightLayout.setBackgroundColor(rootView.getContext().getApplicationContext().getResources().getColor(R.color.colorHighlightBackgroundFilter));
                    }
                    callback.positionCallBack(position);
                    ItemAllBottomSheet.this.dismiss();
                }
            }, context);
        } else if (mode == 13){
            rvAll = rootView.findViewById(R.id.rv_bottomSheetAll);
            rvAll.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            rvAll.setHasFixedSize(true);
            adapter = new RecyclerViewAdapterBottomSheetFoundResult(items, new RecyclerViewAdapterBottomSheetFoundResult.onRecyclerViewFoundResultItemClick() {
                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        highlightLayout.setBackgroundColor(rootView.getContext().getApplicationContext().getResources().getColor(R.color.colorNoneHighlightBackgroundFilter));
                    } else {
                        highlightLayout.setBackgroundColor(rootView.getContext().getApplicationContext().getResources().getColor(R.color.colorHighlightBackgroundFilter));
                    }
                    callback.positionCallBack(position);
                    ItemAllBottomSheet.this.dismiss();
                }
            }, context);
        } else if (mode == 24){
            rvAll = rootView.findViewById(R.id.rv_bottomSheetAll);
            rvAll.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            rvAll.setHasFixedSize(true);
            adapter = new RecyclerViewAdapterBottomSheets(items, new RecyclerViewAdapterBottomSheets.RecyclerViewHolder.OnSiteNameItemClick() {
                @Override
                public void OnSiteNameClick(TextView textView) {
                    callback.textCallBack(textView.getText().toString());
                    ItemAllBottomSheet.this.dismiss();
                }
            }, new RecyclerViewAdapterBottomSheets.RecyclerViewHolder.OnItemClick() {
                @Override
                public void OnItemClick(int position) {

                }
            });
        } else {
            // With no view returned, the dialog shows no list content for this mode.
            return null;
        }

        // Reached only when some branch set both rvAll and adapter.
        rvAll.setAdapter(adapter);
        return rootView;
    }
}
