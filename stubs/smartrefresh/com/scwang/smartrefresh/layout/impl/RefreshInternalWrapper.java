// Replacement for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh.layout): a small working stand-in written for this project.
package com.scwang.smartrefresh.layout.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/** Lets any view sit in a header or footer slot; calls reach it if it is a RefreshInternal. */
public class RefreshInternalWrapper implements RefreshInternal {

    protected View wrappedView;

    protected RefreshInternalWrapper(View wrapper) {
        this.wrappedView = wrapper;
    }

    @NonNull
    @Override
    public View getView() {
        return wrappedView;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        if (wrappedView instanceof RefreshInternal) {
            ((RefreshInternal) wrappedView).onInitialized(kernel, height, maxDragHeight);
        }
    }

    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {
        if (wrappedView instanceof RefreshInternal) {
            ((RefreshInternal) wrappedView).onPulling(percent, offset, height, maxDragHeight);
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        if (wrappedView instanceof RefreshInternal) {
            ((RefreshInternal) wrappedView).onReleased(refreshLayout, height, maxDragHeight);
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if (wrappedView instanceof RefreshInternal) {
            return ((RefreshInternal) wrappedView).onFinish(refreshLayout, success);
        }
        return 0;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (wrappedView instanceof RefreshInternal) {
            ((RefreshInternal) wrappedView).onStateChanged(refreshLayout, oldState, newState);
        }
    }
}
