/*
 * Replacement for com.scwang.smartrefresh.layout.listener.OnRefreshListener of SmartRefreshLayout
 * 1.x (not served by Maven Central): called when the content is pulled down far enough.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
