// Replacement for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh.layout): a small working stand-in written for this project.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
