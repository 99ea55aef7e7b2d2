// Stand-in for the analytics SDK (not rebuilt): logs the app-open event instead of reporting it.
package video.player.tube.downloader.tube.util;

import android.util.Log;

public class FacebookReport {
    public static void b() {
        Log.i("FacebookReport", "app open");
    }
}
