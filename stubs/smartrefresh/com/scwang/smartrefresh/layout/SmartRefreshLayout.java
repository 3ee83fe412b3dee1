// Replacement for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh.layout): a small working stand-in written for this project.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.impl.RefreshFooterWrapper;
import com.scwang.smartrefresh.layout.impl.RefreshHeaderWrapper;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnStateChangedListener;

/**
 * Pull-to-refresh container. Children: [header,] content [, footer]. A downward drag on a content
 * that cannot scroll up moves it down; released past the header's height (60dp without a header)
 * it calls OnRefreshListener.onRefresh and stays open until finishRefresh(). The footer is laid out
 * below the content and never pulled up (there is no load-more here).
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private View content;
    private RefreshInternal header;
    private RefreshInternal footer;
    private boolean headerInitialized;
    private boolean footerInitialized;
    private int headerBackground;
    private int footerBackground;
    private boolean headerNeedTouch;
    private boolean footerNeedTouch;
    private final Paint paint = new Paint();
    private final int touchSlop;
    private final int defaultThreshold;
    private final RefreshKernel kernel = new Kernel();
    private OnRefreshListener refreshListener;
    private RefreshState state = RefreshState.None;
    private int spinner;
    private float downY;
    private float dragStartY;
    private boolean dragging;

    /**
     * Unlike the library, which also has a one-argument constructor and reads its srl XML
     * attributes here, this stub reads no attributes, so refresh options set in layout XML have no
     * effect.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultThreshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        if (state == RefreshState.Refreshing) {
            if (header != null) {
                // The library waits for the delay that onFinish returns and then animates the
                // header shut. This stub ignores that return value and snaps the content and
                // header back at once.
                header.onFinish(this, success);
            }
            setState(RefreshState.RefreshFinish);
        }
        if (!dragging) {
            moveSpinner(0);
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        View headerView = null;
        View footerView = null;
        if (count == 1) {
            content = getChildAt(0);
        } else if (count == 2 && getChildAt(1) instanceof RefreshFooter) {
            content = getChildAt(0);
            footerView = getChildAt(1);
        } else if (count >= 2) {
            headerView = getChildAt(0);
            content = getChildAt(1);
            footerView = count > 2 ? getChildAt(2) : null;
        }
        if (headerView != null) {
            header = headerView instanceof RefreshHeader ? (RefreshHeader) headerView : new RefreshHeaderWrapper(headerView);
        }
        if (footerView != null) {
            footer = footerView instanceof RefreshFooter ? (RefreshFooter) footerView : new RefreshFooterWrapper(footerView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (content != null) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            width = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (header != null) {
            measureChildWithMargins(header.getView(), widthMeasureSpec, 0, unspecified, 0);
        }
        if (footer != null) {
            measureChildWithMargins(footer.getView(), widthMeasureSpec, 0, unspecified, 0);
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        // First measure, or after requestRemeasureHeightFor*: hand the height and the kernel over
        if (header != null && !headerInitialized) {
            headerInitialized = true;
            int h = header.getView().getMeasuredHeight();
            header.onInitialized(kernel, h, h * 5 / 2);
        }
        if (footer != null && !footerInitialized) {
            footerInitialized = true;
            int h = footer.getView().getMeasuredHeight();
            footer.onInitialized(kernel, h, h * 5 / 2);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (content != null) {
            place(content, getPaddingTop());
        }
        if (header != null) {
            place(header.getView(), getPaddingTop() - header.getView().getMeasuredHeight());
        }
        if (footer != null) {
            place(footer.getView(), getMeasuredHeight() - getPaddingBottom());
        }
    }

    private void place(View child, int top) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int left = getPaddingLeft() + lp.leftMargin;
        top += lp.topMargin;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (spinner > 0 && headerBackground != 0) {
            paint.setColor(headerBackground);
            canvas.drawRect(0, getPaddingTop(), getWidth(), getPaddingTop() + spinner, paint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, a touch on the open header reaches it only if it asked for touches
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && state == RefreshState.Refreshing
                && event.getY() < getPaddingTop() + spinner && !headerNeedTouch) {
            return true;
        }
        return startDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(event)) {
                    int threshold = threshold();
                    int offset = (int) Math.min(Math.max((event.getY() - dragStartY) / 2, 0), threshold * 5 / 2);
                    moveSpinner(offset);
                    setState(offset >= threshold ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    if (header != null) {
                        header.onPulling(offset / (float) threshold, offset, threshold, threshold * 5 / 2);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                break;
            default:
                startDrag(event);
        }
        return true;
    }

    // Starts a pull once a downward move passes the touch slop and the content is at its top
    private boolean startDrag(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (!dragging && event.getActionMasked() == MotionEvent.ACTION_MOVE && state == RefreshState.None
                && content != null && event.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
            dragging = true;
            dragStartY = event.getY();
        }
        return dragging;
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            int threshold = threshold();
            if (header != null) {
                header.onReleased(this, threshold, threshold * 5 / 2);
            }
            // The library animates the spinner to the header height after release, while here
            // content and header jump there in one step.
            moveSpinner(threshold);
            setState(RefreshState.Refreshing);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else {
            moveSpinner(0);
            setState(RefreshState.None);
        }
    }

    private int threshold() {
        return header != null && header.getView().getHeight() > 0 ? header.getView().getHeight() : defaultThreshold;
    }

    private void moveSpinner(int offset) {
        spinner = offset;
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.getView().setTranslationY(offset);
        }
        invalidate();
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, oldState, newState);
        }
        if (refreshListener instanceof OnStateChangedListener) {
            ((OnStateChangedListener) refreshListener).onStateChanged(this, oldState, newState);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public int backgroundColor = 0;

        public LayoutParams(Context context, AttributeSet attrs) {
            // Unlike the library, which reads srlBackgroundColor and the spinner style from XML in
            // this constructor, this stub reads only size and margins. backgroundColor therefore
            // stays 0, and nothing in this class reads it.
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    // The footer's colour and touch flag are kept, but the footer never opens here
    private class Kernel implements RefreshKernel {

        @Override
        public RefreshKernel requestDrawBackgroundForHeader(int backgroundColor) {
            headerBackground = backgroundColor;
            invalidate();
            return this;
        }

        @Override
        public RefreshKernel requestDrawBackgroundForFooter(int backgroundColor) {
            footerBackground = backgroundColor;
            return this;
        }

        @Override
        public RefreshKernel requestRemeasureHeightForHeader() {
            headerInitialized = false;
            requestLayout();
            return this;
        }

        @Override
        public RefreshKernel requestRemeasureHeightForFooter() {
            footerInitialized = false;
            requestLayout();
            return this;
        }

        @Override
        public RefreshKernel requestNeedTouchEventWhenRefreshing(boolean request) {
            headerNeedTouch = request;
            return this;
        }

        @Override
        public RefreshKernel requestNeedTouchEventWhenLoading(boolean request) {
            footerNeedTouch = request;
            return this;
        }
    }
}
