/*
 * A bottom sheet offering gallery or camera as the picture source. It reports the choice to the
 * constructor's callback as 1 for gallery or 2 for camera, then dismisses itself; the caller
 * decides what each number starts.
 */
package ir.velbelix.ticketsupport.BottomSheet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ir.velbelix.ticketsupport.R;

@SuppressLint("ValidFragment")
public class ChoosePictureBottomSheet extends BottomSheetDialogFragment {

    private RelativeLayout galleryLayout,cameraLayout;
    /**
     * Only set through the constructor; a click calls it directly, so it must be non-null.
     */
    ResultBottomSheetClick callback = null;
    public ChoosePictureBottomSheet(ResultBottomSheetClick callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_choos_picture, container, false);
        galleryLayout = view.findViewById(R.id.rl_ItemGallery);
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClickBottomSheetItem(1);
                dismiss();
            }
        });
        cameraLayout = view.findViewById(R.id.rl_ItemCamera);
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClickBottomSheetItem(2);
                dismiss();
            }
        });
        return view;
    }

    /**
     * Receives the source type: 1 when the gallery item was tapped, 2 for the camera item.
     */
    public interface  ResultBottomSheetClick{
        void onClickBottomSheetItem(int type);
    }
}
