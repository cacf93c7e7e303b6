/*
 * Resolves the current theme's window background, following references, and returns it only when
 * it resolves to a plain colour; a drawable background gives 0, which callers take as no colour.
 */
package com.taltatec.twicelyrics;

import android.content.Context;
import android.util.TypedValue;

public class AdConfig {

    /** The window background colour of the context's theme, or 0 when it is not a colour. */
    public static int getWindowColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0;
    }
}
