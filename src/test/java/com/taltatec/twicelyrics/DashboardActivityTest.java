/*
 * Robolectric tests of the app's entry point. The first finds the launcher activity through the
 * manifest instead of naming it, and starts it with the launcher intent. It then collects and
 * prints the list entries, renders the window to a PNG, and only then checks the class and the six
 * titles. The second taps each archive position and checks which component was started.
 */
package com.taltatec.twicelyrics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardActivityTest {

    /** The start: the launcher activity from the manifest shows the six entries; a screenshot goes to target/. */
    @Test
    public void launcherShowsTheDashboard() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first match is used, so the check assumes the manifest declares exactly one
        // launcher activity in this package.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        Class<?> launcherClass = Class.forName(found.get(0).activityInfo.name);
        android.app.Activity activity = Robolectric.buildActivity(launcherClass.asSubclass(android.app.Activity.class), launcher).setup().get();
        // Idling lets the list lay out and its adapter fill before the entries are read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = Dashboard.list(activity);
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add(list.getAdapter().getItem(i));
            System.out.println("entry " + (i + 1) + ": " + list.getAdapter().getItem(i));
        }
        View screen = activity.getWindow().getDecorView();
        // After setup the decor view has the window's size, so the bitmap covers the whole screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory; if the target directory does not exist,
        // FileOutputStream throws.
        File png = new File("target/dashboard.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);

        // The asserts come after the screenshot, so a failing run still leaves the image and the
        // printed entries.
        assertEquals(DashboardActivity.class, launcherClass);
        assertEquals(List.of("Archive 1", "Archive 2", "Archive 3", "Archive 4", "Rate this app", "More apps"), entries);
    }

    /** An archive opens through the interstitial stand-in; the store entries are in StoreLinksTest. */
    @Test
    public void tappingAnArchiveOpensIt() {
        for (int i = 0; i < Dashboard.ARCHIVES.length; i++) {
            // Each tap starts a fresh dashboard, and positions 0 to 3 map to ARCHIVES in order.
            assertEquals(Dashboard.ARCHIVES[i].getName(), Dashboard.tap(i).getComponent().getClassName());
        }
    }
}
