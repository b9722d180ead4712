/*
 * Replacement for com.scwang.smartrefresh.layout.api.RefreshLayout of SmartRefreshLayout 1.x (not
 * served by Maven Central), with the members the app uses. Implemented by SmartRefreshLayout.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /**
     * Ends the refresh after delayed ms.
     */
    RefreshLayout finishRefresh(int delayed);

    /**
     * Ends the load-more after delayed ms.
     */
    RefreshLayout finishLoadMore(int delayed);
}
