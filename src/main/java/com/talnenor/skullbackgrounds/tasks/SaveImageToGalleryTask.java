/*
 * The constructor used picks the source. The resource-id one copies a raw drawable under its entry
 * name plus .png; the path one copies the file under its own file name. The copy runs on a worker
 * thread, and the toast on the UI thread reports the result.
 */
package com.talnenor.skullbackgrounds.tasks;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.talnenor.skullbackgrounds.R;
import com.talnenor.skullbackgrounds.util.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a wallpaper, a bundled drawable (resId) or a bundle file (filePath), into the public
 * Pictures folder and has the media scanner index it, so that galleries show it.
 */
public class SaveImageToGalleryTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    /**
     * -1 marks file-path mode, as in SetWallpapersTask.
     */
    private int resId = -1;
    private String filePath;

    public SaveImageToGalleryTask(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    public SaveImageToGalleryTask(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        final File picturesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Pictures may not exist yet on a fresh device, and the copy into it would fail without
        // it.
        FileHelper.checkDirExists(picturesFolder.getAbsolutePath());
        try {
            final File target;
            final InputStream in;
            // The path constructor leaves resId at -1, which selects the file branch.
            if (resId != -1) {
                // For example, a drawable with entry name skull_01 becomes Pictures/skull_01.png.
                // Saving it again overwrites that file.
                target = new File(picturesFolder, context.getResources().getResourceEntryName(resId) + ".png");
                in = context.getResources().openRawResource(resId);
            } else {
                target = new File(picturesFolder, new File(filePath).getName());
                in = new FileInputStream(filePath);
            }
            FileHelper.copy(in, target);
            // scanFile returns at once and indexes in the background, so the result toast does not
            // wait for indexing.
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
            return true;
        } catch (IOException e) {
            Log.e("Skull_Backgrounds", e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        Toast.makeText(context, saved ? R.string.txt_saved : R.string.err_can_not_save, Toast.LENGTH_SHORT).show();
    }
}
