package com.draletro.mesh.smart.utils;

import android.os.Environment;

import java.io.File;

/**
 * File helpers for downloads.
 */
public class FileUtils {

    /**
     * The shared download folder of the device.
     */
    public static String getDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    /**
     * Deletes the file at the path if it is there.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
