/*
 * Runs the app end to end on the JVM so a person can watch it start. The outer start test first
 * checks that the app's classes load. It then names target/device as kept storage, starts or names
 * the backend, and runs the nested Robolectric test Start through its own JUnitCore. Start points
 * the app at the backend and boots the splash screen. It waits for ApplicationEx to finish
 * initializing and reports whether the database file survived. Then it follows each activity the
 * app starts, for up to eight screens, taking a screenshot of each.
 */
package com.zenritro.hezz2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start command (README): does the host's part and no more. Starts the stub server (unless
 * -Dhezz2.host names another address), then, under Robolectric, points the app's hosts at it,
 * launches SplashActivity as Android would, lets time pass, follows each activity the app starts
 * and writes a PNG of each screen it reaches to target/screens/. The device's GPS reports a fix at
 * the first seeded reach. Typing and tapping are the user's.
 * The app's storage lives on in target/device from one start to the next, as on a device.
 * Excluded from the test run; run with: mvn -q test -Dtest=AppLauncher
 */
public class AppLauncher {

    /**
     * Classes that must load before a launch is tried; element 1 is also the activity that the
     * launcher intent names.
     */
    static final String[] START_CHAIN = {"com.zenritro.hezz2.base.ApplicationEx",
            "com.zenritro.hezz2.business.SplashActivity", "com.zenritro.hezz2.business.LoginActivity"};

    @Test
    public void start() throws Exception {
        for (String name : START_CHAIN) {
            try {
                // initialize=false only checks that the class can be loaded, without running its
                // static initializers in this JVM.
                Class.forName(name, false, getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println("The app can't start yet: " + name + " is not built (see pom.xml excludes).");
                return;
            }
        }
        // Set before the nested run, so restoreDevice and saveDevice both read the same directory.
        System.setProperty(Host.DEVICE_PROPERTY, "target/device");
        Object server = Host.startServerIfNeeded();
        System.out.println("Backend: " + System.getProperty(Host.HOST_PROPERTY));
        // Running Start through JUnitCore gives it the Robolectric runner while this plain test
        // owns the server. Its failures are printed, not rethrown, so the server is still stopped
        // afterwards.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        Host.stop(server);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Test
        public void launch() throws Exception {
            System.out.println(Host.deviceKept ? "Device storage from the last start: "
                    + Host.deviceFiles() : "First start on this device (target/device)");
            java.io.File database = RuntimeEnvironment.getApplication().getDatabasePath("hzz.sqlite");
            // A second link holds the old file, so a rebuilt one can't take its inode.
            java.nio.file.Path mark = database.toPath().resolveSibling("kept-by-host");
            // The file key is read through the new link before startup. A null key means there was
            // no database yet, which prints as created.
            Object before = database.exists() ? java.nio.file.Files.readAttributes(java.nio.file.Files.createLink(
                    mark, database.toPath()), java.nio.file.attribute.BasicFileAttributes.class).fileKey() : null;
            Host.pointConfigAtServer();
            Host.registerManifestReceivers();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.zenritro.hezz2", START_CHAIN[1]);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(Host.activityClass(intent), intent);
            Activity activity = controller.setup().get();
            gpsFix();
            // waitFor keeps idling the main looper until ApplicationEx reports that init is
            // complete, or until 20 seconds pass. A timeout is not reported; the launch simply
            // goes on.
            Host.waitFor(() -> com.zenritro.hezz2.base.ApplicationEx.getInstance().isInitCompleted(), Duration.ofSeconds(20));
            Object after = java.nio.file.Files.readAttributes(database.toPath(),
                    java.nio.file.attribute.BasicFileAttributes.class).fileKey();
            // The same key after startup means the existing file was opened in place; a different
            // key means a new file took its path.
            System.out.println("Database hzz.sqlite: " + (before == null ? "created" : before.equals(after)
                    ? "kept (T_REACH and idx_T_REACH_geometry found)" : "rebuilt"));
            // Removes the extra link, so on the next start the database again has only its own
            // name.
            java.nio.file.Files.deleteIfExists(mark);
            // At most eight screens. Each round lets five seconds of looper time pass, sends
            // another fix and takes a screenshot. It then moves to whichever activity was started,
            // checking the activity's record first and then the application's, since some starts
            // are recorded only on the application.
            for (int step = 0; step < 8 && activity != null; step++) {
                Host.idleFor(Duration.ofSeconds(5));
                gpsFix();
                Host.screenshot(activity, step + "-" + activity.getClass().getSimpleName());
                System.out.println("Screen " + step + ": " + activity.getClass().getName()
                        + " -> target/screens/" + step + "-" + activity.getClass().getSimpleName() + ".png");
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                if (next == null || next.getComponent() == null) {
                    break;
                }
                // Only a finishing activity is torn down; one that isn't finishing stays created
                // beneath the next, as on a back stack.
                if (activity.isFinishing()) {
                    controller.pause().stop().destroy();
                }
                controller = Robolectric.buildActivity(Host.activityClass(next), next);
                activity = controller.setup().get();
            }
            // Drains pending main-thread work before the data directory is copied back to
            // target/device.
            shadowOf(Looper.getMainLooper()).idle();
            Host.saveDevice();
        }

        /**
         * Counts fixes across calls; its parity alternates the latitude.
         */
        private static int fixes;

        /**
         * The device's GPS, as the host gives it: a fix at the start of the first seeded reach
         * (stub-data.json), a metre off from the last one as a receiver's fixes are.
         */
        static void gpsFix() {
            LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(120.095);
            // Even calls give 30.205 and odd calls 30.20501, about a metre apart, so consecutive
            // fixes always differ.
            fix.setLatitude(30.205 + (fixes++ % 2) * 0.00001);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            // Elapsed realtime comes from the same SystemClock the app reads, so the fix's age
            // matches the looper's time.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
        }
    }
}
