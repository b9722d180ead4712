/*
 * Robolectric tests that walk through adding, binding, renaming and replacing locks using the
 * app's own pages, against the in-process server and simulated locks. Some tests log in a fresh
 * user and place an unbound lock in range. Others use myLock to bind a lock to a server device
 * kept in mDevice, then use manage to reach a device-management row. Each flow ends with
 * assertions that the server device, the simulated lock's stored credentials and the local
 * greenDAO rows agree. pick, find and clickRow locate picker wheels, texts and list rows inside
 * dialogs and pages.
 */
package com.cydevex.woniuguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cydevex.woniuguanjia.activitys.CommunityActivity;
import com.cydevex.woniuguanjia.activitys.DeviceInfoActivity;
import com.cydevex.woniuguanjia.activitys.DeviceManagementActivity;
import com.cydevex.woniuguanjia.activitys.MainActivity;
import com.cydevex.woniuguanjia.activitys.bind.lock.BindDoorLockFailActivity;
import com.cydevex.woniuguanjia.activitys.bind.lock.BindDoorLockSuccessActivity;
import com.cydevex.woniuguanjia.activitys.bind.lock.BindingDoorLockDeviceActivity;
import com.cydevex.woniuguanjia.activitys.change.device.ChangeDeviceActivity;
import com.cydevex.woniuguanjia.activitys.change.device.ChangeDeviceNameActivity;
import com.cydevex.woniuguanjia.activitys.change.device.ChangeDeviceSuccessActivity;
import com.cydevex.woniuguanjia.activitys.change.name.ChangeNameActivity;
import com.cydevex.woniuguanjia.activitys.change.name.ChangeNameSuccessActivity;
import com.cydevex.woniuguanjia.activitys.device.DeviceActivity;
import com.cydevex.woniuguanjia.activitys.device.InputNameActivity;
import com.cydevex.woniuguanjia.greendao.MyDeviceDao;
import com.cydevex.woniuguanjia.sqlite.BindTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lockdevice.DoorLock;
import lockdevice.LockDevices;
import lockservice.LockServer;

/** J17-J20: adding, renaming and replacing locks, reached from the main screen. */
public class LockManagementTest extends JobTest {

    /**
     * Set by myLock. Tests read its fields again after a flow and expect them to show what the
     * server changed, such as its name or mac.
     */
    private LockServer.Device mDevice;

    @Test
    public void addADoorLock() {
        loggedIn("13900030001", "abc12345");
        // A device named 前门 already exists on a different mac, so entering that name must produce
        // the duplicate-name toast.
        sServer.addDevice("13900030001", "前门", "C0:FF:EE:03:00:09", "33");
        // The lock being added is in range but is not yet known to the server.
        DoorLock lock = LockDevices.addLock("C0:FF:EE:03:00:01", LockDevices.CATEGORY_DOOR_LOCK, 2);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tevToolbarText);
        DeviceActivity devices = next(DeviceActivity.class);
        // The main page is paused and stopped while the device list sits on top of it, and it is
        // resumed only after the list closes.
        controllerOf(main).pause().stop();
        click(devices, R.id.imvAddDevice);
        ShadowDialog.getLatestDialog().findViewById(R.id.tevLock).performClick();
        InputNameActivity input = next(InputNameActivity.class);
        type(input, R.id.edvCode, "前门");
        click(input, R.id.butConfirm);
        waitForToast("设备名称已存在");
        type(input, R.id.edvCode, "后门");
        click(input, R.id.butConfirm);
        BindingDoorLockDeviceActivity binding = next(BindingDoorLockDeviceActivity.class);
        waitForText(binding, "触摸设备开始添加");
        BindDoorLockSuccessActivity success = next(BindDoorLockSuccessActivity.class);
        destroyFinished();
        click(success, R.id.butComplete);

        LockServer.Device device = sServer.deviceByMac("C0:FF:EE:03:00:01");
        assertEquals("后门", device.name);
        // The bind must have written the server's pdevId, dkey and secret into the simulated lock.
        assertEquals(device.pdevId, lock.getPdevId());
        assertEquals(device.dkey, lock.getDkey());
        assertEquals(device.secret, lock.getSecret());
        List<BindTable> rows = SQLiteDaoFactory.create().getBindTableDao().queryBuilder().list();
        // Only the last BindTable row is checked, and it must belong to the new device.
        assertEquals(device.pdevId, rows.get(rows.size() - 1).getPdev_id());

