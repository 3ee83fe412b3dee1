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

    private Method c;
    private Method d;
    private Method e;
    private RefreshKernel b;

    public RefreshFooterWrapper(View wrapper) {
        super(wrapper);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        Object result = null;
        if (b != null) {
            if (method.equals(c)) {
                b.requestDrawBackgroundForFooter((Integer) args[0]);
            } else if (method.equals(d)) {
                b.requestRemeasureHeightForFooter();
            } else if (method.equals(e)) {
                b.requestNeedTouchEventWhenLoading((boolean) args[0]);
            } else {
                result = method.invoke(b, args);
            }
        }
        if (method.getReturnType().equals(RefreshKernel.class)) {
            if (b == null && RefreshKernel.class.equals(method.getDeclaringClass())) {
                if (c == null) {
                    c = method;
                    return proxy;
                }
                if (d == null) {
                    d = method;
                    return proxy;
                }
                if (e == null) {
                    e = method;
                    return proxy;
                }
            }
            return proxy;
        }
        return result;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        if (a instanceof RefreshInternal) {
            Class[] classes = {RefreshKernel.class};
            Object o = Proxy.newProxyInstance(RefreshKernel.class.getClassLoader(), classes, this);
            RefreshKernel refreshKernelProxy = (RefreshKernel) o;
            refreshKernelProxy.requestDrawBackgroundForHeader(0);
            refreshKernelProxy.requestRemeasureHeightForHeader();
            refreshKernelProxy.requestNeedTouchEventWhenRefreshing(false);
            this.b = kernel;
            ((RefreshInternal) a).onInitialized(refreshKernelProxy, height, maxDragHeight);
        } else {
            ViewGroup.LayoutParams lp = a.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.LayoutParams) {
                kernel.requestDrawBackgroundForFooter(((SmartRefreshLayout.LayoutParams) lp).backgroundColor);
            }
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (a instanceof RefreshFooter) {
            return ((RefreshFooter) a).setNoMoreData(noMoreData);
        }
        return false;
    }
}
