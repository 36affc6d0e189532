// Stand-in for the SmartRefreshLayout pull-to-refresh library; not the real library.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /** Whether scrolling to the end of the content loads more by itself. */
    RefreshLayout setEnableAutoLoadMore(boolean enabled);
}
