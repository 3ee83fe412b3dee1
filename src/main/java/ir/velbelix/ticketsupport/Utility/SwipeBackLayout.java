/*
 * Feeds every touch to a ViewDragHelper whose callback moves only the first child, capturing it
 * only when a drag begins at a tracked edge. On release the helper settles the child to one end
 * while the settle runnable repeats each animation frame; when the helper turns idle with the
 * child fully off to the right, the host activity finishes without a transition.
 */
package ir.velbelix.ticketsupport.Utility;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds an activity's content. A drag that starts at the chosen edge slides the content away;
 * let go past a third of the width, the activity finishes, otherwise the content slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        LEFT
    }

    private final ViewDragHelper dragHelper;
    // Moves the released content one step a frame until it rests.
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
            }
        }
    };

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only drags from the edge move the content (see onEdgeDragStarted).
                return false;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                dragHelper.captureChildView(getChildAt(0), pointerId);
            }

            // A nonzero range lets the helper treat horizontal finger movement over clickable
            // children as a drag.
            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the content between its resting place and fully off screen: with width
                // 1080, left -20 becomes 0 and 1200 becomes 1080.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // Releases are judged by position only: with width 1080 the threshold is 360, so
                // left 361 slides off to 1080 and left 360 slides back to 0.
                if (dragHelper.settleCapturedViewAt(child.getLeft() > getWidth() / 3 ? getWidth() : 0, 0)) {
                    ViewCompat.postOnAnimation(SwipeBackLayout.this, settle);
                }
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE && getChildAt(0).getLeft() >= getWidth()) {
                    // The context must be an Activity; the exit animation is turned off because
                    // the content has already slid away.
                    Activity activity = (Activity) getContext();
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
    }

    public void setDragEdge(DragEdge dragEdge) {
        // Every call turns on left-edge tracking, the only DragEdge there is; before it is called
        // no edge is tracked, so no drag ever starts.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }
}
