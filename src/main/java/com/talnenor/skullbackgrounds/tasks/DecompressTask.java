/*
 * Unzips a wallpaper bundle on a background thread and then announces completion with a sticky
 * event.
 */
package com.talnenor.skullbackgrounds.tasks;

import android.os.AsyncTask;

import com.talnenor.skullbackgrounds.events.UnzipFinishedEvent;
import com.talnenor.skullbackgrounds.util.ZipDecompressor;

import de.greenrobot.event.EventBus;

public class DecompressTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
        // Callers must pass three strings in this order: zip path, bundle name, and the parent
        // folder for extra bundles.
        final String zipFilePath = params[0];
        final String bundleName = params[1];
        final String additionalBundlesFolder = params[2];

        final ZipDecompressor zipDecompressor = new ZipDecompressor(zipFilePath, bundleName, additionalBundlesFolder);
        zipDecompressor.unzip();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread; sticky so a subscriber registering later still receives it.
        EventBus.getDefault().postSticky(new UnzipFinishedEvent());
    }
}
