/*
 * Every helper builds a VIEW intent and starts it with NEW_TASK, which lets e() start it from the
 * application context.
 */
package video.player.tube.downloader.tube.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import video.player.tube.downloader.tube.TubeApp;

/** Opens web addresses and store pages. */
public class SendUtils {
    public static void e(String url) {
        view(TubeApp.sContext, url);
    }

    /** The store page of a package; pkg may carry a referrer after it. */
    public static void b(Context context, String pkg) {
        // pkg is not encoded, so an appended &referrer=... reaches the store page unchanged.
        view(context, "market://details?id=" + pkg);
    }

    /** The store page of a developer. */
    public static void c(Context context, String developer) {
        // Encoded so spaces become %20.
        view(context, "market://search?q=pub:" + Uri.encode(developer));
    }

    public static void d(Context context, String query) {
        view(context, "market://search?q=" + Uri.encode(query));
    }

    private static void view(Context context, String uri) {
        // If no app handles the uri, startActivity throws and nothing here catches it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
