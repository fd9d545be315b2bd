/*
 * Application-wide constants: the two preference keys for the stored name and key values, the
 * database file name and version, UTF-8 name length bounds, alpha bounds, an assets folder name, a
 * loading limit, a device tag and the path for a downloaded package.
 */
package com.draletro.mesh.smart;

public class AppConfig {

    public static String FILE_SAVEPATH = "";
    public static final boolean isDebug = true;
    public static final String CHARSETNAME_UTF8 = "utf-8";
    public static final int NAME_UTF8_LENGTH_MAX = 12;// 名称,utf-8长度
    public static final int NAME_UTF8_LENGTH_MIN = 9;
    public static final float ALPHA_MIN = 0.4F;
    public static final float ALPHA_MAX = 1.0F;
    public static final String PATH_ASSETS_TUNE = "tune";

    public static final String DB_NAME = "mesh.ble.bin";
    public static final int DB_VERSION = 20181210;

    public static final String KEY_PUK_N = "key_puk_n";
    public static final String KEY_PUK_K = "key_puk_k";

    public static final int MAX_LOADING = 6000;

    public static final String TAG_DEVICE = "tag_device";

    public static final String ILUX_APK = "temp.apk";
    /**
     * Computed once when the class is initialised, from the value FILE_SAVEPATH has then, so
     * assigning FILE_SAVEPATH later does not change this path.
     */
    public static String INSTALL_APK_PATH = AppConfig.FILE_SAVEPATH + ILUX_APK;
}
