/*
 * Search results screen whose query and filter live in its arguments: search() overwrites them,
 * records the query in history and redraws. show() queries the service synchronously on each call
 * and replaces the list adapter.
 */
package video.player.tube.downloader.tube.fragments.list.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.schabi.newpipe.extractor.StreamingService;

import java.util.ArrayList;
import java.util.List;

import video.player.tube.downloader.tube.history.AlHistoryRecordManager;

/** The results of a search: the names of the service's items for the query and filter. */
public class SearchFragment extends Fragment {
    private ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Records the first query only on first creation, so recreation doesn't add a duplicate
        // row.
        if (savedInstanceState == null) record();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getContext());
        show();
        return list;
    }

    public void search(String query, String[] filter) {
        // Updating the arguments keeps the newest query if the fragment is recreated.
        getArguments().putString("key_search_string", query);
        getArguments().putStringArray("filter", filter);
        record();
        show();
    }

    private void record() {
        new AlHistoryRecordManager(getContext()).a(getArguments().getString("key_search_string"));
    }

    private void show() {
        List<String> names = new ArrayList<>();
        // Only filter[0] is used; the filter array must hold at least one element.
        for (StreamingService.Item item : StreamingService.a(getArguments().getInt("key_tube_service_id"))
            .search(getArguments().getString("key_search_string"), getArguments().getStringArray("filter")[0])) {
            names.add(item.name);
        }
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }
}
