package com.draletro.mesh.smart.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded APK to the platform installer.
 */
public class InstallUtil {

    private static final String AUTHORITY = "com.draletro.mesh.smart.fileprovider";
    private static final String MIME_APK = "application/vnd.android.package-archive";

    /**
     * From Android 7 the file goes out through the manifest's FileProvider with a read grant;
     * before that as a file URI. Nothing happens when the file is missing.
     */
    public static void installApk(Activity activity, String path) {
        File apk = new File(path);
        if (activity == null || !apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, MIME_APK);
        } else {
            intent.setDataAndType(Uri.fromFile(apk), MIME_APK);
        }
        activity.startActivity(intent);
    }
}
