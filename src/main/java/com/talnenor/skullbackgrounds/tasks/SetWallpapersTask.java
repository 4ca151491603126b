/*
 * Hands an image to the system "Set as" chooser so the user can apply it as wallpaper. One
 * constructor takes a drawable resource, which the background step decodes and writes as a PNG
 * into folderPath; the other takes an existing file path, shows a progress dialog at once and has
 * no background work. onPostExecute then builds an ACTION_ATTACH_DATA intent for the file, with a
 * MIME type taken from its extension, and launches the chooser, or shows an error toast if the PNG
 * could not be written.
 */
package com.talnenor.skullbackgrounds.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.talnenor.skullbackgrounds.R;
import com.talnenor.skullbackgrounds.activities.BaseActivity;
import com.talnenor.skullbackgrounds.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetWallpapersTask extends AsyncTask<Void, Void, Void> {
    public static final String PNG_MIME_EXTENSION = "png";
    public static final String JPG_MIME_EXTENSION = "jpg";
    public static final String INTENT_SET_AS = "Set as";

    private BaseActivity context;
    /**
     * -1 marks file-path mode; any other value selects resource mode.
     */
    private int resId = -1;
    private String filePath;
    private String folderPath;
    private boolean wasError = false;

    public SetWallpapersTask(BaseActivity activity, int resId, String folderPath) {
        this.context = activity;
        this.resId = resId;
        this.folderPath = folderPath;
        FileHelper.checkDirExists(folderPath);
    }

    public SetWallpapersTask(BaseActivity activity, String filePath, String folderPath) {
        context = activity;
        context.showProgressDialog();
        this.filePath = filePath;
        this.folderPath = folderPath;
        FileHelper.checkDirExists(folderPath);
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (resId != -1) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            // Named after the resource entry, so a resource called skull_01 becomes
            // folderPath/skull_01.png; onPostExecute rebuilds this same path.
            File file = new File(folderPath, context.getResources().getResourceEntryName(resId) + "." + PNG_MIME_EXTENSION);

            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Log.e("Skull_Backgrounds", e.getMessage());
                // Read later by onPostExecute on the main thread, which then shows a toast instead
                // of the chooser.
                wasError = true;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (wasError) {
            Toast.makeText(context, R.string.err_can_not_set_wallpaper, Toast.LENGTH_SHORT).show();
        } else {
            final String mimeExtension;

            // File-path mode is treated as JPEG; resource mode always wrote a PNG.
            if (resId == -1) {
                mimeExtension = JPG_MIME_EXTENSION;
            } else {
                mimeExtension = PNG_MIME_EXTENSION;
                filePath = folderPath + File.separator + context.getResources().getResourceEntryName(resId) + "." + PNG_MIME_EXTENSION;
            }

            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeExtension);

            intent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType);
            intent.putExtra("mimeType", mimeType);
            // Lets the app chosen in the chooser read the file URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.hideProgressDialog();
            // The activity receives request code 1 in onActivityResult.
            context.startActivityForResult(Intent.createChooser(intent, INTENT_SET_AS), 1);
        }
    }
}
