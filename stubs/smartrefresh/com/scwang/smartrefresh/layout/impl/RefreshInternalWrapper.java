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

    protected View a;

    protected RefreshInternalWrapper(View wrapper) {
        this.a = wrapper;
    }

    @NonNull
    @Override
    public View getView() {
        return a;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        if (a instanceof RefreshInternal) {
            ((RefreshInternal) a).onInitialized(kernel, height, maxDragHeight);
        }
    }

    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {
        if (a instanceof RefreshInternal) {
            ((RefreshInternal) a).onPulling(percent, offset, height, maxDragHeight);
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        if (a instanceof RefreshInternal) {
            ((RefreshInternal) a).onReleased(refreshLayout, height, maxDragHeight);
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if (a instanceof RefreshInternal) {
            return ((RefreshInternal) a).onFinish(refreshLayout, success);
        }
        return 0;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (a instanceof RefreshInternal) {
            ((RefreshInternal) a).onStateChanged(refreshLayout, oldState, newState);
        }
    }
}
