/*
 * Application subclass that configures the BLE library at process start, then builds the database,
 * the AppXLink service and the AppMesh instance on request. It also keeps settings in one private
 * SharedPreferences file. Call createDb before createMeshBle, because the mesh receives appDb and
 * getRhythmInfo reads a value cached by createDb. Serializable objects go into the same
 * preferences file as Base64 strings, next to the flags and the two stored name and key values.
 */
package com.draletro.mesh.smart;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.clj.fastble.BleManager;
import com.draletro.mesh.smart.bean.rhythm.RhythmInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AppContext extends Application {
    public static final String KEY_PFE = "com.draletro.mesh.smart";

    private static final String KEY_RHYTHMINFO = "rhythminfo";
    private static final String KEY_MODIFY_DEVICE_TYPE = "key_modify_device_type";
    private static final String KEY_COLLECT_COMMAND = "key_collect_command";
    private static final String KEY_TIMING_HAND = "key_timing_hand";

    public AppDb appDb;
    public AppMesh meshBle;
    private RhythmInfo rhythmInfo;

    /**
     * Assigned in onCreate, so getContext returns null only before the Application has been
     * created.
     */
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        BleManager.getInstance().init(this);
        // Allows two reconnect attempts 3000 ms apart, splits writes into 20-byte chunks, and sets
        // a 10 s connect timeout and a 5 s operation timeout.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(2, 3000)
                .setSplitWriteNum(20)
                .setConnectOverTime(10000).setOperateTimeout(5000);
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * rhythmInfo is read from the database once here and is not refreshed afterwards, so
     * getRhythmInfo returns null until this has run.
     */
    public void createDb() {
        appDb = new AppDb(getApplicationContext());
        this.rhythmInfo = appDb.findRhythmInfo();
    }

    public void initXLink() {
        AppXLink appXlink = new AppXLink();
        appXlink.init(getApplicationContext());
        AppXLink.start();
    }

    /**
     * Starts XLink first, then copies the two test flags from preferences into the mesh before
     * start, so changing a flag later only takes effect on the next call; appDb is still null if
     * createDb has not run.
     */
    public AppMesh createMeshBle() {
        initXLink();
        meshBle = AppMesh.getInstance(getApplicationContext());
        meshBle.isTestHandTiming = enableTimingByHand();
        meshBle.isTestCollectCommand = enableCollectCommand();
        meshBle.setDbFile(appDb);
        meshBle.start();
        return meshBle;
    }

    /**
     * AppXLink.stop runs even when no mesh was created.
     */
    public void destoryMeshBle() {
        if (meshBle != null) {
            meshBle.detory();
            meshBle = null;
        }
        AppXLink.stop();
    }

    /**
     * Null arguments and unsupported types are ignored without error; a Long is written with
     * putFloat, so it has to be read back with getFloat.
     */
    private void put(final SharedPreferences.Editor edit, final String key, final Object value) {
        if (edit == null || key == null || value == null)
            return;
        if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            edit.putString(key, String.valueOf(value));
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putFloat(key, (float) (Long) value);
        }
    }

    private SharedPreferences getSharedPreferences() {
        return getSharedPreferences(KEY_PFE, MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory preferences at once and writes the file in the background, so a
     * following read sees the new value.
     */
    public void set(final String k, final Object v) {
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        put(edit, k, v);
        edit.apply();
    }

    public String getPukName() {
        return getSharedPreferences().getString(AppConfig.KEY_PUK_N, null);
    }

    public void setPukName(final String name) {
        set(AppConfig.KEY_PUK_N, name);
    }

    public String getPukKey() {
        return getSharedPreferences().getString(AppConfig.KEY_PUK_K, null);
    }

    public void setPuk(final String puk) {
        set(AppConfig.KEY_PUK_K, puk);
    }

    /**
     * Any serialization failure is printed and swallowed, so the caller cannot tell whether the
     * value was stored.
     */
    public <T extends Serializable> void putObject(final Context context, final String key, final T object) {
        try {
            put(context, key, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is missing or reading fails; the cast is unchecked, so a stored
     * object of another type fails with ClassCastException at the caller.
     */
    public <T extends Serializable> T getObject(final Context context, final String key) {
        try {
            return (T) get(context, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Serializes the object and stores it as a Base64 string under the key.
    public void put(Context context, String key, Object object) throws IOException {
        if (object == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        // Base64.DEFAULT adds line breaks to the output; get decodes with the same flag, which
        // accepts them.
        String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        baos.close();
        oos.close();
        set(key, objectVal);
    }

    // Reads the Base64 string stored under the key and deserializes it.
    public Object get(Context context, String key) throws IOException, ClassNotFoundException {
        Object object = null;
        String objectVal = getSharedPreferences().getString(key, null);
        // A missing key or an empty string both return null without deserializing anything.
        if (TextUtils.isEmpty(objectVal)) {
            return object;
        }
        byte[] buffer = Base64.decode(objectVal.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        ObjectInputStream ois = new ObjectInputStream(bais);
        object = ois.readObject();
        bais.close();
        ois.close();
        return object;
    }

    public RhythmInfo getRhythmInfo() {
        return rhythmInfo;
    }

    /**
     * Like the other two flags, this reads false until it has been set explicitly.
     */
    public boolean enableModifyDeviceType() {
        return getSharedPreferences().getBoolean(KEY_MODIFY_DEVICE_TYPE, false);
    }

    public void changeModifyDeviceType(final boolean enable) {
        set(KEY_MODIFY_DEVICE_TYPE, enable);
    }

    public boolean enableCollectCommand() {
        return getSharedPreferences().getBoolean(KEY_COLLECT_COMMAND, false);
    }

    public void changeCollectCommand(final boolean enable) {
        set(KEY_COLLECT_COMMAND, enable);
    }

    public boolean enableTimingByHand() {
        return getSharedPreferences().getBoolean(KEY_TIMING_HAND, false);
    }

    public void changeTimingByHand(final boolean enable) {
        set(KEY_TIMING_HAND, enable);
    }

}
