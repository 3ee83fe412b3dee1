// Replacement for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh.layout): a small working stand-in written for this project.
package com.scwang.smartrefresh.layout.api;

/** The refresh container as listeners and headers see it. */
public interface RefreshLayout {

    RefreshLayout finishRefresh(boolean success);
}
