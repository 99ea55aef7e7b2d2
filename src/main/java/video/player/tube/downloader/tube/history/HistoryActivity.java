/*
 * Lists every distinct search once, newest first, when created.
 */
package video.player.tube.downloader.tube.history;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import video.player.tube.downloader.tube.database.history.model.SearchHistoryEntry;

/** The recorded searches, newest first. */
public class HistoryActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> searches = new ArrayList<>();
        // An empty query selects the uniqueLimit branch and -1 lifts the limit; blockingFirst runs
        // the query on the main thread before the list shows.
        for (SearchHistoryEntry entry : new AlHistoryRecordManager(this).e("", 0, -1).blockingFirst()) {
            searches.add(entry.c());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, searches));
    }
}
