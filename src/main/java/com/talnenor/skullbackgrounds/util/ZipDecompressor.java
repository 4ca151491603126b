/*
 * Extracts a zip archive into a folder named after the bundle, inside a given parent folder. The
 * constructor fixes that target folder and creates it; unzip then streams each entry, turning
 * directory entries into folders and copying file entries in 1 KB chunks, skipping any entry whose
 * resolved path falls outside the target. The path of the first extracted file is published as a
 * sticky event so the screen can scroll to that wallpaper.
 */
package com.talnenor.skullbackgrounds.util;

import android.util.Log;

import com.talnenor.skullbackgrounds.events.ScrollToWallpaperEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipDecompressor {
    private String zipFilePath;
    /**
     * Always additionalBundlesFolder/bundleName, set once in the constructor.
     */
    private String unzipLocation;
    private String bundleName;

    public ZipDecompressor(String zipFilePath, String bundleName, String additionalBundlesFolder) {
        this.zipFilePath = zipFilePath;
        this.bundleName = bundleName;
        this.unzipLocation = getUnzipLocation(additionalBundlesFolder);

        FileHelper.checkDirExists(unzipLocation);
    }

    private String getUnzipLocation(String additionalBundlesFolder) {
        return additionalBundlesFolder + File.separator + bundleName;
    }

    // Rejects entry paths that would leave the unzip location, e.g. names containing "../"
    private boolean isInsideUnzipLocation(String path) throws IOException {
        // The trailing separator keeps a sibling with a longer name, such as /x/bundle2 for base
        // /x/bundle, from passing the prefix test; canonical paths resolve ".." and links first.
        String basePath = new File(unzipLocation).getCanonicalPath() + File.separator;
        return new File(path).getCanonicalPath().startsWith(basePath);
    }

    public void unzip() {
        ZipInputStream zis = null;
        try {
            FileInputStream fin = new FileInputStream(zipFilePath);
            zis = new ZipInputStream(fin);

            ZipEntry ze;

            byte[] buffer = new byte[1024];
            boolean isFirstWallpaperFile = true;

            // Parent folders come only from directory entries, so a file entry whose folder does
            // not exist yet makes FileOutputStream throw, and that IOException stops the rest of
            // the archive.
            while ((ze = zis.getNextEntry()) != null) {

                if (ze.isDirectory()) {
                    final String unzipDirPath = unzipLocation + File.separator + ze.getName();
                    if (isInsideUnzipLocation(unzipDirPath)) {
                        FileHelper.checkDirExists(unzipDirPath);
                    }
                } else {
                    final String unzipFilePath = unzipLocation + File.separator + ze.getName();

                    if (!isInsideUnzipLocation(unzipFilePath)) {
                        continue;
                    }

                    if (isFirstWallpaperFile) {
                        // Posted before the file is written, so a subscriber may see the path
                        // while it is still being filled.
                        EventBus.getDefault().postSticky(new ScrollToWallpaperEvent(unzipFilePath));
                        isFirstWallpaperFile = false;
                    }

                    FileOutputStream fout = new FileOutputStream(unzipFilePath);
                    try {
                        int count;

                        // read returns -1 at the end of the current entry, not of the whole
                        // archive.
                        while ((count = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }

                        zis.closeEntry();
                    } finally {
                        fout.close();
                    }
                }
            }
        } catch (IOException e) {
            Log.e("Skull_Backgrounds", e.getMessage());
        } finally {
            if (zis != null) {
                try {
                    // Closing the zip stream also closes the file stream it wraps.
                    zis.close();
                } catch (IOException e) {
                    Log.e("Skull_Backgrounds", e.getMessage());
                }
            }
        }
    }
}
