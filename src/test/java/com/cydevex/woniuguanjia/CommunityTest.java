/*
 * Checks the seeded community admin's pages and the sync of key permissions to a community door.
 * Most tests log in as ADMIN through managerPage, choose a community row with open, and fill in
 * forms with type and pick, which chooses a value on a bottom wheel dialog. Outcomes are read from
 * the LockDevices fobs and locks and from the state sServer holds. Tests lock sServer where they
 * read or write that state while the app runs. After each test, dropKeysOnSeededDoors takes off
 * the keys these tests added to the two seeded doors.
 */
package com.cydevex.woniuguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cydevex.woniuguanjia.activitys.AddCommunityBluetoothKeyActivity;
import com.cydevex.woniuguanjia.activitys.AuthorizationDeviceActivity;
import com.cydevex.woniuguanjia.activitys.DeviceManagementActivity;
import com.cydevex.woniuguanjia.activitys.MainActivity;
import com.cydevex.woniuguanjia.activitys.ManagerCommunityActivity;
import com.cydevex.woniuguanjia.activitys.SyncKeyAdministrationActivity;
import com.cydevex.woniuguanjia.activitys.bind.bluetooth.community.BindCommunityBluetoothKeyActivity;
import com.cydevex.woniuguanjia.activitys.bind.bluetooth.community.BindCommunityBluetoothKeySuccessActivity;
import com.cydevex.woniuguanjia.activitys.bind.bluetooth.community.BindCommunityKeyFailActivity;
import com.cydevex.woniuguanjia.activitys.UserAddCommunityActivity;
import com.cydevex.woniuguanjia.activitys.device.DeviceActivity;
import com.cydevex.woniuguanjia.community.activitys.bind.bluetooth.BindBluetoothKeyActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import jake.yang.core.library.utils.preferences.CoreSP;
import lockdevice.DoorLock;
import lockdevice.KeyFob;
import lockdevice.LockDevices;
import lockservice.LockServer;

/**
 * J39-J43: the seeded community admin's pages, reached from the main page (title → DeviceActivity →
 * 管理社区), and the key-permission sync of a community door (main page → 设备管理).
 */
public class CommunityTest extends JobTest {

    private static final String ADMIN = "13800000001";
    private static final String RESIDENT = "13900060001";
    /**
     * pdevIds of the seeded community doors. The fob tests expect their entries in this order.
     */
    private static final String[] SEEDED_DOORS = {"AQIDBAUGBwg=", "CQoLDA0ODxA="};
    /**
     * All three fob addresses share the prefix F0:0B:00:06, which the cleanup matches on.
     */
    private static final String FOB = "F0:0B:00:06:00:01";
    private static final String FOB2 = "F0:0B:00:06:00:02";
    private static final String FOB3 = "F0:0B:00:06:00:03";

    /** Takes the keys of this class's fobs and phones off the seeded doors again. */
    @After
    public void dropKeysOnSeededDoors() {
        // Holds sServer's lock while editing its key maps, as the other reads in this class do.
        synchronized (sServer) {
            for (String pdevId : SEEDED_DOORS) {
                // Removes keys by holder: any fob address that starts with F0:0B:00:06 or any
                // phone that starts with 1390006, which covers RESIDENT and the other 1390006
                // phones used here.
                sServer.device(pdevId).keys.values().removeIf(key -> key.adevId.startsWith("F0:0B:00:06")
                        || key.adevId.startsWith("1390006"));
            }
        }
    }

    /** J39. */
    @Test
    public void managedCommunitiesAreListedAndARowsDialogOpensAPageForThatCommunity() {
        ManagerCommunityActivity manager = managerPage();
        waitForText(manager, "蜗牛公寓");
        assertTrue(texts(manager).contains("蜗牛花园"));
        // Row 1 is the second community. Opening its guard item saves that community's id and dkey
        // in CoreSP for the next page.
        AddCommunityBluetoothKeyActivity keys = open(manager, 1, R.id.tevGuard, AddCommunityBluetoothKeyActivity.class);
        assertEquals(102, CoreSP.create().value(ManagerCommunityActivity.PAGER_COMMUNITY_ID));
        assertEquals("QEFCQ0RFRkdISUpLTE1OTw==", CoreSP.create().value(ManagerCommunityActivity.PAGER_COMMUNITY_DKEY));
        assertTrue(texts(keys).contains("分发蓝牙钥匙"));
    }

