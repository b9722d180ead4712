/*
 * Drives the device management page end to end against a lock from LockDevices and the server
 * sServer. Each test logs in a fresh admin and binds a lock with myLock, then opens management
 * through manage. manage waits on the main page until the lock has connected. The test then acts
 * on a control and polls until the lock or the server reflects the change. myLock must run before
 * anything that reads mDevice, since it logs in and sets that field. page clicks a management row
 * and returns the activity that the click starts, so a test walks the main page, management and a
 * sub page in that order.
 */
package com.cydevex.woniuguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.cydevex.woniuguanjia.activitys.DeviceInfoActivity;
import com.cydevex.woniuguanjia.activitys.DeviceManagementActivity;
import com.cydevex.woniuguanjia.activitys.MainActivity;
import com.cydevex.woniuguanjia.activitys.delete.DeleteDeviceNoAdminActivity;
import com.cydevex.woniuguanjia.activitys.delete.DeleteDeviceShowActivity;
import com.cydevex.woniuguanjia.activitys.setting.FactorySettingActivity;
import com.cydevex.woniuguanjia.activitys.setting.FactorySettingFailActivity;
import com.cydevex.woniuguanjia.activitys.setting.FactorySettingSuccessActivity;
import com.cydevex.woniuguanjia.greendao.MyDeviceDao;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;

import org.junit.Test;

import lockdevice.DoorLock;
import lockdevice.LockDevices;
import lockservice.LockServer;

/** J21-J26: settings, device info, factory reset and delete on the device management page. */
public class LockSettingsTest extends JobTest {

    /**
     * Server device of the lock that the latest myLock call bound. It is set anew in each test and
     * read by the asserts that look up the server and the account database by its pdevId.
     */
    private LockServer.Device mDevice;

    @Test
    public void setTheVolume() {
        DoorLock lock = myLock("13900030011", "C0:FF:EE:03:00:11", "33");
        DeviceManagementActivity manage = manage(lock);
        SeekBar bar = manage.findViewById(R.id.skDeviceVoice);
        // drag taps at 5 steps along the bar, and the wait then polls the lock until the app has
        // sent that volume to it.
        drag(bar, 5);
        waitFor("volume", () -> lock.getVolume() == 5);
        // The bar keeps the dragged progress once the lock holds the value.
        assertEquals(5, bar.getProgress());
    }

    @Test
    public void switchTheLatchAutoCloseOff() {
        // A lock of category "34". The auto close toggle must be shown for it before the click
        // turns it off on the lock.
        DoorLock latch = myLock("13900030012", "C0:FF:EE:03:00:12", "34");
        DeviceManagementActivity manage = manage(latch);
        View toggle = manage.findViewById(R.id.autoSwitchCompat);
        assertTrue(toggle.isShown());
        toggle.performClick();
        waitFor("auto close off", () -> !latch.isAutoClose());
    }

