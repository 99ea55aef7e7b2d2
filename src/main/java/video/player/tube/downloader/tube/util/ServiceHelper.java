/*
 * Reads the selected service id from default preferences, falling back to 0 when none is stored.
 */
package video.player.tube.downloader.tube.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class ServiceHelper {
    /** The selected streaming service's id. */
    public static int e(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("service_id", 0);
    }
}
