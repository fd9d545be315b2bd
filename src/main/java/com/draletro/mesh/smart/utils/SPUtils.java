/*
 * Stores and reads app settings in one private SharedPreferences file. The file is opened on first
 * use by instance(), which takes the context from AppContext and keeps the result in the static sp
 * field, so any getter or writer can be the first call made. Each put overload and remove opens a
 * new editor, commits synchronously, and logs the key and value, except remove, which does not
 * log. The privacy-policy pair skips all of this: it opens its own separate preferences file
 * through the Context the caller passes in.
 */
package com.draletro.mesh.smart.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.aldevia.restful.Logger;

import com.draletro.mesh.smart.AppContext;

public class SPUtils {
    public static final String KEY_WALLET_CACHE_WEB_VERSION = "wallet_cache_web_version";
    public static final String KEY_WALLET_CACHE_DATA_VERSION = "wallet_cache_data_version";
    public static final String KEY_HAS_NEW_MSG = "key_has_new_msg";
    public static final String KEY_NEW_MSG_COUNT = "key_new_msg_count";
    public static final String KEY_LAST_LAUNCH_TIME = "key_last_launch_time";
    public static final String KEY_LOGOUT_CLEAN_COOK = "key_logout_clean_cook";
    public static final String KEY_SPLASH_TIME = "key_splash_time";
    public static final String KEY_SPLASH_SKIP_TARGET = "key_splash_skip_target";
    public static final String KEY_SPLASH_JUMP_TYPE = "key_splash_jump_type";


    public static final String KEY_LAST_CLOSED_ROOM_CARD_ID = "key_last_closed_room_card_id";

    public static final String KEY_BELT_COLOR_MODE = "belt_color_mode";

    public static final String KEY_BELT_SEEKBAR_PROGRESS = "belt_seek_bar_progress";
    public static final String KEY_BELT_DYNAMIC_MODE = "belt_dynamic_mode";
    public static final String KEY_BELT_RGP_MODE_ = "belt_dynamic_rgp_mode";
    public static final String KEY_BELT_DYNAMIC_POINT = "belt_dynamic_point";
    /**
     * Null until the first call of any method; instance() then sets it once and reuses it.
     */
    static SharedPreferences sp;
    /**
     * Overwritten by every write; each write takes a fresh edit(), so no pending change carries
     * over from an earlier call.
     */
    static SharedPreferences.Editor editor;

    private static void instance() {
        if (null == sp) {
            // The string is the preferences file name, so every key constant above lives in this
            // one file.
            sp = AppContext.getContext().getSharedPreferences
                    ("com.draletro.mesh.smart", Context.MODE_PRIVATE);
        }
    }

    public static void put(String key, String value) {
        instance();
        editor = sp.edit();
        editor.putString(key, value);
        // commit() writes to disk before returning, so a later get in any thread sees the value.
        editor.commit();
        Logger.i("SPUtils->put", key + "--->" + value);
    }

    public static void put(String key, boolean value) {
        instance();
        editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
        Logger.i("SPUtils->put", key + "--->" + value);
    }

    public static void put(String key, int value) {
        instance();
        editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
        Logger.i("SPUtils->put", key + "--->" + value);
    }

    public static void put(String key, long value) {
        instance();
        editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
        Logger.i("SPUtils->put", key + "--->" + value);
    }


    /**
     * Returns defValue when the key is absent; SharedPreferences throws ClassCastException if the
     * key holds a value of another type.
     */
    public static String getString(String key, String defValue) {
        instance();
        String value = sp.getString(key, defValue);
        Logger.i("SPUtils->get", key + "--->" + value);
        return value;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        instance();
        boolean value = sp.getBoolean(key, defValue);
        Logger.i("SPUtils->get", key + "--->" + value);
        return value;
    }

    public static int getInt(String key, int defValue) {
        instance();
        int value = sp.getInt(key, defValue);
        Logger.i("SPUtils-> =get", key + "--->" + value);
        return value;
    }

    public static long getLong(String key, long defValue) {
        instance();
        long value = sp.getLong(key, defValue);
        Logger.i("SPUtils-> =get", key + "--->" + value);
        return value;
    }

    public static void remove(String key){
        instance();
        editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    //保存隐私政策弹框是否显示信息
    public static void savePrivacyPolicyFlag(Context context, boolean flag) {
        // Uses a separate file named "PrivacyPolicyFlag" holding a key of the same name, apart
        // from the shared sp file.
        SharedPreferences.Editor editor = context.getSharedPreferences("PrivacyPolicyFlag", Context.MODE_PRIVATE).edit();
        editor.putBoolean("PrivacyPolicyFlag", flag);
        editor.commit();
    }

    //读取隐私政策弹框是否显示信息
    public static boolean getPrivacyPolicyFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("PrivacyPolicyFlag", Context.MODE_PRIVATE);
        // Reads false until savePrivacyPolicyFlag has stored a value.
        boolean flag = sp.getBoolean("PrivacyPolicyFlag", false);
        return flag;
    }

}
