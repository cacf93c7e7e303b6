/*
 * A LinearLayout that, on its first draw, copies the canvas's maximum bitmap width and height into
 * TextureLimits and then stops drawing itself.
 */
package com.taltatec.twicelyrics;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout
{

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // LinearLayout normally skips onDraw when it has no background, so drawing is enabled here
        // to make sure onDraw runs once.
        setWillNotDraw(false);
    }


    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }


    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Only a hardware-accelerated canvas on API 14 or later is read. A software canvas leaves
        // TextureLimits unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()){
            TextureLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
            TextureLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
        }
        // Turns drawing off after the first pass, so the limits are read at most once per view.
        setWillNotDraw(true);
    }

}
