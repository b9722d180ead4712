/*
 * Base for the Robolectric job tests. It starts one LockServer for the JVM, points the app at it,
 * resets LockDevices and grants permissions before each test, and destroys the activities it
 * started afterwards. start builds each activity through an ActivityController and keeps that
 * controller. next polls the intents the app starts and builds the wanted activity from its
 * intent. waitFor and idle advance the main looper in 100 ms steps while real threads, such as the
 * server's, keep running. texts, click and type act on views, and loggedIn saves a login the way
 * the app does.
 */
package com.cydevex.woniuguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.LoginSaveDate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lockdevice.LockDevices;
import lockservice.LockServer;

/**
 * Runs a job as the program joins it: the manifest's Application, the server replacement on
 * loopback and the device stand-ins. Activities that a page starts are started by {@link #next}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    /**
     * Static, so a single server serves every test in the JVM. The first setUpJob creates it.
     */
    protected static LockServer sServer;
    /**
     * Controllers of the activities this test started, in start order.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void setUpJob() {
        if (sServer == null) {
            sServer = LockServer.start();
        }
        // The app's base URL is pointed at the server before any page starts.
        new Constant().setBaseUrl(sServer.baseUrl());
        LockDevices.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Location is on by default, and a test can turn it off with setLocation(false).
        setLocation(true);
    }

    @After
    public void tearDownJob() {
        // Destroyed newest first, so later pages go before the pages that started them. An
        // activity that is already destroyed is skipped.
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = mControllers.get(i);
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // an activity that already went away on its own
            }
        }
        // Three seconds of looper time let work posted by the destroys run before devices and the
        // session are reset.
        idle(Duration.ofSeconds(3));
        LockDevices.reset();
        // the session ends as MainActivity.onDestroy ends it, so the next test starts as a new process
        CoreAccount.clearDevice();
        Account.create().getBindDevice().init();
        SQLiteDaoFactory.create().signOut();
    }

    protected static void setLocation(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The GPS and network providers are switched together.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** A registered user with a login saved as the app saves one; returns the token. */
    protected String loggedIn(String phone, String password) {
        // The user is added only when the phone is unknown, so an existing user keeps the password
        // it already has.
        if (sServer.user(phone) == null) {
            sServer.addUser(phone, password, phone);
        }
        String token = sServer.login(phone, password);
        // Saves the token, phone, password and the login time in seconds through LoginSaveDate.
        LoginSaveDate.saveLoginDate(token, phone, password, System.currentTimeMillis() / 1000);
        return token;
    }

    protected <T extends Activity> T start(Class<T> cls) {
        // Builds an explicit intent for the class.
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        mControllers.add(controller);
        // setup takes the activity through create, start, resume and visible. 100 ms of looper
        // time then run its first posted work.
        controller.setup();
        idle(Duration.ofMillis(100));
        return controller.get();
    }

    /** Waits until the app starts an activity of cls, and starts it with the app's intent. */
    protected <T extends Activity> T next(Class<T> cls) {
        final Application app = RuntimeEnvironment.getApplication();
        // One-element array through which the lambda hands out the matched intent.
        final Intent[] found = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), () -> {
            Intent intent;
            // Drains started intents until one names cls. Intents for other pages, or intents
            // without a component, are dropped along the way and cannot be matched later.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // The activity is built with the app's own intent, so it receives the intent's extras.
        return start(cls, found[0]);
    }

    /** The controller of an activity this test started, to move it through its lifecycle (e.g. stop and restart). */
    protected ActivityController<?> controllerOf(Activity activity) {
        // Matches by identity. An activity that start or next did not build is not found.
        for (ActivityController<?> controller : mControllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** Destroys the started activities that finished, as the system does once they have left the screen. */
    protected void destroyFinished() {
        // Takes only activities that are finishing but not yet destroyed through pause, stop and
        // destroy.
        for (ActivityController<?> controller : mControllers) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Runs the main looper in steps of 100 ms of its clock, while real threads go on. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // The 30-second limit is wall-clock time, not looper time.
        long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        try {
            // Each round gives 100 ms of looper time and 10 ms of real sleep. fail throws an
            // AssertionError, which the catch does not take, while exceptions from the condition
            // or the sleep are wrapped together with what.
            while (!condition.call()) {
                if (System.nanoTime() > deadline) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError("waiting for " + what, e);
        }
    }

    protected static void idle(Duration time) {
        // Rounds down to whole 100 ms steps: 300 ms gives three steps, and anything under 100 ms
        // idles nothing.
        for (long i = 0; i < time.toMillis() / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and goes on idling.
                Thread.currentThread().interrupt();
            }
        }
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts, so an earlier toast with the same text does not match.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void waitForText(Activity activity, String text) {
        waitFor("text " + text + " on " + activity.getClass().getSimpleName(),
                () -> texts(activity).contains(text));
    }

    /** The texts the window shows, top to bottom. */
    public static String texts(Activity activity) {
        StringBuilder builder = new StringBuilder();
        collect(activity.getWindow().getDecorView(), builder);
        return builder.toString();
    }

    private static void collect(View view, StringBuilder builder) {
        // An invisible view hides its whole subtree, and empty texts are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), builder);
            }
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with the id's resource entry name when the activity has no such view.
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        // Runs the main looper's due work, so a click's immediate effects are done on return.
        // Delayed posts wait for idle or waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, with no key events and no looper run.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Compares exact classes, so a subclass does not pass.
     */
    protected static void assertPage(Class<? extends Activity> cls, Activity activity) {
        assertEquals(cls, activity.getClass());
    }
}
