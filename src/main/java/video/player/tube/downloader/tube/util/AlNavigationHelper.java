/*
 * Screen switching for the main activity: fragment screens go into R.id.fragment_holder through
 * open(), each as one back-stack entry, while the other pages start their own activities. Fragment
 * screens get their data only through argument Bundles built by item(), whose keys the fragments
 * read back.
 */
package video.player.tube.downloader.tube.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import dailytube.official.R;

import video.player.tube.downloader.tube.AlMainActivity;
import video.player.tube.downloader.tube.download.DownloadsActivity;
import video.player.tube.downloader.tube.fragments.MainFragment;
import video.player.tube.downloader.tube.fragments.detail.VideoDetailFragment;
import video.player.tube.downloader.tube.fragments.list.InfoFragment;
import video.player.tube.downloader.tube.fragments.list.search.SearchFragment;
import video.player.tube.downloader.tube.history.HistoryActivity;
import video.player.tube.downloader.tube.settings.SettingsActivity;

public class AlNavigationHelper {
    /**
     * Back-stack name of search screens, so Z() can find the newest one.
     */
    private static final String SEARCH = "search";

    /** The main screen, alone on the back stack. */
    public static void r(FragmentManager fm) {
        // A null name with the inclusive flag pops every entry, so afterwards the stack holds only
        // the main screen, one entry.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        open(fm, new MainFragment(), new Bundle(), null);
    }

    public static void I(FragmentManager fm, int serviceId, String query, String[] filter) {
        Bundle args = item(serviceId, null, null);
        args.putString("key_search_string", query);
        args.putStringArray("filter", filter);
        open(fm, new SearchFragment(), args, SEARCH);
    }

    /** A stream; with autoPlay its url also goes to a video player. */
    public static void N(FragmentManager fm, int serviceId, String url, String title, boolean autoPlay) {
        Bundle args = item(serviceId, url, title);
        args.putBoolean("auto_play", autoPlay);
        Fragment current = fm.findFragmentById(R.id.fragment_holder);
        // A stream opened over a stream reuses that fragment, which keeps its own history, instead
        // of adding a back-stack entry.
        if (current instanceof VideoDetailFragment) {
            ((VideoDetailFragment) current).a(args);
        } else {
            open(fm, new VideoDetailFragment(), args, null);
        }
    }

    /** A channel. */
    public static void w(FragmentManager fm, int serviceId, String url, String title) {
        open(fm, new InfoFragment(), item(serviceId, url, title), null);
    }

    /** A playlist: shown as a channel is. */
    public static void G(FragmentManager fm, int serviceId, String url, String title) {
        w(fm, serviceId, url, title);
    }

    /** Goes back to the search screen under the current one, if there is one. */
    public static boolean Z(FragmentManager fm) {
        // Flag 0 keeps the named entry: with main, search, channel and stream stacked, this pops
        // channel and stream and leaves search on top. It returns false when no search entry
        // exists.
        return fm.popBackStackImmediate(SEARCH, 0);
    }

    public static void C(Activity activity) {
        // CLEAR_TOP finishes activities above an existing main activity instead of stacking a
        // second one.
        activity.startActivity(new Intent(activity, AlMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public static void J(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public static void y(Activity activity) {
        activity.startActivity(new Intent(activity, HistoryActivity.class));
    }

    public static void x(Activity activity) {
        activity.startActivity(new Intent(activity, DownloadsActivity.class));
    }

    private static Bundle item(int serviceId, String url, String title) {
        Bundle args = new Bundle();
        args.putInt("key_tube_service_id", serviceId);
        args.putString("key_tube_url", url);
        args.putString("key_tube_title", title);
        return args;
    }

    private static void open(FragmentManager fm, Fragment fragment, Bundle args, String name) {
        fragment.setArguments(args);
        // commit() runs later on the main looper, so the new fragment isn't current until queued
        // work has run.
        fm.beginTransaction().replace(R.id.fragment_holder, fragment).addToBackStack(name).commit();
    }
}
