/*
 * Launches the app the way the home screen would, with Robolectric as the host, and prints what
 * the first real screen shows. start() resolves the manifest's launch intent and sets up that
 * activity. It then lets the main looper run three seconds of posted work, and if the activity
 * started another one, builds that one in its place. print() walks the shown activity's decor view
 * depth first and writes one indented line for each visible view that has an id or some text.
 */
package com.belvalor.xiangla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as Android would, with Robolectric as the host: the backend stand-in runs, the
 * manifest's MAIN/LAUNCHER activity is launched, the splash runs out, and the screen that shows is
 * printed (visible views: id and text). Run on demand with `mvn -q test -Dtest=Start`; it is not one
 * of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppHarness {

    @Test
    public void start() throws Exception {
        // The package manager resolves the launch intent from the manifest, so the test follows
        // whatever activity the manifest declares rather than naming one.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class is loaded by name from the intent's component, and asSubclass throws
        // ClassCastException if it is not an Activity. setup() takes it through create, start,
        // resume and makes it visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println("Launched " + activity.getClass().getName());
        // Three seconds of main-looper time let delayed posts run, such as a splash's timed
        // hand-off. A longer delay would leave next null, and the splash itself would be printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only the first started activity is taken, so a chain of hand-offs is followed one step
        // only.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            waitFor(() -> true);
        }
        System.out.println("Showing " + activity.getClass().getName() + ":");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View v, String indent) {
        // A hidden view is skipped along with its whole subtree, since no child of it can show.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are looked up, because View.NO_ID is -1 and has no resource entry
        // name.
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        // A view with neither id nor text prints nothing and does not deepen the indent. Its
        // children therefore line up with the nearest printed ancestor: an unnamed layout around a
        // TextView #title leaves the TextView two spaces past the layout's parent.
        if (id != null || (text != null && !text.isEmpty())) {
            System.out.println(indent + v.getClass().getSimpleName() + (id == null ? "" : " #" + id)
                    + (text == null || text.isEmpty() ? "" : " \"" + text + "\""));
            indent += "  ";
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
