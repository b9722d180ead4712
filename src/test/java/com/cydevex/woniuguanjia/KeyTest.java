/*
 * Robolectric tests that drive a bound lock's key screens from end to end, against an in-process
 * lock server and simulated lock and fob devices. They check the outcome in three places: the
 * server's key map, the simulated hardware and the local greenDAO tables. Each test first calls
 * adminLock to register and bind a lock for a logged-in user. keyPage then walks from the main
 * page to KeyActivity and records every page it opens in mPages, which leave uses to tear them
 * down before another user logs in. The helpers reach into list rows and Robolectric's latest
 * dialog, and pending confirms that no queued key changes were left behind.
 */
package com.cydevex.woniuguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cydevex.woniuguanjia.activitys.DeviceManagementActivity;
import com.cydevex.woniuguanjia.activitys.MainActivity;
import com.cydevex.woniuguanjia.activitys.bind.KeyActivity;
import com.cydevex.woniuguanjia.activitys.bind.app.AppDispatchFailActivity;
import com.cydevex.woniuguanjia.activitys.bind.app.AppDispatchSuccessActivity;
import com.cydevex.woniuguanjia.activitys.bind.app.AppKeyActivity;
import com.cydevex.woniuguanjia.activitys.bind.bluetooth.BindBluetoothKeyFailActivity;
import com.cydevex.woniuguanjia.activitys.bind.bluetooth.BindBluetoothKeySuccessActivity;
import com.cydevex.woniuguanjia.activitys.bind.bluetooth.BluetoothKeyActivity;
import com.cydevex.woniuguanjia.activitys.bind.finger.BindFingerKeyActivity;
import com.cydevex.woniuguanjia.activitys.bind.finger.BindFingerKeyFailActivity;
import com.cydevex.woniuguanjia.activitys.bind.finger.BindFingerKeySuccessActivity;
import com.cydevex.woniuguanjia.activitys.bind.finger.FingerKeyActivity;
import com.cydevex.woniuguanjia.community.activitys.bind.bluetooth.BindBluetoothKeyActivity;
import com.cydevex.woniuguanjia.greendao.KeyDeleteTemporaryTableDao;
import com.cydevex.woniuguanjia.greendao.KeyEnableTemporaryTableDao;
import com.cydevex.woniuguanjia.greendao.KeyTableDao;
import com.cydevex.woniuguanjia.sqlite.KeyDeleteTemporaryTable;
import com.cydevex.woniuguanjia.sqlite.KeyEnableTemporaryTable;
import com.cydevex.woniuguanjia.sqlite.KeyTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lockdevice.KeyFob;
import lockdevice.LockDevices;
import lockservice.LockServer;

/** J28-J34: the keys of a lock, as its admin sees and hands them out. */
public class KeyTest extends JobTest {

    /**
     * Holds the pages keyPage opened, in opening order, so leave can destroy them in reverse; it
     * is emptied after each leave.
     */
    private final List<Activity> mPages = new ArrayList<>();
    /**
     * Set by adminLock. serverKey, pending and stored all read its pdevId or keys, so adminLock
     * must run before any of them.
     */
    private LockServer.Device mLock;

    /** The admin's lock, bound and in range. */
    private LockServer.Device adminLock(String phone, String mac, String category) {
        loggedIn(phone, "abc12345");
        mLock = sServer.addDevice(phone, "前门", mac, category);
        // The category string is parsed as hexadecimal, so "35" gives 0x35 = 53 and "33" gives 51.
        // Binding the simulated lock with the server's pdevId, dkey and secret lets the app verify
        // it when the main page connects.
        LockDevices.addLock(mac, Integer.parseInt(category, 16), 1).bind(mLock.pdevId, mLock.dkey, mLock.secret);
        return mLock;
    }

    /** The admin leaves: the pages opened so far close, newest first. */
    private void leave() {
        // Walking the list backwards destroys the key page first, then device management, then the
        // main page, which is the reverse of the order in which they were opened.
        for (int i = mPages.size() - 1; i >= 0; i--) {
            controllerOf(mPages.get(i)).pause().stop().destroy();
        }
        mPages.clear();
        idle(Duration.ofSeconds(1));
    }

