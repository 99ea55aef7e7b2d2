/*
 * Lets a fragment take the activity's back press before default handling.
 */
package video.player.tube.downloader.tube.fragments;

public interface BackPressable {
    /** Returns true when the fragment handled the back press. */
    boolean onBackPressed();
}
