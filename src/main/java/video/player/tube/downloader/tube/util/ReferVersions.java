/*
 * Reads flags and names from TubeApp statics, so TubeApp.onCreate must have run first.
 */
package video.player.tube.downloader.tube.util;

import video.player.tube.downloader.tube.TubeApp;

public class ReferVersions {
    public static class SuperVersionHandler {
        /** The super version: the config's special mode. */
        public static boolean g() {
            return TubeApp.config.special;
        }

        /** The utm_medium of a referrer to pkg: this app's package, the one that refers. */
        public static String s(String pkg) {
            // The pkg argument is not used; the result is always this app's package.
            return TubeApp.sContext.getPackageName();
        }
    }
}
