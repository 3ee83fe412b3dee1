// Replacement for CatLoadingView (com.roger.catloadinglibrary): a small working stand-in written for this project.
package com.roger.catloadinglibrary;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A loading dialog showing a plain ProgressBar. show() and dismiss() are DialogFragment's own;
 * a second dismiss() returns early there.
 */
public class CatLoadingView extends DialogFragment {

    private boolean canceledOnTouchOutside = true;

    public CatLoadingView() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    // Callers set this right after show(), before the dialog exists; onCreateDialog applies it then.
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancel);
        }
    }
}
