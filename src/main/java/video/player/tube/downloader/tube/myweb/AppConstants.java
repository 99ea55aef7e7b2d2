/*
 * Reads and writes the launch counter in default preferences; a missing value reads as 0.
 */
package video.player.tube.downloader.tube.myweb;

import video.player.tube.downloader.tube.TubeApp;

public class AppConstants {
    /** The open count. */
    public static long a() {
        return TubeApp.getPreferences().getLong("open_count", 0);
    }

    public static void c(long openCount) {
        TubeApp.getPreferences().edit().putLong("open_count", openCount).apply();
    }
}