    /** Main page (connected and verified) → device management → keys. */
    private KeyActivity keyPage() {
        MainActivity main = start(MainActivity.class);
        // The main page shows this prompt only once the lock is connected and verified, and the
        // device-management icon is clicked only after that.
        waitForText(main, "点击可以开锁");
        click(main, R.id.imvToolbarRight);
        DeviceManagementActivity management = next(DeviceManagementActivity.class);
        click(management, R.id.lltDeviceKey);
        KeyActivity keys = next(KeyActivity.class);
        Collections.addAll(mPages, main, management, keys);
        return keys;
    }

    @Test
    public void listsTheKeysAfterPushingPendingChanges() {
        // serverKey fills kindex 2 to 4. The admin's own key already occupies one slot: after
        // adminLock the server map holds exactly one key, as the app-key test asserts.
        adminLock("13900040001", "C0:4E:00:00:00:01", "35");
        serverKey(2, "phone", "13900040002", "小王");
        serverKey(3, "btkey", "C0:4E:00:00:0F:01", "钥匙扣");
        serverKey(4, "finger", "finger-01", "右手");
        // Left by an earlier change the lock took while the server was out of reach.
        long now = System.currentTimeMillis() / 1000;
        KeyEnableTemporaryTable disabled = new KeyEnableTemporaryTable();
        disabled.setEnableKey(mLock.pdevId, "disabled", "小王", 2, 2, "13900040002", 0, now);
        SQLiteDaoFactory.create().getKeyEnableTemporaryTableDao().save(disabled);
        // A queued delete for the fob at kindex 3, sitting alongside the queued disable for kindex
        // 2. Opening the key page is expected to push both of them to the server.
        SQLiteDaoFactory.create().getKeyDeleteTemporaryTableDao()
                .save(new KeyDeleteTemporaryTable(mLock.pdevId, "钥匙扣", 3, 3, "C0:4E:00:00:0F:01", 0, now));

        KeyActivity keys = keyPage();
        // Both queued changes must reach the server first: kindex 3 is gone from the map and
        // kindex 2 has the status "disabled".
        waitFor("pushed changes", () -> !mLock.keys.containsKey(3) && "disabled".equals(mLock.keys.get(2).status));
        // The whole page text is compared exactly, so the deleted fob must be missing, and any
        // extra row or reordered heading fails the test.
        String list = "钥匙管理\nAPP钥匙\n1\n名称：小王\n截止时间：永久有效\n指纹钥匙\n1\n名称：右手\n截止时间：永久有效\n添加钥匙\n";
        waitFor("list after the push", () -> list.equals(texts(keys)));
        assertEquals("disabled", stored("13900040002").getStatus());
        assertEquals("右手", stored("finger-01").getOwner());
        // The unchecked switch shows that the pushed "disabled" status was reloaded into the list
        // row.
        assertFalse(((SwitchCompat) row(keys, "小王").findViewById(R.id.swcButton)).isChecked());
        // Zero leftover temporary rows means both queued changes were removed once they were
        // pushed.
        assertEquals(0, pending());
    }

    @Test
    public void disablingAKeyLocksOutItsHolder() {
        adminLock("13900040011", "C0:4E:00:00:00:11", "33");
        sServer.addUser("13900040012", "abc12345", "小李");
        sServer.addPhoneKey(mLock.pdevId, "13900040012", "小李", 0);
        KeyActivity keys = keyPage();
        waitForText(keys, "名称：小李");
        SwitchCompat toggle = row(keys, "小李").findViewById(R.id.swcButton);
        assertTrue(toggle.isChecked());
        // A single click on the switch should disable the key on the server, on the lock and in
        // the local table, and each of these is awaited in turn.
        toggle.performClick();
        waitFor("server status", () -> "disabled".equals(mLock.keys.get(2).status));
        // The change reached the hardware too: the lock's disabled set holds exactly kindex 2.
        assertEquals(Collections.singleton(2), LockDevices.lock(mLock.mac).getDisabledKeys());
        waitFor("reloaded list", () -> "disabled".equals(stored("13900040012").getStatus()));
        assertFalse(((SwitchCompat) row(keys, "小李").findViewById(R.id.swcButton)).isChecked());

        // The admin's pages are torn down so the key holder can log in on the same app; their main
        // page should then show the not-authorised text instead of the unlock prompt.
        leave();
        loggedIn("13900040012", "abc12345");
        MainActivity main = start(MainActivity.class);
        waitForText(main, "手机未授权");
    }

