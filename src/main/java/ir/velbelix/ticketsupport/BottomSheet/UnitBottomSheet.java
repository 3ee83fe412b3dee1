/*
 * Bottom sheet dialog fragment with no behaviour of its own: onCreateView passes straight to the
 * inherited method, so the sheet shows whatever content that default provides.
 */
package ir.velbelix.ticketsupport.BottomSheet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class UnitBottomSheet extends BottomSheetDialogFragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {



        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
