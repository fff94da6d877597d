/*
 * Drives the app headlessly from the command line and records each screen. main passes its
 * arguments to the single test, launch, through the "launcher.taps" system property, since
 * JUnitCore builds the test instance itself. launch points Config.API_BASE at the local ApiServer
 * before the first activity starts, then alternates tap (or opening the drawer) with show. The
 * shared activity field holds the current screen: show replaces it whenever the app starts another
 * activity of its own package, and screen, tap and the drawer step all read it.
 */
package com.mivatro.horoscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mivatro.horoscope.utils.Config;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/**
 * Starts the app as a device would, with Robolectric as its host: the content server stand-in runs on
 * 127.0.0.1, the manifest's launcher activity starts, and each argument taps the view showing that text
 * ("drawer" opens the drawer). After each step the texts on screen are printed and a PNG is written under
 * target/screens. Not named *Test, so the test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private Activity activity;

    public static void main(String[] args) {
        // Taps are joined with newlines, so one argument that contains a newline becomes two taps;
        // no arguments give an empty property, which launch reads as no taps.
        System.setProperty("launcher.taps", String.join("\n", args));
        // Set only when absent, so a value given with -D on the command line wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        // The exit status is 0 only when launch passed, so scripts can detect a failed tap.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Started before the activity exists and stopped in the finally block, so the server also
        // stops when a tap throws.
        ApiServer server = ApiServer.start(0);
        Config.API_BASE = server.baseUrl();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class comes from the manifest's MAIN/LAUNCHER entry for this package, so a
            // change to the manifest's launcher changes where the run begins.
            String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(launch, 0).activityInfo.name;
            activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
            show(0, "start");
            String taps = System.getProperty("launcher.taps", "");
            int step = 1;
            // The empty check is needed because splitting an empty string yields one empty tap
            // instead of none.
            for (String tap : taps.isEmpty() ? new String[0] : taps.split("\n")) {
                if (tap.equals("drawer")) {
                    // This cast throws ClassCastException, failing the run, when the current
                    // activity is not MainActivity; false opens the drawer without animation.
                    DrawerLayout layout = ((MainActivity) activity).getDrawer().getDrawerLayout();
                    layout.openDrawer(Gravity.START, false);
                } else {
                    tap(tap);
                }
                // The start screen is step 0, so the first tap writes step01.png.
                show(step++, tap);
            }
        } finally {
            server.stop();
        }
    }

    /** Taps the shown view whose text is the given one, or its nearest clickable parent. */
    private void tap(String text) {
        View view = find(screen(), text);
        if (view == null) {
            throw new AssertionError("nothing on screen shows \"" + text + "\"");
        }
        View target = view;
        // The climb stops at the root view, whose parent is not a View.
        while (!target.isClickable() && target.getParent() instanceof View) {
            ViewParent parent = target.getParent();
            // List rows are often not clickable themselves, so the AdapterView reports an item
            // click with the row's position and id, and no plain click follows.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            target = (View) parent;
        }
        (target.isClickable() ? target : view).performClick();
    }

    private static View find(View view, String text) {
        // isShown also checks every ancestor, so text inside hidden views, such as a closed
        // drawer, never matches.
        if (!view.isShown()) {
            return null;
        }
        // Only whole-text equality counts, and children are searched depth-first, so the first
        // match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog on top if one shows, else the current activity's window. */
    private View screen() {
        // Only the latest dialog is checked; once it is dismissed, taps and texts go back to the
        // activity window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    /** Lets the app run (network replies included), follows a started activity, then prints and draws. */
    private void show(int step, String label) throws Exception {
        // 40 rounds with a 50 ms sleep give background work about two seconds to post its results
        // to the main looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity instanceof MainActivity && ((MainActivity) activity).getDrawer() != null) {
                // no draw pass runs here, so the drawer's slide is moved on by hand
                ((MainActivity) activity).getDrawer().getDrawerLayout().computeScroll();
            }
            // Intents for this package replace activity; intents for other apps are only printed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            } else if (next != null) {
                System.out.println("intent: " + next);
            }
            Thread.sleep(50);
        }
        System.out.println("== step " + step + " (" + label + "): " + activity.getClass().getSimpleName());
        List<String> texts = new ArrayList<>();
        texts(screen(), texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        View decor = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps the size positive, because Bitmap.createBitmap rejects a zero width
        // or height before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        View top = screen();
        // A dialog is drawn centred over the activity: for a 480x800 window and a 400x300 dialog,
        // the translation is (40, 250).
        if (top != decor) {
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // The screens.dir property can override the folder; step 3 is written as step03.png.
        File out = new File(System.getProperty("screens.dir", "target/screens"), String.format("step%02d.png", step));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  [screen: " + out.getPath() + "]");
    }

    private static void texts(View view, List<String> out) {
        // Empty texts are skipped, and newlines become spaces so each text prints on one line.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
