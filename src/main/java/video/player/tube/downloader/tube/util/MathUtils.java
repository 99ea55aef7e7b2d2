/*
 * Holds a mutable static, so any assignment changes what later readers see.
 */
package video.player.tube.downloader.tube.util;

public class MathUtils {
    /** The campaign named in store referrers. */
    public static String a = "app_update";
}
