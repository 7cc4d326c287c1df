// Stand-in for the file helpers of io.vov.vitamio.utils (Vitamio, not served).
package io.vov.vitamio.utils;

import java.io.File;

public class FileUtils {

    /** Deletes the file, or the folder with everything in it; true when nothing is left at that path. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
