/*
 * Preference screen built from R.xml.settings on the framework PreferenceActivity, which reads and
 * writes the default shared preferences.
 */
package video.player.tube.downloader.tube.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import dailytube.official.R;

public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