    @Test
    public void deletesAFobKey() {
        adminLock("13900040021", "C0:4E:00:00:00:21", "33");
        serverKey(2, "btkey", "C0:4E:00:00:0F:21", "钥匙扣");
        KeyActivity keys = keyPage();
        waitForText(keys, "名称：钥匙扣");
        confirmDelete(keys, "钥匙扣");
        waitFor("deleted on the server", () -> !mLock.keys.containsKey(2));
        waitFor("list without it", () -> !texts(keys).contains("钥匙扣"));
        // Deleting the fob key also leaves its kindex 2 in the lock's disabled set, and no
        // temporary rows stay queued.
        assertEquals(Collections.singleton(2), LockDevices.lock(mLock.mac).getDisabledKeys());
        assertEquals(0, pending());
    }

    @Test
    public void deletesAFingerprint() {
        adminLock("13900040031", "C0:4E:00:00:00:31", "35");
        serverKey(2, "finger", "finger-31", "左手");
        // The fingerprint is registered on the simulated lock first, so the delete has something
        // to remove; the fingerprint set is then expected to be empty.
        LockDevices.lock(mLock.mac).addFingerprint(2);
        KeyActivity keys = keyPage();
        waitForText(keys, "名称：左手");
        confirmDelete(keys, "左手");
        waitFor("deleted on the server", () -> !mLock.keys.containsKey(2));
        waitFor("list without it", () -> !texts(keys).contains("左手"));
        assertTrue(LockDevices.lock(mLock.mac).getFingerprints().isEmpty());
    }

    @Test
    public void givesAnAppKeyThatItsRecipientOpensWith() {
        adminLock("13900040041", "C0:4E:00:00:00:41", "33");
        AppKeyActivity give = addKey(keyPage(), R.id.tevApp, AppKeyActivity.class);
        // A ten-digit number is rejected with a toast before anything is sent, so the server still
        // holds only the admin's single key.
        type(give, R.id.edtAppPhone, "1390004004");
        type(give, R.id.edvAppKeyName, "小张");
        click(give, R.id.butAppKeyConfirm);
        assertEquals("手机号长度不为11位！", ShadowToast.getTextOfLatestToast());
        idle(Duration.ofSeconds(1));
        assertEquals(1, mLock.keys.size());

        type(give, R.id.edtAppPhone, "13900040042");
        click(give, R.id.tevTime);
        // Choosing wheel position 3 is expected to show 1天. That term is then checked as an expiry
        // about 86400 seconds from now, with a 60-second tolerance for the time the dispatch
        // takes.
        pick(3);
        assertEquals("1天", ((TextView) give.findViewById(R.id.tevTime)).getText().toString());
        click(give, R.id.butAppKeyConfirm);
        next(AppDispatchSuccessActivity.class);
        // The new key gets kindex 2, the next slot after the admin's key at kindex 1.
        LockServer.Key key = mLock.keys.get(2);
        assertEquals("13900040042", key.adevId);
        assertEquals(System.currentTimeMillis() / 1000 + 86400, key.expiredTimestamps, 60);

        leave();
        loggedIn("13900040042", "abc12345");
        MainActivity main = start(MainActivity.class);
        waitForText(main, "点击可以开锁");
        click(main, R.id.imvSearch);
        // The recipient's tap on the search icon must open the simulated door exactly once.
        waitFor("door open", () -> LockDevices.lock(mLock.mac).getOpenCount() == 1);
    }

