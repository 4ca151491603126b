/*
 * Drives MainActivity under Robolectric through its info button and through the wallpaper dialog's
 * cancel, save and install buttons. Results are checked by the toasts shown, the files written,
 * the wallpaper set, the report strings awaited with waitForReport, and the chooser intents
 * started. Each test places any extra wallpaper file under the bundles folder before it calls
 * startApp, so the app finds that file when it builds its pages and shows it at page 19. With
 * ShadowBuild's manufacturer set to samsung, install hands the image to an ACTION_ATTACH_DATA
 * chooser instead of setting it. Ads are counted by their failure log lines, since every
 * interstitial load fails with code 3.
 */
package com.talnenor.skullbackgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.talnenor.skullbackgrounds.activities.InfoActivity;
import com.talnenor.skullbackgrounds.activities.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Info, save, install and ads, from MainActivity as the app's start reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallAndSaveTest extends AppTestSupport {

    /**
     * Root under external storage where tests drop extra wallpaper files. Because each file is
     * made before startApp, the app shows it after the built-in pages, at index 19.
     */
    private final File bundles = new File(Environment.getExternalStorageDirectory(), "SkullBackgrounds/bundles");

    @Test
    public void infoButtonOpensInfoScreen() throws Exception {
        final MainActivity main = startApp().get();
        main.findViewById(R.id.btn_info).performClick();
        assertEquals(InfoActivity.class.getName(),
                     shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveWritesDrawableAndFileToPicturesAndReportsThem() throws Exception {
        // An empty file is enough here because a save is judged only by the copy existing. The
        // space in the name is kept on disk but is encoded in the report.
        final File extra = new File(bundles, "xx_pack/xx_dark night.png");
        assertTrue(extra.getParentFile().mkdirs());
        assertTrue(extra.createNewFile());
        final MainActivity main = startApp().get();
        final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // Cancel is tried first and must close the dialog. The save that follows reopens the
        // dialog through clickInDialog.
        clickInDialog(main, R.id.btn_cancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        clickInDialog(main, R.id.btn_save);
        waitFor(() -> main.getString(R.string.txt_saved).equals(ShadowToast.getTextOfLatestToast()));
        // Page 0 is the ab_halloween_night drawable, so saving it must leave a non-empty file of
        // that name in Pictures.
        assertTrue(new File(pictures, "ab_halloween_night.png").length() > 0);
        waitForReport("file=ab_halloween_night.png");

        ((ViewPager) main.findViewById(R.id.wallpapers_pager)).setCurrentItem(19);
        clickInDialog(main, R.id.btn_save);
        // The space of "xx_dark night.png" appears as + in the report query, as form encoding
        // writes it, while the file in Pictures keeps the space.
        waitForReport("file=xx_dark+night.png");
        assertTrue(new File(pictures, "xx_dark night.png").exists());
        // An ad at start, one after each save; the stand-in fails them all.
        waitFor(() -> adFailures() == 3);
    }

    @Test
    public void installSetsDrawableAndFileAndReportsThem() throws Exception {
        final File extra = new File(bundles, "xx_pack/xx_red_sky.png");
        assertTrue(extra.getParentFile().mkdirs());
        // A real PNG is copied instead of an empty file being created, because the second install
        // is judged by the bitmap it leaves on WallpaperManager, which an empty file could not
        // give.
        Files.copy(Paths.get("src/main/res/drawable/ab_iro_skull.png"), extra.toPath());
        final MainActivity main = startApp().get();

        clickInDialog(main, R.id.btn_install);
        assertEquals(main.getString(R.string.txt_installed), ShadowToast.getTextOfLatestToast());
        // A built-in page is installed by its resource id, so the check is on the resource
        // wallpaper rather than a bitmap.
        assertTrue(WallpaperManager.getInstance(main).hasResourceWallpaper(R.drawable.ab_halloween_night));
        waitForReport("file=ab_halloween_night.png");

        // Without this reset, the latest toast would still be the first install's txt_installed,
        // and the next assertion would prove nothing about the second install.
        ShadowToast.reset();
        ((ViewPager) main.findViewById(R.id.wallpapers_pager)).setCurrentItem(19);
        clickInDialog(main, R.id.btn_install);
        assertEquals(main.getString(R.string.txt_installed), ShadowToast.getTextOfLatestToast());
        // A file-backed page is set as a bitmap on the system wallpaper, which needs the decodable
        // PNG copied above.
        assertNotNull(shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        waitForReport("file=xx_red_sky.png");
        // Three failures means the ad at start plus one after each of the two installs.
        waitFor(() -> adFailures() == 3);
    }

    @Test
    public void samsungInstallOpensSetAsChooserAndItsResultSaysInstalled() throws Exception {
        // Makes the app take its Samsung path, where install opens a chooser instead of setting
        // the wallpaper itself.
        ShadowBuild.setManufacturer("samsung");
        final File extra = new File(bundles, "xx_pack/xx_blue_sky.jpg");
        assertTrue(extra.getParentFile().mkdirs());
        assertTrue(extra.createNewFile());
        final MainActivity main = startApp().get();

        clickInDialog(main, R.id.btn_install);
        Intent attach = waitForChooser(main);
        // A drawable has no file of its own, so it is first written into the app's base folder,
        // and the chooser receives that file's URI with type image/png.
        final File written = new File(main.getBaseFolder(), "ab_halloween_night.png");
        assertEquals(Uri.fromFile(written), attach.getData());
        assertEquals("image/png", attach.getType());
        assertTrue(written.length() > 0);
        // No toast yet, because success is reported only once the chooser's result comes back.
        assertNull(ShadowToast.getLatestToast());
        waitForReport("file=ab_halloween_night.png");

        // getNextStartedActivityForResult also removes this start from the queue, so the later
        // waitForChooser peek sees the second install's chooser, not this one.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.txt_installed), ShadowToast.getTextOfLatestToast());
        // An ad at start and one after the chooser's result, none on the Samsung install itself.
        waitFor(() -> adFailures() == 2);

        ((ViewPager) main.findViewById(R.id.wallpapers_pager)).setCurrentItem(19);
        clickInDialog(main, R.id.btn_install);
        attach = waitForChooser(main);
        // A file-backed page is not copied: the URI is the bundles file itself, and its type,
        // image/jpeg, follows from the .jpg ending.
        assertEquals(Uri.fromFile(extra), attach.getData());
        assertEquals("image/jpeg", attach.getType());
    }

    @Test
    public void samsungInstallWhoseWriteFailsSaysSoAndOpensNoChooser() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        final MainActivity main = startApp().get();
        final File baseFolder = new File(main.getBaseFolder());
        // mkdirs returns false when the parent already exists, so isDirectory accepts that case.
        assertTrue(baseFolder.getParentFile().mkdirs() || baseFolder.getParentFile().isDirectory());
        // A plain file now occupies the base folder's path, so writing the drawable into it as a
        // folder fails.
        assertTrue(baseFolder.createNewFile());

        clickInDialog(main, R.id.btn_install);
        waitFor(() -> main.getString(R.string.err_can_not_set_wallpaper).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Opens the wallpaper dialog anew with btn_download on every call, so tests can call this
     * repeatedly. It asserts that the latest dialog is showing before clicking the given button
     * inside it.
     */
    private static void clickInDialog(MainActivity main, int buttonId) {
        main.findViewById(R.id.btn_download).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
    }

    /**
     * Peeks instead of taking the pending start, so the start stays queued for a later
     * receiveResult. It checks for a chooser with request code 1 that wraps an ACTION_ATTACH_DATA
     * intent, and returns that inner intent.
     */
    private static Intent waitForChooser(MainActivity main) throws InterruptedException {
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        final Intent chooser = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(1, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        final Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        return attach;
    }

    private static long adFailures() {
        // Matches only log lines under tag Skull_Backgrounds whose text is
        // err_failed_to_receive_ad, a space and 3. The 3 is ERROR_CODE_NO_FILL, which
        // InterstitialAd.loadAd passes to onAdFailedToLoad on every load.
        final String failure = RuntimeEnvironment.getApplication().getString(R.string.err_failed_to_receive_ad) + " 3";
        return ShadowLog.getLogsForTag("Skull_Backgrounds").stream().filter(item -> item.msg.equals(failure)).count();
    }
}