    /** J40. */
    @Test
    public void anAddedResidentIsListedAndAMalformedPhoneIsRefused() {
        UserAddCommunityActivity add = open(managerPage(), 0, R.id.tevLock, UserAddCommunityActivity.class);
        waitForText(add, "蜗牛花园");
        type(add, R.id.edvName, "王五");
        // A phone that starts with 2 is refused when the next field, the sex wheel, is tapped.
        type(add, R.id.edvPhone, "2390006001");
        click(add, R.id.tevSex);
        waitForToast("手机号格式错误");
        type(add, R.id.edvPhone, RESIDENT);
        pick(add, R.id.tevSex, "女");
        pick(add, R.id.tevBuilding, "2号楼");
        pick(add, R.id.tevUnit, "1");
        pick(add, R.id.tevFloor, "7");
        pick(add, R.id.tevRoom, "02");
        click(add, R.id.butCommunity);
        waitForToast("添加成功！");
        waitFor("the page closes", add::isFinishing);
        // The server's resident record in community 101 carries the picked values, with the picked
        // building stored as id 1002.
        LockServer.Resident resident = resident(101, RESIDENT);
        assertEquals("王五", resident.nickname);
        assertEquals("女", resident.gender);
        assertEquals(1002, resident.buildingId);
        assertEquals("7", resident.floor);
        assertEquals("02", resident.door);
    }

    /** J41. */
    @Test
    public void anOrdinaryFobGetsAnEntryForEachDoorOfTheResident() {
        // The fob is added to LockDevices before the form, so it exists when binding starts.
        KeyFob fob = LockDevices.addFob(FOB, 1);
        AddCommunityBluetoothKeyActivity form = open(managerPage(), 0, R.id.tevGuard, AddCommunityBluetoothKeyActivity.class);
        type(form, R.id.edvPhone, "13800000002");
        pick(form, R.id.tevKeyType, "普通钥匙");
        click(form, R.id.butNext);
        AuthorizationDeviceActivity devices = next(AuthorizationDeviceActivity.class);
        waitForText(devices, "蜗牛花园东门");
        assertTrue(texts(devices).contains("1号楼1单元门禁"));
        ViewGroup grid = devices.findViewById(R.id.gridView);
        // Tapping every checkbox clears the preselected doors, so next is refused. A second pass
        // selects the doors again.
        for (int i = 0; i < grid.getChildCount(); i++) grid.getChildAt(i).findViewById(R.id.cexSelect).performClick();
        click(devices, R.id.butNext);
        waitForToast("请先选择设备！");
        for (int i = 0; i < grid.getChildCount(); i++) grid.getChildAt(i).findViewById(R.id.cexSelect).performClick();
        click(devices, R.id.butNext);
        next(BindCommunityBluetoothKeyActivity.class);
        // Binding goes from the bind page to the success page with no further taps.
        next(BindCommunityBluetoothKeySuccessActivity.class);
        // Each selected door gets one fob entry, in SEEDED_DOORS order, and one server key under
        // the fob's address.
        List<KeyFob.FobEntry> entries = fob.getEntries();
        assertEquals(2, entries.size());
        assertEquals(SEEDED_DOORS[0], entries.get(0).getPdevId());
        assertEquals(SEEDED_DOORS[1], entries.get(1).getPdevId());
        assertEquals(2, entries.get(1).getType());
        assertEquals(2, fobKeys(FOB));
    }

    /** J42. */
    @Test
    public void aSuperFobLearnsTheCommunityKey() {
        KeyFob fob = LockDevices.addFob(FOB3, 1);
        AddCommunityBluetoothKeyActivity form = open(managerPage(), 0, R.id.tevGuard, AddCommunityBluetoothKeyActivity.class);
        type(form, R.id.edvPhone, "13900060003");
        pick(form, R.id.tevKeyType, "超级钥匙");
        type(form, R.id.edvName, "赵六");
        pick(form, R.id.tevSex, "男");
        pick(form, R.id.tevRole, "安保人员");
        // A super key skips the door choice, so the bind page follows the form directly.
        click(form, R.id.butNext);
        next(BindCommunityBluetoothKeyActivity.class);
        next(BindCommunityBluetoothKeySuccessActivity.class);
        // The fob's single entry carries type 3 and the community's AES value.
        KeyFob.FobEntry entry = fob.getEntries().get(0);
        assertEquals(3, entry.getType());
        assertEquals("202122232425262728292A2B2C2D", entry.getAes14());
        List<LockServer.SuperKey> keys = sServer.community(101).superKeys;
        // The newest super key is the last one in the list and holds the typed phone and role.
        LockServer.SuperKey key = keys.get(keys.size() - 1);
        assertEquals("13900060003", key.phone);
        assertEquals("安保人员", key.role);
    }

