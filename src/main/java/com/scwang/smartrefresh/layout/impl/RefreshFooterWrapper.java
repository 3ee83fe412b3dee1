/*
 * Wraps an arbitrary view so it can act as a refresh footer. A wrapped RefreshInternal is handed a
 * dynamic proxy of RefreshKernel with this object as its invocation handler: the header-directed
 * kernel calls it makes become their footer counterparts, and other calls go on to the real
 * kernel. A plain view only gets its layout background color applied. setNoMoreData passes through
 * to a wrapped RefreshFooter.
 */
package com.scwang.smartrefresh.layout.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 刷新尾部包裹类
 */
public class RefreshFooterWrapper extends RefreshInternalWrapper implements RefreshFooter, InvocationHandler {

    /**
     * The three header-side kernel methods, captured in call order from the priming proxy calls in
     * onInitialized; they stay null until then.
     */
    private Method drawBackgroundMethod;
    private Method remeasureHeightMethod;
    private Method needTouchEventMethod;
    private RefreshKernel kernel;

    public RefreshFooterWrapper(View wrapper) {
        super(wrapper);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        Object result = null;
        // Once the real kernel is set, captured header calls are swapped for footer ones and any
        // other call is forwarded by reflection; before that, nothing is forwarded.
        if (kernel != null) {
            if (method.equals(drawBackgroundMethod)) {
                kernel.requestDrawBackgroundForFooter((Integer) args[0]);
            } else if (method.equals(remeasureHeightMethod)) {
                kernel.requestRemeasureHeightForFooter();
            } else if (method.equals(needTouchEventMethod)) {
                kernel.requestNeedTouchEventWhenLoading((boolean) args[0]);
            } else {
                // Exceptions thrown by the real kernel arrive wrapped in InvocationTargetException
                // and propagate to whoever called the proxy.
                result = method.invoke(kernel, args);
            }
        }
        // Calls returning RefreshKernel hand back the proxy rather than the real kernel's result,
        // so chained calls keep passing through this handler.
        if (method.getReturnType().equals(RefreshKernel.class)) {
            // While the kernel is unset, each call declared on RefreshKernel fills the next empty
            // slot, so the first three such calls decide which methods get swapped.
            if (kernel == null && RefreshKernel.class.equals(method.getDeclaringClass())) {
                if (drawBackgroundMethod == null) {
                    drawBackgroundMethod = method;
                    return proxy;
                }
                if (remeasureHeightMethod == null) {
                    remeasureHeightMethod = method;
                    return proxy;
                }
                if (needTouchEventMethod == null) {
                    needTouchEventMethod = method;
                    return proxy;
                }
            }
            return proxy;
        }
        return result;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        if (wrappedView instanceof RefreshInternal) {
            // The three priming calls must run before this.kernel is assigned and in this order:
            // with kernel still null they are only recorded, into the draw-background, remeasure
            // and touch slots respectively.
            RefreshKernel refreshKernelProxy = (RefreshKernel) Proxy.newProxyInstance(RefreshKernel.class.getClassLoader(), new Class[]{RefreshKernel.class}, this);
            refreshKernelProxy.requestDrawBackgroundForHeader(0);
            refreshKernelProxy.requestRemeasureHeightForHeader();
            refreshKernelProxy.requestNeedTouchEventWhenRefreshing(false);
            this.kernel = kernel;
            ((RefreshInternal) wrappedView).onInitialized(refreshKernelProxy, height, maxDragHeight);
        } else {
            // A view that is not a RefreshInternal gets no proxy; only a background color from
            // SmartRefreshLayout.LayoutParams is requested for the footer.
            ViewGroup.LayoutParams lp = wrappedView.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.LayoutParams) {
                kernel.requestDrawBackgroundForFooter(((SmartRefreshLayout.LayoutParams) lp).backgroundColor);
            }
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (wrappedView instanceof RefreshFooter) {
            return ((RefreshFooter) wrappedView).setNoMoreData(noMoreData);
        }
        // A view that is not a RefreshFooter cannot hold the no-more-data state, so false is
        // returned.
        return false;
    }
}
