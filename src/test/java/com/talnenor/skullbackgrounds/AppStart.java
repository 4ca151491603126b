/*
 * Runs as a JUnit test but serves to start the app and look at it. It uses AppTestSupport's
 * startApp and waitFor, then draws the window's decor view into a bitmap. NATIVE graphics mode
 * makes Robolectric render real pixels, so the PNG shows the screen rather than a blank image.
 */
package com.talnenor.skullbackgrounds;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnenor.skullbackgrounds.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=AppStart): launches the manifest's launcher
 * activity against the stub server, runs the main looper until MainActivity shows the bundles and
 * the first wallpaper, then saves a screenshot as target/screenshot.png and prints the title.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        final MainActivity main = startApp().get();
        final ListView bundles = (ListView) main.findViewById(R.id.bundles_list);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.wallpapers_pager);
        // Ready means at least one drawer row and one pager page exist, and the first page's image
        // view has received a drawable, that is, the first wallpaper has loaded.
        waitFor(() -> bundles.getChildCount() > 0 && pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.wallpaper)).getDrawable() != null);
        final View screen = main.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Picasso's fade-in starts at the first draw, so that one is drawn over after it ends.
        screen.draw(new Canvas(bitmap));
        // Advancing the main looper clock by a second lets the fade run to its end before the
        // second draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under mvn is the project folder, so
        // the file lands in its target folder.
        final File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity shows \"" + ((TextView) main.findViewById(R.id.txt_wallpaper_title)).getText()
                + "\" with " + bundles.getAdapter().getCount() + " bundles; screenshot: " + file.getAbsolutePath());
    }
}
