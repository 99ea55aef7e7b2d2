/*
 * Fragment whose whole view is one TextView built in code; onCreateView creates it and calls
 * show(), which subclasses override, so show() must not run before the view exists.
 */
package video.player.tube.downloader.tube.fragments.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** A screen of text: here an item of the service (channel or playlist), its title and url from the arguments. */
public class InfoFragment extends Fragment {
    protected TextView text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        text = new TextView(getContext());
        show();
        return text;
    }

    protected void show() {
        // A missing title or url prints as the text null.
        text.setText(getArguments().getString("key_tube_title") + "\n" + getArguments().getString("key_tube_url"));
    }
}
