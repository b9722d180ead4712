/*
 * Shows the page reached after device administrator rights have been transferred away. The back
 * key, the toolbar's left icon and the complete button each call enterMainPager, so every way out
 * takes the same steps. Those steps show a progress dialog, wipe the local record of the bound
 * device, set the operation-type and back-setting flags, and after 500 ms close
 * DeviceManagementActivity and this page.
 */
package com.cydevex.woniuguanjia.activitys;

import android.view.View;
import android.widget.TextView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbarAndDialog;
import com.cydevex.woniuguanjia.bean.get.RequestDevicePresenter;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.greendao.MyDeviceDao;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.log.CoreLogger;

/*
* 转移成功页面
* */
public class MoveSuccessActivity extends BaseViewToolbarAndDialog<RequestDevicePresenter> implements View.OnClickListener{

    @Override
    public RequestDevicePresenter initPresenter() {
        return new RequestDevicePresenter(this);
    }

    @Override
    public boolean[] getToolbarStatus() {//toolbar允许设置的
        // Of the four toolbar flags, only the second is enabled.
        return new boolean[]{false,true,false,false};//toolbar对象设置左右按钮
    }

    @Override
    public void onBackPressed() {//点击物理键的返回
        enterMainPager();
    }

    @Override
    public void clickToolbarLeft() {//点击标题栏返回图标
        enterMainPager();
    }

    private void enterMainPager() {//进入主页面
        // The progress dialog covers the 500 ms wait below, so the pages close after its animation
        // has had time to play.
        showNetworkProgress();//加载框，有一个延迟，为在加载动画结束之后再跳转
        // Runs synchronously before the delay, so the device data is already gone when the
        // management page closes.
        initDevice();//将本地的设备信息删除
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);//转移成功，设置操作记录标识
        CoreAccount.create().setBackSetting(true);//设置退后台标识设置
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeNetworkProgress();//关闭进度条
                // Closes the device management page as well, because the device it showed no
                // longer belongs to this user.
                CoreAccount.finishAppointPager(DeviceManagementActivity.class);//指定终止页面
                finish();//终止本页面
            }
        },500);
    }

    @Override
    public int view() {//视图
        return R.layout.activity_move_success;
    }

    @Override
    public void initView() {
        find(R.id.butComplete).setOnClickListener(this);

        TextView tev_success = find(R.id.tevSuccess);
        TextView tev_show = find(R.id.tevShow);
        tev_success.setText("转移成功");
        tev_show.setText("设备管理员转移成功,你已失去管理权限");

    }

    @Override
    public void onClick(View view) {
        enterMainPager();
    }

    /*
    * 重置绑定设备信息
    * */
    private void initDevice() {
        // The shared Bluetooth object is looked up by key and may be null if none has been stored.
        CoreBluetooth bluetooth = Core.value("bluetooth =");
        if (bluetooth != null) {
            if (bluetooth.isConnection())
                bluetooth.closeConnectionDevice();
        }
        BindDevice bindDevice = Account.create().getBindDevice();
        // Finds the stored row whose Pdev_id matches the bound device; unique() gives null when no
        // row matches.
        MyDevice myDevice = SQLiteDaoFactory.create().getMyDeviceDao().queryBuilder().where(MyDeviceDao.Properties.Pdev_id.eq(bindDevice.getPdevId())).unique();
        if (myDevice != null) {
            CoreLogger.e("删除设备");
            SQLiteDaoFactory.create().getMyDeviceDao().delete(myDevice);
        }
        // Removal here uses the pd id, not the pdev id used for the database lookup above.
        CoreAccount.removeDevice(bindDevice.getPdId());
        // Resets the in-memory binding last, because both ids above are read from it first.
        bindDevice.init();
    }

    @Override
    public View getDialogView() {
        return null;
    }

    @Override
    public String getToolbarText() {
        return "转移管理权限成功";
    }

    @Override
    public void initData() {

    }

    @Override
    public void onNetworkOver(boolean isSuccess) {

    }
}
