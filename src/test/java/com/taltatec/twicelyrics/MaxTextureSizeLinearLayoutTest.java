/*
 * Checks that webview_main inflates to a MaxTextureSizeLinearLayout and that drawing it on a
 * hardware-accelerated canvas copies the canvas's maximum bitmap size into the static
 * TextureLimits fields. A second draw of the same layout must not record the limits again.
 */
package com.taltatec.twicelyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaxTextureSizeLinearLayoutTest {

    /** A canvas that reports hardware acceleration and a maximum bitmap size of 4096 x 2048. */
    static final class AcceleratedCanvas extends Canvas {
        AcceleratedCanvas() {
            // The backing bitmap only gives the canvas something to draw into; the limits the
            // layout reads come from the overrides below.
            super(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        }

        @Override public boolean isHardwareAccelerated() { return true; }
        @Override public int getMaximumBitmapWidth() { return 4096; }
        @Override public int getMaximumBitmapHeight() { return 2048; }
    }

    @Test
    public void firstAcceleratedDrawRecordsTheLimitsOnce() {
        // Inflating through the started activity gives the layout that activity's theme.
        DashboardActivity themed = Dashboard.start();
        FrameLayout parent = new FrameLayout(themed);
        LayoutInflater.from(themed).inflate(R.layout.webview_main, parent);
        assertTrue(parent.getChildAt(0) instanceof MaxTextureSizeLinearLayout);
        // Zeroed first, because the fields are static and an earlier draw could already have set
        // them.
        TextureLimits.maxBitmapWidth = 0;
        TextureLimits.maxBitmapHeight = 0;

        parent.draw(new AcceleratedCanvas());
        assertEquals(4096, TextureLimits.maxBitmapWidth);
        assertEquals(2048, TextureLimits.maxBitmapHeight);

        // Only the width is reset; if the layout recorded on every draw, the second draw would put
        // 4096 back.
        TextureLimits.maxBitmapWidth = 0;
        parent.draw(new AcceleratedCanvas());
        assertEquals(0, TextureLimits.maxBitmapWidth);
    }
}
