/*
 * Stand-in: a small replacement for an obfuscated support-library class that no package serves.
 * The screens call b(item) when a page starts loading and a(item) when it has finished. A MenuItem
 * gives no Context, so the state is shown through the item's icon: level 1 busy, level 0 idle
 * (the refresh icon is a level-list, res/drawable/ic_refresh.xml).
 */
package android.support.v4.view;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class g {

    /** Shows the item idle again. */
    public static void a(MenuItem item) {
        setIconLevel(item, 0);
    }

    /** Shows the item busy. */
    public static void b(MenuItem item) {
        setIconLevel(item, 1);
    }

    private static void setIconLevel(MenuItem item, int level) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            icon.setLevel(level);
        }
    }
}
