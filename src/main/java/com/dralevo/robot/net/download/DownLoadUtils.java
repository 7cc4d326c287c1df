/*
 * Static helpers that choose storage locations for downloads and close streams quietly. Each
 * directory method first checks whether external storage is mounted. If it is, the method prefers
 * the app's external files area; if not, it falls back to internal storage. getFilePackage and
 * getTmpDir create the directory they return, while getFileDir only builds a File path inside one
 * and never creates the file.
 */
package com.dralevo.robot.net.download;

import android.content.Context;
import android.os.Environment;

import com.dralevo.robot.MyApplication;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

class DownLoadUtils {

    private DownLoadUtils() {
    }

    /**
     * Closes a stream or similar resource, skips null and discards any IOException, so a caller
     * can use it in a finally block without a nested try.
     */
    static void IOSafeClose(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    static File getFilePackage() {
        Context context = MyApplication.getInstance();
        File rootdir;
        // When storage is mounted this returns getExternalFilesDir(null), the same directory
        // getTmpDir returns. The two methods differ only in their fallbacks.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 有SD卡
            rootdir = context.getExternalFilesDir(null);
            // getExternalFilesDir can return null, so the files path under Android/data/<package>
            // is then built by hand.
            if (rootdir == null) {
                rootdir = new File(Environment.getExternalStorageDirectory().getPath()
                        + "/Android/data/" + context.getPackageName()
                        + "/files");
            }
        } else {
            // 无SD卡
            rootdir = context.getFilesDir();
        }
        // mkdirs also creates any missing parent directories.
        if (!rootdir.exists()) {
            rootdir.mkdirs();
        }
        return rootdir;
    }

    static File getTmpDir() {
        Context context = MyApplication.getInstance();
        File rootdir;
        // Same choice as getFilePackage, but the fallbacks are a temp folder under
        // Android/data/<package>, or, when storage is not mounted, the internal cache directory,
        // which the system may clear.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 有SD卡
            rootdir = context.getExternalFilesDir(null);
            if (rootdir == null) {
                rootdir = new File(Environment.getExternalStorageDirectory().getPath()
                        + "/Android/data/" + context.getPackageName()
                        + "/temp");
            }
        } else {
            // 无SD卡
            rootdir = context.getCacheDir();
        }
        if (!rootdir.exists()) {
            rootdir.mkdirs();
        }
        return rootdir;
    }

    /**
     * With storage mounted, the file goes directly into Android/data/<package> whenever that
     * directory exists after the steps below. Only if it still does not exist is
     * getExternalFilesDir(null), or a download subfolder, used instead. Unmounted storage puts the
     * file in the cache directory.
     */
    static File getFileDir(String fileName) {
        Context context = MyApplication.getInstance();
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File rootdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/Android/data/" + context.getPackageName());
            if (!rootdir.exists()) {
                // Only the parent, Android/data, is created here; the package directory itself is
                // left to the checks that follow.
                rootdir.getParentFile().mkdirs();
            }
            // A plain file occupying the directory's path is removed and replaced by a directory.
            if (rootdir.isFile()) {
                rootdir.delete();
                rootdir.mkdirs();
            }
            if (!rootdir.exists()) {
                // 有SD卡
                rootdir = context.getExternalFilesDir(null);
                if (rootdir == null) {
                    rootdir = new File(Environment.getExternalStorageDirectory().getPath()
                            + "/Android/data/" + context.getPackageName()
                            + "/download");
                }
                if (!rootdir.exists()) {
                    rootdir.mkdirs();
                }
            }
            file = new File(rootdir, fileName);
        } else {
            // 无SD卡
            file = new File(context.getCacheDir(), fileName);
        }
        return file;
    }

}