    @Test
    public void deviceInfoShowsTheVersionsAndALongPressReversesTheDirection() {
        DoorLock lock = myLock("13900030013", "C0:FF:EE:03:00:13", "33");
        // The info page must show both parts of this name, LK7 and HD9, as texts, along with
        // Ver1.0.
        lock.setName("LK7:HD9");
        DeviceInfoActivity info = page(manage(lock), R.id.tevDeviceInfo, DeviceInfoActivity.class);
        String texts = texts(info);
        assertTrue(texts, texts.contains("HD9") && texts.contains("LK7") && texts.contains("Ver1.0"));
        View touch = info.findViewById(R.id.touchView);
        long now = SystemClock.uptimeMillis();
        // A press held down on the touch view reveals the reverse control. The matching up event,
        // timed 4500 ms after the down, is sent only once that control is visible.
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        View reverse = info.findViewById(R.id.tevReverse);
        waitFor("reverse shown", () -> reverse.getVisibility() == View.VISIBLE);
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now + 4500, MotionEvent.ACTION_UP, 10, 10, 0));
        reverse.performClick();
        waitForToast("设置成功");
        // After the reverse click and its success toast, the lock's direction reads 1.
        assertEquals(1, lock.getDirection());
    }

    @Test
    public void factoryResetUnbindsTheLock() {
        DoorLock lock = myLock("13900030014", "C0:FF:EE:03:00:14", "33");
        DeviceManagementActivity manage = manage(lock);
        // The factory setting row opens the reset page, and its password field takes the login
        // password that myLock used.
        FactorySettingActivity reset = page(manage, R.id.lltDeviceFactorySetting, FactorySettingActivity.class);
        type(reset, R.id.edtSet, "abc12345");
        click(reset, R.id.butConfirm);
        FactorySettingSuccessActivity success = next(FactorySettingSuccessActivity.class);
        // A successful reset is checked four ways: the lock is unbound, the server no longer has
        // the device, the account database has no row for its pdevId, and the in-memory device
        // list is empty.
        assertFalse(lock.isBound());
        assertNull(sServer.device(mDevice.pdevId));
        assertNull(SQLiteDaoFactory.create().getMyDeviceDao().queryBuilder()
                .where(MyDeviceDao.Properties.Pdev_id.eq(mDevice.pdevId)).unique());
        assertTrue(CoreAccount.getDevices().isEmpty());
        click(success, R.id.butComplete);
        // Completing finishes both the success page and the management page behind it.
        waitFor("management closed", () -> manage.isFinishing() && success.isFinishing());
    }

    @Test
    public void aLockRefusingTheResetEndsOnTheFailPage() {
        DoorLock lock = myLock("13900030015", "C0:FF:EE:03:00:15", "33");
        FactorySettingActivity reset = page(manage(lock), R.id.lltDeviceFactorySetting, FactorySettingActivity.class);
        // This is set before the confirm, so the lock refuses the reset command. The lock then
        // stays bound and the server keeps the same device.
        lock.refuse(0x55, 0x01);
        type(reset, R.id.edtSet, "abc12345");
        click(reset, R.id.butConfirm);
        FactorySettingFailActivity fail = next(FactorySettingFailActivity.class);
        assertTrue(texts(fail).contains("恢复出厂设置失败！"));
        assertTrue(lock.isBound());
        assertEquals(mDevice, sServer.device(mDevice.pdevId));
    }

    @Test
    public void aUserWhoIsNoAdminDeletesTheDevice() {
        DoorLock lock = myLock("13900030016", "C0:FF:EE:03:00:16", "33");
        // Adds a phone key for a second user, who then logs in. For that user the same row opens
        // the delete page instead of the factory reset page.
        int kindex = sServer.addPhoneKey(mDevice.pdevId, "13900030026", "13900030026", 0).kindex;
        loggedIn("13900030026", "abc12345");
        DeviceManagementActivity manage = manage(lock);
        assertTrue(texts(manage).contains("删除设备"));
        DeleteDeviceNoAdminActivity delete = page(manage, R.id.lltDeviceFactorySetting, DeleteDeviceNoAdminActivity.class);
        type(delete, R.id.edtSet, "abc12345");
        click(delete, R.id.butConfirm);
        DeleteDeviceShowActivity shown = next(DeleteDeviceShowActivity.class);
        // Deleting removes that user's key index from the server device's keys.
        assertFalse(mDevice.keys.containsKey(kindex));
        click(shown, R.id.butAddWait);
        // After the button on the shown page, the local database row for the device and the
        // in-memory list are both gone.
        assertNull(SQLiteDaoFactory.create().getMyDeviceDao().queryBuilder()
                .where(MyDeviceDao.Properties.Pdev_id.eq(mDevice.pdevId)).unique());
        assertTrue(CoreAccount.getDevices().isEmpty());
        waitFor("management closed", () -> manage.isFinishing() && shown.isFinishing());
    }

    /** A lock of the category bound to a new admin of this test, in range; mDevice is its server device. */
    private DoorLock myLock(String phone, String mac, String category) {
        // Logs in first, so the server device and the app's account belong to this phone.
        loggedIn(phone, "abc12345");
        mDevice = sServer.addDevice(phone, "前门", mac, category);
        // The category string is read as hex, so "33" gives 0x33 to the lock. The lock is bound
        // with the server's pdevId, dkey and secret, so the app and the lock share the same keys.
        return LockDevices.addLock(mac, Integer.parseInt(category, 16), 1).bind(mDevice.pdevId, mDevice.dkey, mDevice.secret);
    }

    /** The main page verifies the lock; its right icon opens device management. */
    private DeviceManagementActivity manage(DoorLock lock) {
        MainActivity main = start(MainActivity.class);
        // The check for "点击可以" matches both "点击可以开锁" and "点击可以关锁", so it passes whether the door
        // is open or closed.
        waitFor("verified", () -> lock.isConnected() && texts(main).contains("点击可以"));
        click(main, R.id.imvToolbarRight);
        return next(DeviceManagementActivity.class);
    }

    /**
     * Clicks a management row and returns the activity of the given class that the click starts,
     * as next finds it.
     */
    private <T extends Activity> T page(DeviceManagementActivity manage, int row, Class<T> page) {
        click(manage, row);
        return next(page);
    }

    /** Drags the bar's thumb to a step, as a finger does. */
    private static void drag(SeekBar bar, int step) {
        // x lies step/max of the way across the track, measured inside the padding. For a 100 px
        // bar with no padding, max 10 and step 5, x is 100*5/10 = 50.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * step / (float) bar.getMax();
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap that moves the thumb there.
        // onTouchEvent is called on the bar directly, not through dispatch.
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
