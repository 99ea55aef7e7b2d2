/*
 * Deletes plain files under the cache's state folder; a missing folder is no error, and delete
 * failures are ignored.
 */
package video.player.tube.downloader.tube.util;

import java.io.File;

import video.player.tube.downloader.tube.TubeApp;

public class StateSaver {
    /** Clears the saved state files. */
    public static void a() {
        File[] files = new File(TubeApp.sContext.getCacheDir(), "state").listFiles();
        if (files == null) return;
        for (File file : files) file.delete();
    }
}
