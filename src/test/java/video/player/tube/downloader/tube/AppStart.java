/*
 * Launches AlMainActivity under Robolectric with a launcher intent and dumps what it shows.
 * setup() creates, starts and resumes the activity, and the main looper is then drained. After
 * that, print walks the decor view for visible texts, reflection lists the floating search menu's
 * titles, and the decor view is drawn into an ARGB bitmap saved as PNG.
 */
package video.player.tube.downloader.tube;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app from its launcher as Android would, prints its screen and writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("dailytube.official", AlMainActivity.class.getName());
        AlMainActivity activity = Robolectric.buildActivity(AlMainActivity.class, launcher).setup().get();
        // Queued main-thread tasks run only here, so work posted during startup is done before any
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        print(root);
        // If the mMenuBuilder field is missing, getDeclaredField throws NoSuchFieldException and
        // the test fails.
        Field builder = com.arlib.floatingsearchview.util.view.MenuView.class.getDeclaredField("mMenuBuilder");
        builder.setAccessible(true);
        MenuBuilder menu = (MenuBuilder) builder.get(root.findViewById(com.arlib.floatingsearchview.R.id.menu_view));
        for (int i = 0; i < menu.size(); i++) System.out.println("menu: " + menu.getItem(i).getTitle());
        // createBitmap rejects a zero width or height, so this relies on setup() having laid out
        // the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A hidden view ends its whole subtree, so texts under a GONE or INVISIBLE parent are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) System.out.println("text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