    @Test
    public void aRefusedAppKeyEndsOnTheFailPage() {
        adminLock("13900040051", "C0:4E:00:00:00:51", "33");
        // The recipient already holds a key on this lock, so giving them another ends on the fail
        // page with the server's message.
        sServer.addPhoneKey(mLock.pdevId, "13900040052", "小赵", 0);
        AppKeyActivity give = addKey(keyPage(), R.id.tevApp, AppKeyActivity.class);
        type(give, R.id.edtAppPhone, "13900040052");
        type(give, R.id.edvAppKeyName, "小赵");
        click(give, R.id.tevTime);
        pick(0);
        click(give, R.id.butAppKeyConfirm);
        AppDispatchFailActivity fail = next(AppDispatchFailActivity.class);
        assertEquals("该用户已拥有此设备的钥匙", ((TextView) fail.findViewById(R.id.tevShowText)).getText().toString());
    }

    @Test
    public void bindsAKeyFob() {
        adminLock("13900040061", "C0:4E:00:00:00:61", "33");
        // The fob is put in range before the bind flow starts searching for it.
        LockDevices.addFob("C0:4E:00:00:0F:61", 1);
        BluetoothKeyActivity name = addKey(keyPage(), R.id.tevBluetooth, BluetoothKeyActivity.class);
        type(name, R.id.edvBluetoothName, "钥匙扣");
        click(name, R.id.butBluetoothNext);
        next(BindBluetoothKeyActivity.class);
        next(BindBluetoothKeySuccessActivity.class);
        assertEquals("C0:4E:00:00:0F:61", mLock.keys.get(2).adevId);
        // The fob's first stored entry must point back to this lock's pdevId and to the server
        // key's kindex 2.
        KeyFob.FobEntry entry = LockDevices.fob("C0:4E:00:00:0F:61").getEntries().get(0);
        assertEquals(mLock.pdevId, entry.getPdevId());
        assertEquals(2, entry.getKindex());
        assertEquals(0, pending());
    }

    @Test
    public void aFobThatFailsToStoreTheKeyIsRolledBack() {
        adminLock("13900040071", "C0:4E:00:00:00:71", "33");
        // The fob is set to refuse during the bind. The server key is still created (asserted just
        // below), and it is removed only after the fail page's button is clicked.
        LockDevices.addFob("C0:4E:00:00:0F:71", 1).refuse(0x02, 0x01);
        BluetoothKeyActivity name = addKey(keyPage(), R.id.tevBluetooth, BluetoothKeyActivity.class);
        type(name, R.id.edvBluetoothName, "钥匙扣");
        click(name, R.id.butBluetoothNext);
        next(BindBluetoothKeyActivity.class);
        BindBluetoothKeyFailActivity fail = next(BindBluetoothKeyFailActivity.class);
        assertEquals("C0:4E:00:00:0F:71", mLock.keys.get(2).adevId);
        assertTrue(texts(fail).contains("写数据失败"));
        click(fail, R.id.butBindBluetoothWait);
        waitFor("rolled back", () -> fail.isFinishing());
        assertFalse(mLock.keys.containsKey(2));
        assertEquals(0, pending());
    }

    @Test
    public void addsAFingerprint() {
        adminLock("13900040081", "C0:4E:00:00:00:81", "35");
        FingerKeyActivity name = addKey(keyPage(), R.id.tevFingerprint, FingerKeyActivity.class);
        type(name, R.id.edvFingerName, "右手");
        click(name, R.id.butFingerNext);
        BindFingerKeyActivity bind = next(BindFingerKeyActivity.class);
        waitForText(bind, "请录入指纹");
        next(BindFingerKeySuccessActivity.class);
        assertEquals("右手", mLock.keys.get(2).owner);
        // The lock's fingerprint set must match the server key's kindex exactly.
        assertEquals(Collections.singleton(2), LockDevices.lock(mLock.mac).getFingerprints());
        assertEquals(0, pending());
    }

    @Test
    public void aFailedFingerprintIsRolledBack() {
        adminLock("13900040091", "C0:4E:00:00:00:91", "35");
        // The lock is set to refuse fingerprint enrolment. The fail page shows the lock's message,
        // and the server key stays until the fail page's button rolls it back.
        LockDevices.lock(mLock.mac).refuse(0x04, 0x07);
        FingerKeyActivity name = addKey(keyPage(), R.id.tevFingerprint, FingerKeyActivity.class);
        type(name, R.id.edvFingerName, "右手");
        click(name, R.id.butFingerNext);
        next(BindFingerKeyActivity.class);
        BindFingerKeyFailActivity fail = next(BindFingerKeyFailActivity.class);
        assertTrue(texts(fail).contains("指纹已存在，请换新手指"));
        assertEquals("右手", mLock.keys.get(2).owner);
        click(fail, R.id.butAddWait);
        waitFor("rolled back", () -> fail.isFinishing());
        assertFalse(mLock.keys.containsKey(2));
        assertEquals(0, pending());
    }

