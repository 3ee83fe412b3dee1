// Replacement for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh.layout): a small working stand-in written for this project.
package com.scwang.smartrefresh.layout.api;

/** Requests a header or footer makes to its layout; each returns the kernel itself. */
public interface RefreshKernel {

    RefreshKernel requestDrawBackgroundForHeader(int backgroundColor);

    RefreshKernel requestDrawBackgroundForFooter(int backgroundColor);

    RefreshKernel requestRemeasureHeightForHeader();

    RefreshKernel requestRemeasureHeightForFooter();

    RefreshKernel requestNeedTouchEventWhenRefreshing(boolean request);

    RefreshKernel requestNeedTouchEventWhenLoading(boolean request);
}
