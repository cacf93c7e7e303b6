/*
 * Builds and fires the intents behind tapped links. An in-app link becomes an explicit start of a
 * class in this package, checked against the package manager first. An sms link becomes a SENDTO
 * intent. Any other URL goes out as ACTION_VIEW, falling back to a second URL and finally to a
 * toast when no app takes it. The store helpers read targetStore and turn a details?id= sublink
 * into the alternate store's link.
 */
package com.taltatec.twicelyrics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/** Opens links: screens of this app, messaging apps, other apps for a URL, and the stores. */
public class IntentUtils {

    static final String GOOGLE_PLAY = "google_play";
    static final String AMAZON = "amazon";
    static final String ALTERNATE_STORE = "alternate_store";

    /** The store this build targets. */
    static String targetStore = GOOGLE_PLAY;

    /** Starts the screen that an in-app link names, at its page; false when there is no such screen. */
    public static boolean openInternalUri(Activity activity, Uri uri) {
        // The host names the class: in this package, a link whose host is Html112459 gives
        // com.taltatec.twicelyrics.Html112459.
        String className = activity.getPackageName() + "." + uri.getHost();
        if (!isAppActivity(activity, className)) {
            return false;
        }
        Intent intent = new Intent().setClassName(activity, className);
        // The path keeps its leading slash, so a link to page2.html passes /page2.html; a link
        // without a path puts no extra on the intent.
        String page = uri.getPath();
        if (page != null && !page.isEmpty()) {
            intent.putExtra("com.taltatec.twicelyrics.NAVIGATION_PAGE", page);
        }
        activity.startActivity(intent);
        return true;
    }

    static boolean isAppActivity(Context context, String className) {
        try {
            // Flag 0 asks only whether the manifest declares the component; NameNotFoundException
            // is the normal "no" answer here.
            context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The intent a messaging app takes for an sms or smsto link: the number, and its body parameter as the text. */
    public static Intent createSmsIntent(Uri uri, String scheme) {
        String[] parts = UrlUtils.withoutLeadingSlashes(uri.getEncodedSchemeSpecificPart()).split("\\?", 2);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme + ":" + parts[0]));
        if (parts.length > 1) {
            // The leading ? lets Uri read the rest as a query, so getQueryParameter decodes the
            // body to "Hi there"; without a body parameter no extra is added.
            String body = Uri.parse("?" + parts[1]).getQueryParameter("body");
            if (body != null) {
                intent.putExtra("sms_body", body);
            }
        }
        return intent;
    }

    /** Opens the URL in the app that takes it; throws ActivityNotFoundException when none does. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A non-activity context has no task to start into, so Android requires NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isAmazon() {
        return AMAZON.equals(targetStore);
    }

    public static boolean isAlternateStore() {
        return ALTERNATE_STORE.equals(targetStore);
    }

    /** The package id of a details?id=... sublink, else an empty string. */
    public static String extractPackageId(String sublink) {
        // Example: details?id=com.x gives com.x, while details?foo=1, or a sublink not starting
        // with details?, gives an empty string.
        if (!sublink.startsWith("details?")) {
            return "";
        }
        String packageId = Uri.parse("market://" + sublink).getQueryParameter("id");
        return packageId == null ? "" : packageId;
    }

    /** The alternate store's link for the sublink's package; null without a prefix or a package id. */
    public static String getAlternateStoreUrl(Context context, String sublink) {
        String prefix = context.getString(R.string.alternate_store_url_prefix);
        String packageId = extractPackageId(sublink);
        // Either a blank prefix resource or a missing package id gives null, so callers must check
        // for null before opening the link.
        if (prefix.isEmpty() || packageId.isEmpty()) {
            return null;
        }
        return prefix + packageId;
    }

    /** Opens url, else fallbackUrl, else shows a toast. */
    public static void openWithFallback(Context context, String url, String fallbackUrl) {
        try {
            openUrl(context, url);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException leads here. The fallback is tried once, and if it too
            // finds no app the user gets a toast instead of a crash.
            try {
                openUrl(context, fallbackUrl);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