    /** KeyActivity's "+" dialog, then one of its items. */
    private <T extends Activity> T addKey(KeyActivity keys, int item, Class<T> page) {
        // The "+" icon opens a dialog. The item id chosen there decides which add page opens next,
        // and its class must match page.
        click(keys, R.id.imvAddKey);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        return next(page);
    }

    /** Util's bottom picker: turn the wheel to this position and confirm. */
    private static void pick(int position) {
        // Only the first NumberPicker in the dialog's view tree is set. setValue takes a raw
        // position, so pick(0) is the first entry on the wheel.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) find(dialog.getWindow().getDecorView(), NumberPicker.class, null)).setValue(position);
        // The dialog is confirmed through the first TextView whose text equals 确定.
        find(dialog.getWindow().getDecorView(), TextView.class, "确定").performClick();
    }

    /**
     * A depth-first, pre-order search that returns the first match, or null if there is none. A
     * null text matches on type alone. A non-null text casts the view to TextView, so type must be
     * TextView or a subclass of it.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Long press on the key's row, then 删除 in the dialog. */
    private static void confirmDelete(KeyActivity keys, String name) {
        // A long press on the row's item view opens the delete dialog. The test asserts that the
        // dialog is showing before it clicks OK.
        row(keys, name).findViewById(R.id.lltItem).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tevOk).performClick();
    }

    /** A key the server already holds, last changed long ago. */
    private void serverKey(int kindex, String category, String adevId, String owner) {
        // The key is written straight into the server's map, bypassing the app, and it replaces
        // any key already stored at the same kindex.
        LockServer.Key key = new LockServer.Key();
        key.kindex = kindex;
        key.category = category;
        key.adevId = adevId;
        key.owner = owner;
        key.createTime = "2026-01-01 08:00:00";
        key.updateTime = key.createTime;
        mLock.keys.put(kindex, key);
    }

    /** Rows of this lock still waiting in KeyDeleteTemporaryTable and KeyEnableTemporaryTable. */
    private long pending() {
        // The sum covers both temporary tables, filtered by this lock's pdevId, so rows belonging
        // to other locks are not counted.
        return SQLiteDaoFactory.create().getKeyDeleteTemporaryTableDao().queryBuilder()
                .where(KeyDeleteTemporaryTableDao.Properties.Pdev_id.eq(mLock.pdevId)).count()
                + SQLiteDaoFactory.create().getKeyEnableTemporaryTableDao().queryBuilder()
                .where(KeyEnableTemporaryTableDao.Properties.Pdev_id.eq(mLock.pdevId)).count();
    }

    private KeyTable stored(String adevId) {
        // greenDAO's unique() gives null when no row matches this pdevId and adevId pair, and
        // throws when more than one does.
        return SQLiteDaoFactory.create().getKeyTableDao().queryBuilder()
                .where(KeyTableDao.Properties.Pdev_id.eq(mLock.pdevId), KeyTableDao.Properties.Adev_id.eq(adevId)).unique();
    }

    /** The list row of the key with this name. */
    private static View row(KeyActivity keys, String name) {
        ListView list = keys.findViewById(R.id.listView);
        // Robolectric does not lay out the ListView by itself. populateItems creates the row views
        // so that getChildCount and getChildAt can see them.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tevName = list.getChildAt(i).findViewById(R.id.tevName);
            // The full label, including its 名称： prefix, must equal the row text, so a name that is
            // only part of another name does not match.
            if (tevName != null && ("名称：" + name).contentEquals(tevName.getText())) {
                return list.getChildAt(i);
            }
        }
        // The failure message includes the page's text, which shows which rows were actually
        // there.
        throw new AssertionError("no row " + name + " in\n" + texts(keys));
    }
}
