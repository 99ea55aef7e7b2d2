/*
 * Each call replaces the stored time, so the value kept is from the latest call.
 */
package video.player.tube.downloader.tube.util;

import video.player.tube.downloader.tube.TubeApp;

public class Timeutils {
    /** Stores the first-open time. */
    public static void c() {
        TubeApp.getPreferences().edit().putLong("first_open_time", System.currentTimeMillis()).apply();
    }
}
