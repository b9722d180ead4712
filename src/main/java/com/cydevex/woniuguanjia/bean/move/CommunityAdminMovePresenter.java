/*
 * Presenter for the community admin transfer page; it only passes the activity to BasePresenter
 * and sends no requests, so onDestroy has nothing to release.
 */
package com.cydevex.woniuguanjia.bean.move;

import com.cydevex.woniuguanjia.activitys.CommunityAdminMoveActivity;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;

public class CommunityAdminMovePresenter extends BasePresenter<CommunityAdminMoveActivity> {

    /**
     * CommunityAdminMovePresenter构造方法
     *
     * @param communityAdminMoveActivity 社区管理员转移页面
     */
    public CommunityAdminMovePresenter(CommunityAdminMoveActivity communityAdminMoveActivity) {
        super(communityAdminMoveActivity);
    }

    @Override
    public void onDestroy() {

    }
}