    /** J43. */
    @Test
    public void keyPermissionsSyncToTheDeviceWithARetryOfTheRefusedOnes() {
        // Binds a lock to the first seeded door so that the sync runs against it.
        DoorLock door = LockDevices.addLock("C0:FF:EE:00:01:01", 0x31, 1)
                .bind("AQIDBAUGBwg=", "EBESExQVFhcYGRobHB0eHw==", "EjQ=");
        // A phone key on that door is marked disabled on the server, and the lock has to end up
        // with it disabled.
        LockServer.Key off = sServer.addPhoneKey("AQIDBAUGBwg=", "13900060004", "孙七", 0);
        off.status = "disabled";
        // The lock refuses at first, so the first pass of the sync shows the hardware-failure
        // toast.
        door.refuse(0x05, 0x01);
        SyncKeyAdministrationActivity sync = syncPage();
        waitForToast("硬件交互失败，请稍后再试！");
        // Refusals are cleared before the retry dialog's OK is pressed, so the retry succeeds.
        door.clearRefusals();
        Dialog dialog = waitForDialog("部分权限同步失败");
        dialog.findViewById(R.id.tevOk).performClick();
        dialog = waitForDialog("权限同步成功");
        assertTrue(door.getDisabledKeys().contains(off.kindex));
        // The server status is set back to enabled while the success dialog shows. After tevNo,
        // the upload sets it to disabled again, which shows that the lock's state is sent.
        synchronized (sServer) {
            off.status = "enabled";
        }
        dialog.findViewById(R.id.tevNo).performClick();
        // The page finishes when its upload is done.
        waitFor("the upload", () -> sync.isFinishing());
        synchronized (sServer) {
            assertEquals("disabled", off.status);
        }
    }

    /** J43, the last key refused too. */
    @Test
    public void aSyncWhoseLastKeyIsRefusedEndsOnTheRetryDialog() {
        DoorLock door = LockDevices.addLock("C0:FF:EE:00:01:01", 0x31, 1)
                .bind("AQIDBAUGBwg=", "EBESExQVFhcYGRobHB0eHw==", "EjQ=");
        // The refusal is set before the only phone key is added, so the last key of the sync is
        // refused and the retry dialog stays up with its OK shown.
        door.refuse(0x05, 0x01);
        sServer.addPhoneKey("AQIDBAUGBwg=", "13900060005", "周八", 0);
        syncPage();
        Dialog dialog = waitForDialog("部分权限同步失败");
        assertTrue(dialog.findViewById(R.id.tevOk).isShown());
    }

    private SyncKeyAdministrationActivity syncPage() {
        // Logs in as ADMIN and waits for the main page's ready text and the seeded door name. It
        // then opens device management, where the item with id lltDeviceAuthorizedCode leads to
        // the sync page.
        loggedIn(ADMIN, "admin123");
        MainActivity main = start(MainActivity.class);
        waitForText(main, "点击可以开锁");
        assertTrue(texts(main).contains("1号楼1单元门禁"));
        main.findViewById(R.id.imvToolbarRight).performClick();
        DeviceManagementActivity manage = next(DeviceManagementActivity.class);
        waitForText(manage, "同步钥匙权限");
        click(manage, R.id.lltDeviceAuthorizedCode);
        return next(SyncKeyAdministrationActivity.class);
    }

    /** J41, a phone that is no resident (322). */
    @Test
    public void aPhoneThatIsNoResidentOpensTheResidentPageWithIt() {
        AddCommunityBluetoothKeyActivity form = open(managerPage(), 0, R.id.tevGuard, AddCommunityBluetoothKeyActivity.class);
        // This phone is not a resident, so next opens the resident form with the phone filled in
        // and disabled.
        type(form, R.id.edvPhone, "13900060002");
        pick(form, R.id.tevKeyType, "普通钥匙");
        click(form, R.id.butNext);
        UserAddCommunityActivity add = next(UserAddCommunityActivity.class);
        TextView phone = add.findViewById(R.id.edvPhone);
        assertEquals("13900060002", phone.getText().toString());
        assertFalse(phone.isEnabled());
    }

    /** J41, the second door refused by the fob. */
    @Test
    public void aDeviceFailingInTheQueueEndsOnTheFailPageWhichDeletesTheRunsKeys() {
        BindCommunityKeyFailActivity fail = failPage();
        // The wait button deletes the keys made in this run and closes the fail page.
        click(fail, R.id.butBindBluetoothWait);
        waitFor("the run's keys deleted", () -> fobKeys(FOB2) == 0);
        waitFor("the fail page closes", fail::isFinishing);
    }

