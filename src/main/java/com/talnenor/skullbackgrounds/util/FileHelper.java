/*
 * Static helpers that make folders and copy a stream into a file, plus an instance method that
 * walks a folder tree and collects the files that filename filters accept, limited in depth by a
 * counter passed down each level.
 */
package com.talnenor.skullbackgrounds.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {

    /**
     * Makes the folder, with any missing parents, when it is not there yet.
     */
    public static void checkDirExists(String dirPath) {
        final File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Lists the files under dir that pass any of the filters, going recurse levels deep into
     * subfolders (0: none, -1: no limit). A missing folder lists nothing.
     */
    public File[] listFilesAsArray(File dir, FilenameFilter[] filters, int recurse) {
        final List<File> files = new ArrayList<>();
        collectFiles(dir, filters, recurse, files);
        return files.toArray(new File[0]);
    }

    private void collectFiles(File dir, FilenameFilter[] filters, int recurse, List<File> files) {
        // listFiles gives null for a missing folder, a plain file or an I/O error, and in each
        // case nothing is added.
        final File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Starting at -1 the counter goes to -2, -3 and so on and never reaches 0, so
                // every level is walked. Starting at 1, only direct subfolders are read, and their
                // own subfolders get 0.
                if (recurse != 0) {
                    collectFiles(child, filters, recurse - 1, files);
                }
                continue;
            }
            // A file is added once even when several filters accept it; an empty filter array adds
            // nothing.
            for (FilenameFilter filter : filters) {
                if (filter.accept(dir, child.getName())) {
                    files.add(child);
                    break;
                }
            }
        }
    }

    /**
     * Writes all that the stream holds into target, and closes the stream.
     */
    public static void copy(InputStream in, File target) throws IOException {
        final FileOutputStream out = new FileOutputStream(target);
        // finally closes both streams even when a read or write throws, and the exception still
        // reaches the caller.
        try {
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
