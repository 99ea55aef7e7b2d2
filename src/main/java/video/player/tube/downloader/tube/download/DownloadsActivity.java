/*
 * Plain list of file names in the app's external downloads folder, read once when the activity is
 * created.
 */
package video.player.tube.downloader.tube.download;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;

/** The files in the app's download folder. */
public class DownloadsActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] files = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).list();
        // list() gives null on an I/O error, shown as an empty list.
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files == null ? new String[0] : files));
    }
}
