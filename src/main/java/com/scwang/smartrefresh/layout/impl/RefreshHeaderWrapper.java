package com.scwang.smartrefresh.layout.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 刷新头部包裹类
 */
public class RefreshHeaderWrapper extends RefreshInternalWrapper implements RefreshHeader, InvocationHandler {

    private Method c;
    private Method d;
    private Method e;
    private RefreshKernel b;

    public RefreshHeaderWrapper(View wrapper) {
        super(wrapper);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        Object result = null;
        if (b != null) {
            if (method.equals(c)) {
                b.requestDrawBackgroundForHeader((Integer) args[0]);
            } else if (method.equals(d)) {
                b.requestRemeasureHeightForHeader();
            } else if (method.equals(e)) {
                b.requestNeedTouchEventWhenRefreshing((boolean) args[0]);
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
            refreshKernelProxy.requestDrawBackgroundForFooter(0);
            refreshKernelProxy.requestRemeasureHeightForFooter();
            refreshKernelProxy.requestNeedTouchEventWhenLoading(false);
            this.b = kernel;
            ((RefreshInternal) a).onInitialized(refreshKernelProxy, height, maxDragHeight);
        } else {
            ViewGroup.LayoutParams lp = a.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.LayoutParams) {
                kernel.requestDrawBackgroundForHeader(((SmartRefreshLayout.LayoutParams) lp).backgroundColor);
            }
        }
    }
}
