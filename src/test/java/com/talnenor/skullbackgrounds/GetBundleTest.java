/*
 * Runs the bundle purchase path against stub servers. startApp reaches MainActivity,
 * openPreviewOfFirstBundle opens the preview from the drawer, and the get button goes through the
 * purchase answer, the download and the unzip back to MainActivity. A static switch on
 * OpenIabHelper decides whether purchases succeed, and an @After method turns it back off. One
 * test calls ZipDecompressor directly on a zip it builds.
 */
package com.talnenor.skullbackgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talnenor.skullbackgrounds.activities.BundlePreviewActivity;
import com.talnenor.skullbackgrounds.activities.MainActivity;
import com.talnenor.skullbackgrounds.events.ScrollToWallpaperEvent;
import com.talnenor.skullbackgrounds.model.WallpapersBundle;
import com.talnenor.skullbackgrounds.util.ZipDecompressor;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Previewing a bundle from the drawer, buying, downloading and unzipping it, and browsing its
 * images.
 */
@RunWith(RobolectricTestRunner.class)
public class GetBundleTest extends AppTestSupport {

    @After
    public void answerUnpaid() {
        // The switch is static and outlives the test; left on, it would make the next test's
        // purchase succeed.
        OpenIabHelper.setPurchasesAnswerPaid(false);
    }

    @Test
    public void boughtBundleIsUnzippedAndShownAfterTheDrawables() throws Exception {
        OpenIabHelper.setPurchasesAnswerPaid(true);
        final ActivityController<MainActivity> mainController = startApp();
        final MainActivity main = mainController.get();
        final BundlePreviewActivity preview = openPreviewOfFirstBundle(mainController);

        // The preview title shows the bundle's name, not its id.
        assertEquals("zs_zombie_skulls", ((TextView) preview.findViewById(R.id.txt_bundle_title)).getText().toString());
        assertEquals("Two green zombie skulls",
                     ((TextView) preview.findViewById(R.id.txt_bundle_description)).getText().toString());
        preview.findViewById(R.id.btn_get_bundle).performClick();
        // The dialog is up at once because DownloadBundleTask shows it in its constructor, on the
        // click's own thread.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Finishing comes from the UnzipFinishedEvent handler, which also hides the dialog checked
        // next.
        waitFor(preview::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        mainController.resume();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.wallpapers_pager);
        assertEquals(21, pager.getAdapter().getCount());
        assertEquals("Green Zombie", ((TextView) main.findViewById(R.id.txt_wallpaper_title)).getText().toString());
        // The folder is the bundles folder plus the bundle's name, which is how DownloadBundleTask
        // hands them to DecompressTask.
        assertTrue(new File(main.getAdditionalBundlesFolder(), "zs_zombie_skulls/zs_rotten_skull.png").exists());
    }

    @Test
    public void unpaidBundleIsNotDownloaded() throws Exception {
        final ActivityController<MainActivity> mainController = startApp();
        final BundlePreviewActivity preview = openPreviewOfFirstBundle(mainController);

        preview.findViewById(R.id.btn_get_bundle).performClick();

        assertEquals(preview.getString(R.string.txt_bundle_not_bought), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(preview.getBaseFolder(), "zs_zombie_skulls.zip").exists());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void zipTheServerLacksSaysSoAndUnzipsNothing() throws Exception {
        OpenIabHelper.setPurchasesAnswerPaid(true);
        // Built from JSON instead of the drawer, so its id, which becomes the SKU and so the zip's
        // file name, is one the stub server has no zip for.
        final WallpapersBundle bundle = new Gson().fromJson(
                "{\"id\": \"no_such\", \"n\": \"ns_no_such\", \"d\": \"gone\"}", WallpapersBundle.class);
        final BundlePreviewActivity preview = Robolectric.buildActivity(BundlePreviewActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();

        preview.findViewById(R.id.btn_get_bundle).performClick();

        // The download runs in the background, so the test polls for the toast; the failed open
        // hides the dialog and shows this text.
        waitFor(() -> preview.getString(R.string.err_download_bundle).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(preview.isFinishing());
        assertFalse(new File(preview.getAdditionalBundlesFolder(), "ns_no_such").exists());
    }

    @Test
    public void entriesOutsideTheBundleFolderAreSkippedAndFirstFileIsAnnounced() throws Exception {
        final File dir = RuntimeEnvironment.getApplication().getCacheDir();
        final File zip = new File(dir, "bundle.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A parent-relative entry, a folder entry, a file inside that folder and a top-level
            // file; each file's content is its own name.
            for (String name : new String[]{"../xx_escaped.png", "sub/", "sub/xx_first.png", "xx_second.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        final String folder = new File(dir, "bundles").getAbsolutePath();

        new ZipDecompressor(zip.getPath(), "xx_pack", folder).unzip();

        // ../ from the xx_pack folder would land here, beside it, so this file's absence shows the
        // entry was skipped.
        assertFalse(new File(folder, "xx_escaped.png").exists());
        assertTrue(new File(folder, "xx_pack/sub/xx_first.png").exists());
        assertTrue(new File(folder, "xx_pack/xx_second.png").exists());
        // The first file written is the one in sub, because the escaped entry was skipped and a
        // folder entry is not a file.
        assertEquals(new File(folder, "xx_pack/sub/xx_first.png").getAbsolutePath(),
                     EventBus.getDefault().getStickyEvent(ScrollToWallpaperEvent.class).getWallpaperFilePath());
    }

    /**
     * A tap on the drawer's first bundle, with MainActivity paused as the new screen covers it.
     */
    private static BundlePreviewActivity openPreviewOfFirstBundle(ActivityController<MainActivity> mainController) {
        final ListView list = (ListView) mainController.get().findViewById(R.id.bundles_list);
        // A newly made row from the adapter stands in for the tapped view, and position 0 picks
        // the first bundle.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final Intent intent = shadowOf(mainController.get()).getNextStartedActivity();
        assertEquals(BundlePreviewActivity.class.getName(), intent.getComponent().getClassName());
        // Paused by hand because Robolectric does not move the covered screen through its
        // lifecycle when another activity is built.
        mainController.pause();
        return Robolectric.buildActivity(BundlePreviewActivity.class, intent).setup().get();
    }
}