        // Restarting and resuming the device list makes it show the new lock.
        controllerOf(devices).pause().stop().restart().resume();
        waitForText(devices, "后门");
        // Tapping the row is expected to close the list before the main page resumes.
        clickRow(devices, R.id.expandableListView, "后门");
        waitFor("list closed", devices::isFinishing);
        destroyFinished();
        controllerOf(main).restart().resume();
        waitForText(main, "点击可以开锁");
        assertTrue(lock.isConnected());
        click(main, R.id.imvToolbarRight);
        click(next(DeviceManagementActivity.class), R.id.tevDeviceInfo);
        assertTrue(texts(next(DeviceInfoActivity.class)).contains("Ver2.0"));
    }

    @Test
    public void aLockAnsweringAlreadyBoundEndsOnTheFailPageWhoseRetryBindsAgain() {
        loggedIn("13900030002", "abc12345");
        DoorLock lock = LockDevices.addLock("C0:FF:EE:03:00:02", LockDevices.CATEGORY_DOOR_LOCK, 2);
        // The lock refuses the bind, so the flow ends on the fail page. clearRefusals then lets
        // the retry button bind successfully.
        lock.refuse(0x01, 0x01);
        InputNameActivity input = start(InputNameActivity.class);
        type(input, R.id.edvCode, "大门");
        click(input, R.id.butConfirm);
        next(BindingDoorLockDeviceActivity.class);
        BindDoorLockFailActivity fail = next(BindDoorLockFailActivity.class);
        destroyFinished();
        assertTrue(texts(fail).contains("没有搜索到设备，点击可重新搜索"));
        lock.clearRefusals();
        click(fail, R.id.butAddRestart);
        next(BindingDoorLockDeviceActivity.class);
        next(BindDoorLockSuccessActivity.class);
        destroyFinished();
        // The retry succeeded: the lock now holds the dkey that the server issued for its mac.
        assertEquals(sServer.deviceByMac("C0:FF:EE:03:00:02").dkey, lock.getDkey());
    }

    @Test
    public void theBackKeyLeavesTheBindFailPage() {
        loggedIn("13900030007", "abc12345");
        LockDevices.addLock("C0:FF:EE:03:00:07", LockDevices.CATEGORY_DOOR_LOCK, 2).refuse(0x01, 0x01);
        InputNameActivity input = start(InputNameActivity.class);
        type(input, R.id.edvCode, "大门");
        click(input, R.id.butConfirm);
        next(BindingDoorLockDeviceActivity.class);
        BindDoorLockFailActivity fail = next(BindDoorLockFailActivity.class);
        fail.onBackPressed();
        assertTrue(fail.isFinishing());
    }

    @Test
    public void addAnAccessDoor() {
        loggedIn("13800000001", "admin123");
        DoorLock door = LockDevices.addLock("C0:FF:EE:03:00:03", LockDevices.CATEGORY_ACCESS_DOOR, 1);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tevToolbarText);
        DeviceActivity devices = next(DeviceActivity.class);
        click(devices, R.id.imvAddDevice);
        ShadowDialog.getLatestDialog().findViewById(R.id.tevGuard).performClick();
        CommunityActivity community = next(CommunityActivity.class);
        // Each picker's options have to arrive before a choice can be made, so pick keeps
        // reopening the picker until the option appears. The picks are made in order, from
        // community down to unit.
        pick(community, R.id.tevCommunity, "蜗牛公寓");
        pick(community, R.id.tevTypeCommunity, "单元门");
        pick(community, R.id.tevBuilding, "A座");
        pick(community, R.id.tevUnit, "1");
        type(community, R.id.edtName, "A座1单元门禁");
        click(community, R.id.butCommunity);
        next(BindingDoorLockDeviceActivity.class);
        // After the bind search, the app asks for confirmation in a dialog. The test waits until a
        // showing dialog contains that question.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否添加门禁？") != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tevOk).performClick();
        next(BindDoorLockSuccessActivity.class);
        destroyFinished();
        LockServer.Device device = sServer.deviceByMac("C0:FF:EE:03:00:03");
        assertEquals("A座1单元门禁", device.name);
        // The building and entrance chosen in the pickers end up on the server device.
        assertEquals(2001, device.buildingId);
        assertEquals("1", device.entrance);
        assertEquals(device.dkey, door.getDkey());
    }

    @Test
    public void renameALock() {
        DoorLock lock = myLock("13900030004", "C0:FF:EE:03:00:04", "33");
        ChangeNameActivity change = manage(lock, R.id.lltDeviceChangeName, ChangeNameActivity.class);
        type(change, R.id.edtChangeName, "后门!");
        click(change, R.id.butConfirm);
        waitForToast("不允许输入标点符号！");
        // Punctuation is rejected with a toast, the field is cleared and the server name stays
        // unchanged.
        assertEquals("", ((TextView) change.findViewById(R.id.edtChangeName)).getText().toString());
        assertEquals("前门", mDevice.name);
        type(change, R.id.edtChangeName, "后门");
        click(change, R.id.butConfirm);
        next(ChangeNameSuccessActivity.class);
        assertEquals("后门", mDevice.name);
        // The new name must reach three places: the server, the account's bound device and the
        // local MyDevice row.
        assertEquals("后门", Account.create().getBindDevice().mBindName);
        assertEquals("后门", SQLiteDaoFactory.create().getMyDeviceDao().queryBuilder()
                .where(MyDeviceDao.Properties.MMac.eq(mDevice.mac)).unique().mName);
    }

    @Test
    public void replaceTheLockHardware() {
        DoorLock old = myLock("13900030005", "C0:FF:EE:03:00:05", "33");
        // The old dkey is saved before the replacement so it can be compared with the one written
        // to the new hardware.
        String dkey = mDevice.dkey;
        ChangeDeviceNameActivity confirm = manage(old, R.id.tevChangeDevice, ChangeDeviceNameActivity.class);
        // The old lock is removed and a new one added at another mac before confirming, so the
        // replace flow can only find the new hardware.
        LockDevices.remove(old.getMac());
        DoorLock fresh = LockDevices.addLock("C0:FF:EE:03:00:06", LockDevices.CATEGORY_DOOR_LOCK, 3);
        type(confirm, R.id.edvChangeDevice, "abc12345");
        click(confirm, R.id.butConfirm);
        next(ChangeDeviceActivity.class);
        ChangeDeviceSuccessActivity success = next(ChangeDeviceSuccessActivity.class);
        destroyFinished();
        assertTrue(texts(success).contains("更换设备成功"));
        // The new hardware inherits the old device's pdevId, dkey and secret, and both the server
        // device and the MyDevice row switch to its mac.
        assertEquals(mDevice.pdevId, fresh.getPdevId());
        assertEquals(dkey, fresh.getDkey());
        assertEquals(mDevice.secret, fresh.getSecret());
        assertEquals("C0:FF:EE:03:00:06", mDevice.mac);
        assertEquals("C0:FF:EE:03:00:06", SQLiteDaoFactory.create().getMyDeviceDao().queryBuilder()
                .where(MyDeviceDao.Properties.Pdev_id.eq(mDevice.pdevId)).unique().mMac);
    }

    /** A lock of the category bound to a new user of this test, in range; mDevice is its server device. */
    private DoorLock myLock(String phone, String mac, String category) {
        loggedIn(phone, "abc12345");
        mDevice = sServer.addDevice(phone, "前门", mac, category);
        // The category is parsed as hexadecimal, as in the key tests, and the lock is bound with
        // the server device's credentials.
        return LockDevices.addLock(mac, Integer.parseInt(category, 16), 1).bind(mDevice.pdevId, mDevice.dkey, mDevice.secret);
    }

    /** The main page verifies the lock; its right icon opens device management, whose row opens the page. */
    private <T extends Activity> T manage(DoorLock lock, int row, Class<T> page) {
        MainActivity main = start(MainActivity.class);
        // The test waits until the lock is connected and the main page shows its prompt text
        // before it clicks through.
        waitFor("verified", () -> lock.isConnected() && texts(main).contains("点击可以"));
        click(main, R.id.imvToolbarRight);
        DeviceManagementActivity manage = next(DeviceManagementActivity.class);
        click(manage, row);
        return next(page);
    }

    /** Chooses an option in Util's bottom picker that the view opens, once its options have come. */
    private static void pick(Activity activity, int id, String option) {
        // On each attempt the picker is opened again. If no dialog is showing, or its wheel does
        // not list the option yet, the dialog is dismissed and false is returned so that a later
        // attempt can retry.
        waitFor("picker with " + option, () -> {
            click(activity, id);
            Dialog dialog = ShadowDialog.getLatestDialog();
            NumberPicker wheel = dialog == null || !dialog.isShowing() ? null
                    : find(dialog.getWindow().getDecorView(), NumberPicker.class);
            if (wheel == null || wheel.getDisplayedValues() == null
                    || !Arrays.asList(wheel.getDisplayedValues()).contains(option)) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                return false;
            }
            // The wheel is set to the option's index in its displayed values, and the dialog is
            // then confirmed through the view that shows 确定.
            wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(option));
            find(dialog.getWindow().getDecorView(), "确定").performClick();
            return true;
        });
        idle(Duration.ofMillis(300));
    }

    /**
     * A depth-first, pre-order search for the first view of the given type, cast to that type, or
     * null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring case,
        // so a text that is part of a longer one also counts as found.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void clickRow(Activity activity, int listId, String text) {
        AdapterView<?> list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                // Child indexes count only the laid-out rows. Adding the first visible position
                // turns the index into the adapter position that performItemClick and
                // getItemIdAtPosition expect.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // The row was not among the laid-out children; the message lists the page's text.
        throw new AssertionError("no row " + text + " in " + texts(activity));
    }
}
