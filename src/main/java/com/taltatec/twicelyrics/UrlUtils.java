/*
 * Pure string and URI checks that the screens combine when a link is tapped: is it internal, a
 * dial link, local, or external. It also builds the shortened text a failure toast shows.
 */
package com.taltatec.twicelyrics;

import android.net.Uri;

/** What the screens need to know of a tapped link. */
public class UrlUtils {

    /** Longest URL that the "failed to open" toast shows whole. */
    static final int MAX_DISPLAY_LENGTH = 60;

    /** An in-app link, scheme andromo, names a screen of this app. */
    public static boolean isInternalUri(Uri uri) {
        return "andromo".equals(uri.getScheme());
    }

    /** The tel URI as the dialer takes it: tel://555 123 gives tel:555 123. */
    public static Uri toDialUri(Uri uri) {
        return Uri.parse("tel:" + withoutLeadingSlashes(uri.getEncodedSchemeSpecificPart()));
    }

    /** Local URIs, which stay in the WebView when links go out to other apps. */
    public static boolean shouldLoadInWebView(Uri uri) {
        String scheme = uri.getScheme();
        return "file".equals(scheme) || "about".equals(scheme) || "data".equals(scheme) || "javascript".equals(scheme);
    }

    public static String getDisplayUrl(Uri uri) {
        // Percent escapes are decoded so the toast reads naturally, for example %20 becomes a
        // space.
        return Uri.decode(uri.toString());
    }

    public static String shortenUrl(String url) {
        if (url.length() <= MAX_DISPLAY_LENGTH) {
            return url;
        }
        // Keeps 59 characters and adds one ellipsis character, so the result is exactly 60: a
        // 100-character URL becomes its first 59 characters plus the ellipsis.
        return url.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
    }

    static String withoutLeadingSlashes(String schemeSpecificPart) {
        // Only leading slashes are removed: ///555 gives 555, and an empty part stays empty.
        return schemeSpecificPart.replaceFirst("^/+", "");
    }
}
