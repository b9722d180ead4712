/*
 * Toolbar page titled with a history label, holding a pull-to-refresh list. The refresh and
 * load-more handlers only close their indicators after a delay, and initData loads nothing, so
 * this code attaches no adapter or data to the ListView.
 */
package com.cydevex.woniuguanjia;

import android.widget.ListView;

import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class HistoricalRecordActivity extends ToolbarActivity {

    @Override
    public void clickToolbarLeft() {
        // The left toolbar button just closes the page.
        finish();
    }

    @Override
    public int view() {
        return R.layout.activity_historical;
    }

    private ListView mListView;

    @Override
    public void initView() {
        final RefreshLayout refreshLayout = find(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Ends the refresh animation after 2000 ms without fetching anything.
                refreshLayout.finishRefresh(2000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Ends the load-more animation after 2000 ms, likewise without fetching.
                refreshLayout.finishLoadMore(2000);
            }
        });

        mListView = find(R.id.listView);
    }

    @Override
    public String getToolbarText() {
        return "历史记录";
    }

    @Override
    public void initData() {

    }
}
