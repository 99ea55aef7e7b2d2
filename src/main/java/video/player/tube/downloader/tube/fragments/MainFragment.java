/*
 * Home screen that overrides show() with fixed text, so it needs no title or url arguments.
 */
package video.player.tube.downloader.tube.fragments;

import dailytube.official.R;

import video.player.tube.downloader.tube.fragments.list.InfoFragment;

/** The home screen. */
public class MainFragment extends InfoFragment {
    @Override
    protected void show() {
        text.setText(R.string.main_text);
    }
}
