/*
 * Compile-time constants, inlined into the classes that use them, so changing one means
 * recompiling those classes.
 */
package video.player.tube.downloader.tube.util;

public class Constants {
    /** Ads off. */
    public static final boolean b = false;
    /** What the store is searched for when no app is recommended. */
    public static final String d = "video player";
    /** This app's developer on the store. */
    public static final String e = "Tube Studio";
}
