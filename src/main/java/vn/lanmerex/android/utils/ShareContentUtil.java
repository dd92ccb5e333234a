/*
 * Each public method builds an ACTION_SEND intent, a stream URI with a wildcard media type or
 * plain text for a link, and starts it through a chooser with no title, so the user picks the
 * target app every time.
 */
package vn.lanmerex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the system send chooser for a video, an image or a link.
 */
public class ShareContentUtil {

    public static void shareVideo(Uri uri, Context context) {
        shareStream(uri, "video/*", context);
    }

    public static void shareImage(Uri uri, Context context) {
        shareStream(uri, "image/*", context);
    }

    public static void shareUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Shared by shareVideo and shareImage; only the MIME type differs.
     */
    private static void shareStream(Uri uri, String type, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
