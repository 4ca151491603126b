/*
 * Gathers what every screen needs: one progress dialog that tasks show and hide across their
 * steps, the RestManager held by DeluxeApplication, the size suffix that picks which bundle zip to
 * download, and the paths under external storage where zips are saved and bundles unpacked.
 */
package com.talnenor.skullbackgrounds.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;

import com.talnenor.skullbackgrounds.DeluxeApplication;
import com.talnenor.skullbackgrounds.R;
import com.talnenor.skullbackgrounds.manager.RestManager;

import java.io.File;

/**
 * Base of every screen: the progress dialog, the shared RestManager, the screen's size class and
 * the folders where wallpapers are kept.
 */
public class BaseActivity extends Activity {

    private ProgressDialog progressDialog;

    public void showProgressDialog() {
        // Only one dialog at a time: a second show while one is up does nothing. Hide resets the
        // field, so the next show makes a new dialog.
        if (progressDialog == null) {
            // Indeterminate and not cancelable, so the user can't dismiss it while a download or
            // unzip runs; only hideProgressDialog closes it.
            progressDialog = ProgressDialog.show(this, null, getProgressDialogText(), true, false);
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected String getProgressDialogText() {
        return getString(R.string.processing_dialog_text);
    }

    public RestManager getRestManager() {
        return ((DeluxeApplication) getApplication()).getRestManager();
    }

    /**
     * The server keeps bundles per screen size: "_sd" below 1280 pixels on the long side, "_hd"
     * below 1920 and "_fhd" above.
     */
    protected String getScreenSizeSuffix() {
        final Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // Taking the longer side gives the same suffix in portrait and landscape. For example,
        // 1080x1920 gives 1920 and so _fhd, 720x1280 gives _hd, and 480x800 gives _sd.
        final int longSide = Math.max(size.x, size.y);
        if (longSide >= 1920) {
            return "_fhd";
        }
        return longSide >= 1280 ? "_hd" : "_sd";
    }

    /**
     * Absolute, so that paths built on it match the absolute paths that the pager lists.
     */
    public String getBaseFolder() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SkullBackgrounds";
    }

    public String getAdditionalBundlesFolder() {
        return getBaseFolder() + File.separator + "bundles";
    }

    public boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
