/*
 * Two pass-through helpers for URIs that leave the app: prepare returns its input unchanged, and
 * toExternalUri only lower-cases the scheme.
 */
package com.taltatec.twicelyrics;

import android.net.Uri;

public class UriBuilder {

    /** The URI to launch. The code is opaque and is kept as the caller gives it. */
    public static Uri prepare(Uri uri, int code) {
        return uri;
    }

    /** The URI handed out to another app, its scheme normalized (lower case). */
    public static Uri toExternalUri(Uri uri) {
        return uri.normalizeScheme();
    }
}
