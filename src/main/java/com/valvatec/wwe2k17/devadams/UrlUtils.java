/*
 * Routes outside links to other apps: openUrl sends any URL to the browser, while isSpecialUrl and
 * handleSpecialUrl share videoId to spot a YouTube video link and hand its bare id to the YouTube
 * app through a vnd.youtube URI. handleSpecialUrl catches the missing-app case and reports it,
 * whereas openUrl lets it throw. handleSpecialUrl expects a URL that isSpecialUrl accepted,
 * because for any other URL it builds vnd.youtube:null.
 */
package com.valvatec.wwe2k17.devadams;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands links to other apps: the external browser, and the YouTube app for video links.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** Opens the URL in the external browser; throws ActivityNotFoundException when none takes it. */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** True for a YouTube video link: a youtube.com watch link with its v parameter, or youtu.be/ID. */
    public static boolean isSpecialUrl(String url) {
        return videoId(url) != null;
    }

    /** Opens the video in the YouTube app; false when no app takes it. */
    public static boolean handleSpecialUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId(url))));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static String videoId(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String id = null;
        // Opaque URIs such as mailto or tel links parse with no host and are never video links.
        if (host == null) {
            return null;
        } else if (host.equals("youtu.be")) {
            // The short host takes the id from the path: a path of /abc123 gives abc123.
            id = uri.getLastPathSegment();
        } else if ((host.equals("youtube.com") || host.endsWith(".youtube.com"))
                && "/watch".equals(uri.getPath())) {
            id = uri.getQueryParameter("v");
        }
        // An empty v parameter, or a short link with no path segment, both end as null.
        return id == null || id.isEmpty() ? null : id;
    }
}
