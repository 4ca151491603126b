/*
 * The constructor and onPostExecute run on the UI thread, and only the copy runs on a worker
 * thread. The constructor fixes the zip path as base folder plus bundle name plus .zip, makes the
 * folder and shows the dialog. onPostExecute then either passes the path, the name and the bundles
 * folder to DecompressTask, or closes the dialog with an error toast.
 */
package com.talnenor.skullbackgrounds.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.talnenor.skullbackgrounds.R;
import com.talnenor.skullbackgrounds.activities.BaseActivity;
import com.talnenor.skullbackgrounds.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Downloads a bought bundle's zip into the base folder, then hands it to DecompressTask. The
 * progress dialog shows from here until the unzip has finished; a failed download hides it and
 * says so.
 */
public class DownloadBundleTask extends AsyncTask<Void, Void, Boolean> {
    private BaseActivity context;
    private String zipUrl;
    private String bundleName;
    private String zipFilePath;

    public DownloadBundleTask(BaseActivity activity, String zipUrl, String bundleName) {
        this.context = activity;
        this.zipUrl = zipUrl;
        this.bundleName = bundleName;
        this.zipFilePath = activity.getBaseFolder() + File.separator + bundleName + ".zip";
        // Made before the download because FileOutputStream does not create missing folders.
        FileHelper.checkDirExists(activity.getBaseFolder());
        context.showProgressDialog();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // A file the server lacks or a lost connection ends here as an IOException, which
            // turns into false.
            FileHelper.copy(new URL(zipUrl).openStream(), new File(zipFilePath));
            return true;
        } catch (IOException e) {
            Log.e("Skull_Backgrounds", e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        if (downloaded) {
            new DecompressTask().execute(zipFilePath, bundleName, context.getAdditionalBundlesFolder());
        } else {
            context.hideProgressDialog();
            Toast.makeText(context, R.string.err_download_bundle, Toast.LENGTH_LONG).show();
        }
    }
}
