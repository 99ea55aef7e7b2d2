/*
 * Detail screen that keeps earlier streams as argument snapshots, so switching streams stays
 * within one fragment and one back-stack entry.
 */
package video.player.tube.downloader.tube.fragments.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import video.player.tube.downloader.tube.fragments.BackPressable;
import video.player.tube.downloader.tube.fragments.list.InfoFragment;

/** A stream's screen; a stream opened while it shows replaces it here, and back returns to the one before. */
public class VideoDetailFragment extends InfoFragment implements BackPressable {
    private final List<Bundle> previous = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays only on first creation, not when recreated from saved state.
        if (savedInstanceState == null) play();
    }

    public void a(Bundle stream) {
        // The snapshot is taken before putAll, which overwrites the same Bundle in place; keys
        // that the new stream lacks keep their old values.
        previous.add(new Bundle(getArguments()));
        getArguments().putAll(stream);
        show();
        play();
    }

    @Override
    public boolean onBackPressed() {
        // False lets the activity handle back; restoring an earlier stream does not play it again.
        if (previous.isEmpty()) return false;
        getArguments().putAll(previous.remove(previous.size() - 1));
        show();
        return true;
    }

    private void play() {
        if (getArguments().getBoolean("auto_play")) {
            startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(getArguments().getString("key_tube_url")), "video/*"));
        }
    }
}
