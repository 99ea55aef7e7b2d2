/*
 * Small Android helpers: a shared background executor, a storage permission request, status bar
 * colour, theme lookup and delayed posts to the main thread.
 */
package video.player.tube.downloader.tube.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;

import java.util.concurrent.Executor;

public class Utils {
    /**
     * The platform's shared AsyncTask pool, not a private one.
     */
    public static final Executor a = AsyncTask.THREAD_POOL_EXECUTOR;

    /** Asks for the storage permission that downloads need. */
    public static void a(Activity activity) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // Asks only when not yet granted; the answer goes to the activity's
            // onRequestPermissionsResult with request code 1.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        }
    }

    /** Status bar colour. */
    public static void c(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /** The resource a theme attribute points to. */
    public static int j(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // 0 when the attribute is missing or holds a plain value rather than a resource.
        return value.resourceId;
    }

    public static void k(Runnable runnable, long delayMs) {
        // Runs on the main thread after delayMs, whatever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }
}
