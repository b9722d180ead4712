package com.cydevex.woniuguanjia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cydevex.woniuguanjia.JobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The standalone start (README): the server replacement runs on loopback (JobTest), the
 * manifest's Application is up; this starts the manifest's launcher activity, then the page it
 * opens, and prints what each screen shows.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends JobTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        print(start(activityClass(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))));
        final Intent[] opened = new Intent[1];
        waitFor("the next page", () -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        print(start(activityClass(opened[0]), opened[0]));
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());
        System.out.print(texts(activity));
    }
}