    /** J41: a retry deletes both keys of the run and then opens the bind page once. */
    @Test
    public void aRetryFromTheFailPageOpensTheBindPageOnce() {
        // After the retry, every started intent is drained and counted, so a second start of the
        // bind page fails the test.
        click(failPage(), R.id.butBindBluetoothRestart);
        waitFor("the run's keys deleted", () -> fobKeys(FOB2) == 0);
        // A second of looper time lets any extra start happen before the count.
        idle(Duration.ofSeconds(1));
        int binds = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (BindBluetoothKeyActivity.class.getName().equals(intent.getComponent().getClassName())) binds++;
        }
        assertEquals(1, binds);
    }

    private BindCommunityKeyFailActivity failPage() {
        // A separate fob address keeps this run's keys apart from the other fob tests in fobKeys.
        KeyFob fob = LockDevices.addFob(FOB2, 1);
        AddCommunityBluetoothKeyActivity form = open(managerPage(), 0, R.id.tevGuard, AddCommunityBluetoothKeyActivity.class);
        type(form, R.id.edvPhone, "13800000002");
        pick(form, R.id.tevKeyType, "普通钥匙");
        click(form, R.id.butNext);
        AuthorizationDeviceActivity devices = next(AuthorizationDeviceActivity.class);
        waitForText(devices, "蜗牛花园东门");
        // Next is clicked with the preselection kept, so both seeded doors are queued.
        click(devices, R.id.butNext);
        next(BindCommunityBluetoothKeyActivity.class);
        // Once the first door's entry is written, the fob refuses the next write, so the second
        // door fails.
        waitFor("the first entry", () -> fob.getEntries().size() == 1);
        fob.refuse(0x02, 0x01);
        BindCommunityKeyFailActivity fail = next(BindCommunityKeyFailActivity.class);
        // Both server keys of the run exist before the fail page's buttons delete them.
        assertEquals(2, fobKeys(FOB2));
        return fail;
    }

    /**
     * Counts the keys on the two seeded doors held by the given fob address: 2 after a full run, 0
     * after the run's keys are deleted.
     */
    private static int fobKeys(String mac) {
        int count = 0;
        synchronized (sServer) {
            for (String pdevId : SEEDED_DOORS) {
                for (LockServer.Key key : sServer.device(pdevId).keys.values()) {
                    if (mac.equals(key.adevId)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private <T extends Activity> T open(ManagerCommunityActivity manager, int row, int item, Class<T> page) {
        ListView list = manager.findViewById(R.id.livManagerCommunity);
        // Waits until the list holds more than row items, so row is a valid index.
        waitFor("communities", () -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        // getView builds a new row view to pass as the clicked view. The row's dialog then offers
        // the item that opens the page.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        return next(page);
    }

    /** Chooses a name on Util's bottom wheel that a tap on the view opens. */
    private static void pick(Activity activity, int id, String name) {
        // The tap opens the wheel dialog, and the first NumberPicker found in its window is the
        // wheel.
        click(activity, id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker wheel = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        // The value is the name's position among the displayed values. indexOf gives -1 for a name
        // that is not on the wheel.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(name));
        // The wheel's parent's first child is taken as the button bar, and its third child
        // confirms. Idling the looper then applies the choice.
        ViewGroup bar = (ViewGroup) ((ViewGroup) wheel.getParent()).getChildAt(0);
        bar.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Linear search of the community's residents that returns null when the phone is not among
     * them.
     */
    private static LockServer.Resident resident(int community, String phone) {
        for (LockServer.Resident resident : sServer.community(community).residents) {
            if (resident.phone.equals(phone)) {
                return resident;
            }
        }
        return null;
    }

    /**
     * The toolbar title opens DeviceActivity, whose manager link opens the community list.
     */
    private ManagerCommunityActivity managerPage() {
        loggedIn(ADMIN, "admin123");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tevToolbarText).performClick();
        DeviceActivity devices = next(DeviceActivity.class);
        click(devices, R.id.tevManager);
        return next(ManagerCommunityActivity.class);
    }

    /**
     * Waits for a showing dialog whose visible texts include the text, then returns that latest
     * dialog.
     */
    private static Dialog waitForDialog(String text) {
        waitFor("dialog " + text, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Works like JobTest's texts but reads a dialog's window.
     */
    private static String texts(Dialog dialog) {
        StringBuilder builder = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), builder);
        return builder.toString();
    }

    private static void collect(View view, StringBuilder builder) {
        // Children are walked whatever their parent's visibility, so a visible TextView under a
        // hidden parent still counts, and an empty text adds a bare newline.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            builder.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), builder);
            }
        }
    }

    /**
     * Depth-first search in child order, starting with the view itself, that returns the first
     * match or null.
     */
    private static <V extends View> V find(View view, Class<V> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
