/*
 * Signs in, then opens each activity that the installed package declares, with an "id" extra of
 * "1". It calls pass(300) and asserts that each activity has a window decor view, naming the
 * activity class in any failure.
 */
package com.brilelio.zhiyi;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;

public class ScreensTest extends AppTest {

    @Test
    public void everyScreenOfTheManifestOpens() throws Exception {
        signIn();
        // Class.forName and asSubclass throw if a declared name is not a loadable Activity
        // subclass.
        ActivityInfo[] activities = context().getPackageManager()
                .getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // CorporeityTestResultActivity is opened with the constitution id its callers pass.
            Activity activity = open(Class.forName(info.name).asSubclass(Activity.class),
                    new Intent().putExtra("id", "1"));
            pass(300);
            assertNotNull(info.name, activity.getWindow().getDecorView());
        }
    }
}
