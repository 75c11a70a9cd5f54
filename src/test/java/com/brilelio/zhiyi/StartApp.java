/*
 * start walks through up to eight screens in a row, building each activity from the intent the
 * previous one started. Each screen gets three seconds of looper time before it is shown, and
 * three more if it has started nothing yet. show prints the texts that collectTexts gathers
 * recursively and draws the decor view into a PNG. passTime is the only clock for the run: it
 * moves the paused main looper forward in steps while real time also passes for replies from the
 * server.
 */
package com.brilelio.zhiyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * The start of the app here: Robolectric is the host. It resolves the manifest's LAUNCHER activity, creates it
 * with the real application, lets time pass, follows each activity the app starts, and for each screen prints
 * its visible texts and writes a screenshot to target/screens/. The server replacement runs beside it.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The API root is set as zhiyi.api before the first activity is built, and the finally
        // block stops the server even when a screen throws.
        AppServer server = AppServer.start(0);
        System.setProperty("zhiyi.api", server.apiRoot());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0);
            // The first launcher match is used; an empty result makes get(0) throw
            // IndexOutOfBoundsException.
            Intent next = launcher.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
            // The walk ends after screen 8, once no activity was started, or when the started
            // intent names no component, since only an explicit class can be built here.
            for (int screen = 1; next != null && next.getComponent() != null && screen <= 8; screen++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                passTime(3);
                show(screen, activity);
                next = shadowOf(activity).getNextStartedActivity();
                // An activity that starts its successor after the first three seconds gets three
                // more before the walk ends.
                if (next == null) {
                    passTime(3);
                    next = shadowOf(activity).getNextStartedActivity();
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the given seconds pass on the main looper while replies of the server arrive. */
    static void passTime(int seconds) throws InterruptedException {
        // Each step moves the paused main looper 100 ms and sleeps 20 ms of real time so that
        // threads waiting on the server can post back. passTime(3) is 30 steps: 3 s of looper time
        // and about 0.6 s of wall time.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + screen + " " + name + ": " + String.join(" | ", texts));
        // A decor view that was never laid out has zero width or height, and createBitmap then
        // throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Names such as 2-MainActivity.png are written again on each run, replacing the earlier
        // file.
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown also checks the ancestors, so whole hidden subtrees are skipped; texts are
        // gathered depth first in child order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
