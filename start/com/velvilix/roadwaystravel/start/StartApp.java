/*
 * Plays a phone's cold start of the app inside a JVM, using JUnit and Robolectric. main runs the
 * single test in Phone and exits with 0 on success or 1 after printing each failure's trace. The
 * test starts the stub server, grants storage permission and sets up the Picasso provider, and
 * only then builds SplashActivity from the launch intent. It advances the main looper in 100 ms
 * steps until the splash starts another activity, then builds that activity from the captured
 * intent. After giving the new screen more looper time, it prints the screen's class, its title
 * and the visible views in depth-first order.
 */
package com.velvilix.roadwaystravel.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.velvilix.roadwaystravel.customer.activities.SplashActivity;
import com.velvilix.roadwaystravel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the manifest's launcher, SplashActivity, in Robolectric as a phone would start
 * the app, with the stub server running, follows it to the screen it opens and prints where it
 * landed and what that screen shows.
 */
public class StartApp {

    public static void main(String[] args) {
        // runClasses runs Phone under its @RunWith runner, so the Android environment exists only
        // inside the test; main itself touches no Android class.
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // System.exit ends the JVM with 0 only when every test passed, and with 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric's host, in which the app runs. */
    @RunWith(RobolectricTestRunner.class)
    public static class Phone {
        @Test
        public void start() throws Exception {
            StubServer server = StubServer.start();
            System.out.println("Stub server: " + server.url());
            Application app = RuntimeEnvironment.getApplication();
            // The user grants storage at the first start, as the splash screen asks.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A phone starts the providers the manifest declares; Robolectric's host leaves that to us.
            Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
            // Null when the manifest declares no launcher activity; the next line then fails with
            // a NullPointerException.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("Launcher: " + launcher.getComponent().getClassName());
            // SplashActivity is built whatever class the launcher names; the intent only supplies
            // its action and extras. setup() takes the activity through create, start, resume and
            // visible.
            Robolectric.buildActivity(SplashActivity.class, launcher).setup();
            Intent next = null;
            // Runs up to 100 rounds of 100 ms looper time plus a 50 ms real sleep, which is at
            // most 10 s of looper time and about 5 s of wall time. getNextStartedActivity removes
            // the intent it returns from the shadow's queue.
            for (int i = 0; i < 100 && next == null; i++) {
                run(100);
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next == null) {
                throw new AssertionError("The app stayed on the splash screen");
            }
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> landed = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(landed, next).setup().get();
            // Lets the screen's first answers from the server arrive.
            for (int i = 0; i < 20; i++) {
                run(100);
            }
            System.out.println("Landed on: " + landed.getSimpleName() + " (" + screen.getTitle() + ")");
            System.out.println("The screen shows:");
            print(screen.getWindow().getDecorView(), "  ");
        }

        /**
         * idleFor moves the paused main looper's clock forward and runs each task due in that
         * window. The sleep gives real background threads, such as calls to the stub server, wall
         * time to post their results; run(100) gives 100 ms of looper time and 50 ms of sleep.
         */
        private static void run(long millis) throws InterruptedException {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            Thread.sleep(millis / 2);
        }

        private static void print(View view, String indent) {
            // A view that is invisible or gone hides its whole subtree from the printout.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // For example, an empty field with the hint "Email" prints as "[Email]". Newlines
                // become spaces so that each view prints on one line.
                String shown = text.getText().length() > 0 ? text.getText().toString() : "";
                if (shown.isEmpty() && text.getHint() != null) {
                    shown = "[" + text.getHint() + "]";
                }
                if (!shown.isEmpty()) {
                    System.out.println(indent + shown.replace('\n', ' '));
                }
            } else if (view.getClass().getSimpleName().equals("SliderView")) {
                ViewGroup pager = (ViewGroup) ((ViewGroup) view).getChildAt(0);
                System.out.println(indent + "slider with " + ((androidx.viewpager.widget.ViewPager) pager).getAdapter().getCount() + " images");
            }
            // The indent is passed down unchanged, so the output is flat. A slider's pages are
            // still walked, so texts inside them print below its line.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent);
                }
            }
        }
    }
}
