/*
 * Starts MainActivity in different conditions and checks what the start shows: online, offline
 * through a null active network, and under two screen configurations. The checks cover the bundles
 * drawer and list, the no-internet layout, error toasts, the SKUs mapped in OpenIabHelper, and the
 * wallpaper pages with their titles. Offline, the pages are the built-in drawables plus the image
 * files found under the bundles folder, which the test creates before the app starts.
 */
package com.talnenor.skullbackgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.talnenor.skullbackgrounds.activities.MainActivity;
import com.talnenor.skullbackgrounds.model.WallpapersBundle;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Starting and loading, browsing the wallpapers, and the bundles drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndBrowseTest extends AppTestSupport {

    @Test
    public void onlineStartShowsBundlesInOpenDrawerAndTitlesFollowPages() throws Exception {
        final MainActivity main = startApp().get();

        final SlidingDrawer drawer = (SlidingDrawer) main.findViewById(R.id.sliding_layout);
        // The drawer starts open, with its handle showing the close image. Closing the drawer
        // swaps in the open image.
        assertTrue(drawer.isOpened());
        assertEquals(R.drawable.btn_close_bundles, shadowOf(drawer.getHandle().getBackground()).getCreatedFromResId());
        final ListView list = (ListView) main.findViewById(R.id.bundles_list);
        // Online, the no-internet layout stays gone and the list holds the two bundles the server
        // sent.
        assertEquals(View.GONE, main.findViewById(R.id.layout_no_internet).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        final WallpapersBundle first = (WallpapersBundle) list.getAdapter().getItem(0);
        assertEquals("zs_zombie_skulls", first.getName());
        assertNotNull(first.getThumbnail());
        // Bundle SKUs are mapped per store into OpenIabHelper during start, and each store gets
        // its own form of the same SKU.
        assertEquals("com.talnenor.skullbackgrounds.zombie_skulls", OpenIabHelper.getStoreSku("com.amazon.apps", "zombie_skulls"));
        assertEquals("100000100001/desert_skulls", OpenIabHelper.getStoreSku("com.samsung.apps", "desert_skulls"));

        final TextView title = (TextView) main.findViewById(R.id.txt_wallpaper_title);
        // The title follows the pager: page 0 shows Halloween Night, and moving to page 1 changes
        // it to Halloween Thunder.
        assertEquals("Halloween Night", title.getText().toString());
        ((ViewPager) main.findViewById(R.id.wallpapers_pager)).setCurrentItem(1);
        assertEquals("Halloween Thunder", title.getText().toString());

        drawer.close();
        assertEquals(R.drawable.btn_open_bundles, shadowOf(drawer.getHandle().getBackground()).getCreatedFromResId());
    }

    @Test
    public void offlineStartShowsNoInternetAndDrawablesWithFilesOfBundlesFolder() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app treat itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The files sit in a nested folder, so finding them shows that the scan reaches below the
        // bundle folder.
        final File folder = new File(android.os.Environment.getExternalStorageDirectory(), "SkullBackgrounds/bundles/xx_pack/deeper");
        assertTrue(folder.mkdirs());
        // Of these four files, only the .jpg and the .png become pages. The .txt and the
        // upper-case .JPG are left out, and skull.png counts even without the xx_ prefix.
        assertTrue(new File(folder, "xx_blood_moon.jpg").createNewFile());
        assertTrue(new File(folder, "xx_notes.txt").createNewFile());
        assertTrue(new File(folder, "xx_shouting.JPG").createNewFile());
        assertTrue(new File(folder, "skull.png").createNewFile());

        final MainActivity main = startApp().get();

        // Starting offline raises no toast, unlike a failed load from the server.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_internet).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bundles_list).getVisibility());
        final ViewPager pager = (ViewPager) main.findViewById(R.id.wallpapers_pager);
        // 21 pages: the 19 built-in drawables plus the two accepted files, which take pages 19 and
        // 20.
        assertEquals(21, pager.getAdapter().getCount());
        // A set is compared because the order of the two file pages is not fixed. Titles drop the
        // prefix and the extension and turn underscores into spaces, so xx_blood_moon becomes
        // Blood Moon.
        final Set<String> titles = new HashSet<>();
        for (int page = 19; page < 21; page++) {
            pager.setCurrentItem(page);
            titles.add(((TextView) main.findViewById(R.id.txt_wallpaper_title)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Blood Moon", "Skull")), titles);
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    public void listTheServerLacksGivesToastAndOfflineScreen() throws Exception {
        final MainActivity main = startApp().get();

        // With this screen configuration the requested list is missing from the server, so start
        // ends with the err_loading_data toast and the offline layout.
        assertEquals(main.getString(R.string.err_loading_data), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_internet).getVisibility());
    }

    /**
     * The hd list's bundles have no thumbnails on the server, and the first has an empty Amazon
     * SKU, which also stops the mapping of the bundles after it.
     */
    @Test
    @Config(qualifiers = "w720dp-h1280dp-mdpi")
    public void missingThumbnailsGiveOneToastAndOfflineScreenAndBadSkuStopsMapping() throws Exception {
        final MainActivity main = startApp().get();
        // Waits two seconds of wall time, so that any later toast or started activity from the
        // failing thumbnail loads would have arrived before the counts below.
        final long later = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > later);

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Several thumbnails are missing, yet exactly one toast may show.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.err_loading_data), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_internet).getVisibility());
        // mapSku throws IllegalArgumentException on the empty SKU, so no later mapping is recorded
        // and these lookups return null.
        assertNull(OpenIabHelper.getStoreSku("com.samsung.apps", "missing_art"));
        assertNull(OpenIabHelper.getStoreSku("com.amazon.apps", "night_skulls"));
    }
}
