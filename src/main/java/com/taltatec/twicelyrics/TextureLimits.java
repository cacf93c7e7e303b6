/*
 * Both fields stay 0 until they are set, and readers must handle that.
 */
package com.taltatec.twicelyrics;

/** The canvas's maximum bitmap size, as MaxTextureSizeLinearLayout records it. */
public class TextureLimits {
    public static int maxBitmapWidth;
    public static int maxBitmapHeight;
}
