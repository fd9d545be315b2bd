/*
 * Keeps one xUtils DbUtils handle over the SQLite file "mesh.ble.bin" in the app cache folder,
 * holding atmospheres, shares, devices, groups, scenes, rhythm, one-key, tune and gateway rows.
 * The constructor sets the shared AppConfig paths, moves a database left in the system database
 * folder into the cache folder, then calls createDb, which opens the file with the upgrade
 * listener, creates missing tables and seeds defaults. Share, device, group and scene rows all
 * carry the mesh_share_user_name column, so most lookups and deleteMeshShare are scoped by that
 * user name. Tunes are split over three tables joined by a shared mesh_tune_timestamp, with
 * effects also keyed by element id. Database errors are caught and printed inside each method, so
 * callers get an empty list, null or false instead of an exception.
 */
package com.draletro.mesh.smart;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.draletro.mesh.smart.bean.Atmosphere;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshOneKey;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.mesh.smart.bean.MeshShare;
import com.draletro.mesh.smart.bean.gateway.UserGateway;
import com.draletro.mesh.smart.bean.rhythm.RhythmInfo;
import com.draletro.mesh.smart.bean.tune.MeshTune;
import com.draletro.mesh.smart.bean.tune.MeshTuneEffect;
import com.draletro.mesh.smart.bean.tune.MeshTuneElement;
import com.draletro.utils.LeLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppDb {

    /**
     * Schema version passed to DbUtils.create; a file stored under an older version is handed with
     * this value to the upgrade listener below.
     */
    private static final int VERSION = 20181210;
    /**
     * VERSION_1 and VERSION_2 are the only stored versions the upgrade listener acts on; any other
     * older version gets no column changes there.
     */
    private static final int VERSION_1 = 20170626;
    private static final int VERSION_2 = 20170926;

    /**
     * Kept so createDb can build the DbUtils handle from it.
     */
    private Context mContext;
    /**
     * The one handle every query goes through; it stays null until createDb runs, which the
     * constructor does last.
     */
    private DbUtils db = null;
    private static final String TAG = "AppDb";

    /**
     * The two blocks run in order, so a VERSION_1 file gets the mac string column with backfill
     * and then the gateway column, while a VERSION_2 file gets only the gateway column.
     */
    private DbUtils.DbUpgradeListener mDbUpgradeListener = new DbUtils.DbUpgradeListener() {

        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            // This block runs only when the target version is at least VERSION_2 and the stored
            // version is exactly VERSION_1.
            if (newVersion >= VERSION_2) {
                if (oldVersion == VERSION_1) {
                    try {
                        //修改设备表，增加meshdevice_mac_str字段，表示设备的mac地址
                        db.execNonQuery("alter table MeshDevice add meshdevice_mac_str TEXT");
                        // Every device row is read after the column is added, because rows saved
                        // before the change have no value in it yet.
                        List<MeshDevice> deviceList = db.findAll(Selector.from(MeshDevice.class));
                        for (int j = 0; j < deviceList.size(); j++) {
                            MeshDevice device = deviceList.get(j);
                            byte[] mac = device.getAddr();
                            if (mac != null) {
                                // Formats the first six address bytes as two-digit upper-case hex
                                // pairs joined by colons; bytes 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F
                                // give "0A:1B:2C:3D:4E:5F". The address must hold at least six
                                // bytes.
                                String macStr = String.format(Locale.getDefault(), "%02X:%02X:%02X:%02X:%02X:%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
                                device.setMacs(macStr);
                                // Writes back only the new column of the row matching the device's
                                // id, leaving its other columns as stored.
                                db.update(device, "meshdevice_mac_str");
                            }
                        }

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Keyed on the stored version alone, so this runs whatever the target version is, as
            // long as the old one is VERSION_1 or VERSION_2.
            if (oldVersion == VERSION_1 || oldVersion == VERSION_2) {
                try {
                    db.execNonQuery("alter table MeshDevice add meshdevice_gateway_mac BLOB");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    public AppDb(Context context) {
        this.mContext = context;
        // Both paths are set before anything else because createDb uses FILE_SAVEPATH as the
        // database folder; the trailing separator lets file names be appended directly, as with
        // "temp.apk".
        AppConfig.FILE_SAVEPATH = context.getCacheDir().getPath() + File.separator;
        AppConfig.INSTALL_APK_PATH = AppConfig.FILE_SAVEPATH + "temp.apk";
        // A database left under the system database path is copied out and then deleted, but only
        // when it exists and the copy matches its size. This happens before createDb opens the file.
        File file = context.getDatabasePath("mesh.ble.bin");
        if (file != null && file.exists()) {
            File desFile = new File(AppConfig.FILE_SAVEPATH + "mesh.ble.bin");
            // copyFile swallows its own errors, so success is judged only by the length check
            // below; a destination that was never created reports length 0 and the original is
            // kept.
            copyFile(file.getPath(), desFile.getPath());
            // delete database in system database path.
            if (desFile.length() == file.length()) {
                file.delete();
            }
        }
        // The file is opened under FILE_SAVEPATH, so data moved by the copy above is found there.
        createDb();
    }


    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                try {
                    FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        byte[] buffer = new byte[1024];
                        while ((byteread = inStream.read(buffer)) != -1) {
                            // The running total feeds only the printed output and is not returned.
                            bytesum += byteread; //字节数 文件大小
                            System.out.println(bytesum);
                            fs.write(buffer, 0, byteread);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void createDb() {
        // The file lives in the cache folder rather than the system database folder, and
        // mDbUpgradeListener is passed to handle a file stored under an older version.
        db = DbUtils.create(mContext, AppConfig.FILE_SAVEPATH, "mesh.ble.bin", VERSION, mDbUpgradeListener);
        try {
            // Each table is created only when missing, so calling createDb again keeps existing
            // rows.
            db.createTableIfNotExist(Atmosphere.class);
            db.createTableIfNotExist(MeshShare.class);
            db.createTableIfNotExist(MeshDevice.class);
            db.createTableIfNotExist(MeshGroup.class);
            db.createTableIfNotExist(MeshScene.class);
            db.createTableIfNotExist(RhythmInfo.class);
            db.createTableIfNotExist(MeshOneKey.class);
            db.createTableIfNotExist(MeshTune.class);
            db.createTableIfNotExist(MeshTuneElement.class);
            db.createTableIfNotExist(MeshTuneEffect.class);
            db.createTableIfNotExist(UserGateway.class);

            // Seeding runs only on an empty table, so the defaults are added once, on a fresh
            // file, and are not re-added after the user edits them.
            if (db.count(Selector.from(Atmosphere.class)) <= 0) {
                db.saveAll(Atmosphere.getDefaults());
            }
            if (db.count(Selector.from(RhythmInfo.class)) <= 0) {
                // One RhythmInfo row is seeded; findRhythmInfo reads the first row and
                // updateRhythmInfo saves or updates it by id.
                db.save(new RhythmInfo());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /************************************************ 氛围灯 ************************************************/
    public void updateAtmosphere(Atmosphere item) {
        if (item != null) {
            try {
                // Writes only the color and level columns of the row matching the item's id; other
                // fields set on the item are ignored.
                db.update(item, "atmosphere_color", "atmosphere_level");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public List<Atmosphere> getAtmospheres() {
        List<Atmosphere> items = new ArrayList<>();
        try {
            items = db.findAll(Atmosphere.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return items;
    }

    public List<Atmosphere> findAtmospheres() {
        List<Atmosphere> items = new ArrayList<>();
        try {
            // Unlike getAtmospheres, the rows come back sorted by id ascending.
            items = db.findAll(Selector.from(Atmosphere.class).orderBy("id"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return items;
    }

    /************************************************ 分享 ************************************************/
    public List<MeshShare> getMeshShares() {
        List<MeshShare> items = new ArrayList<>();
        try {
            // The true flag sorts descending, so the share with the largest timestamp comes first;
            // getNewMeshShare uses the same order and takes only that row.
            items = db.findAll(Selector.from(MeshShare.class).orderBy("mesh_share_timestamp", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return items;
    }

    public MeshShare getMeshShare(String userName, String userKey) {
        MeshShare item = null;
        // Name and key must both match; the single-argument getMeshShare below matches on the name
        // alone.
        WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", userName).and("mesh_share_user_key", "=", userKey);
        try {
            item = db.findFirst(Selector.from(MeshShare.class).where(builder));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return item;
    }

    public List<Integer> getShortAddrs(String userName, String userKey) {
        List<Integer> intList = new ArrayList<>();
        WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", userName);
        // Selects only the short address column of the device rows whose user name matches,
        // returning the values as Integers in query order, or an empty list when none match.
        DbModelSelector selector = DbModelSelector.from(MeshDevice.class);
        selector.select("meshdevice_shortaddr").where(builder);
        try {
            List<DbModel> shortAddrList = db.findDbModelAll(selector);
            if (shortAddrList != null) {
                for (int i = 0; i < shortAddrList.size(); i++) {
                    intList.add(shortAddrList.get(i).getInt("meshdevice_shortaddr"));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return intList;
    }

    public MeshShare getNewMeshShare() {
        MeshShare item = null;
        try {
            // Returns null when the table has no rows.
            item = db.findFirst(Selector.from(MeshShare.class).orderBy("mesh_share_timestamp", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return item;
    }

    public MeshShare getMeshShare(String userName) {
        MeshShare item = null;
        WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", userName);
        try {
            item = db.findFirst(Selector.from(MeshShare.class).where(builder));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return item;
    }

    public void saveMeshShare(MeshShare item) {
        if (item == null) {
            return;
        }
        try {
            // save always inserts; it does not look for an existing share with the same user name,
            // unlike addMeshDevice.
            db.save(item);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean updateMeshShareTime(MeshShare item) {
        boolean result = false;
        if (item != null) {
            // Rows are matched by user name rather than id, so every share row with that name
            // receives the item's timestamp.
            WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", item.getUserName());
            try {
                db.update(item, builder, "mesh_share_timestamp");
                // true means only that no DbException was thrown, not that a row was changed; the
                // same holds for the other boolean update and delete methods.
                result = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean updateMeshShareName(MeshShare item) {
        boolean result = false;
        if (item != null) {
            WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", item.getUserName());
            try {
                // Same user-name match as updateMeshShareTime, but only the name column is
                // written.
                db.update(item, builder, "mesh_share_name");
                result = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean deleteMeshShare(MeshShare item) {
        boolean result = false;
        if (item != null) {
            try {
                // The user name links the four tables, so the share is removed with its devices,
                // groups and scenes in that order. If one delete throws, the earlier ones have
                // already run and false is returned. Tune, one-key and gateway rows are not
                // touched.
                WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", item.getUserName());
                db.delete(MeshShare.class, builder);
                db.delete(MeshDevice.class, builder);
                db.delete(MeshGroup.class, builder);
                db.delete(MeshScene.class, builder);
                result = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /************************************************ Group ************************************************/
    public List<MeshGroup> getGroups(String userName) {
        List<MeshGroup> items = new ArrayList<>();
        WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", userName);
        try {
            items = db.findAll(Selector.from(MeshGroup.class).where(builder));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return items;
    }

    public void saveGroups(List<MeshGroup> list) {
        try {
            // Inserts every group in the list without checking for stored groups with the same id.
            db.saveAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean updateGroupName(MeshGroup item) {
        boolean result = false;
        if (item != null) {
            // The match needs both owner name and group id, so a group with the same id under
            // another user is left untouched.
            WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", item.getFromUsername()).and("meshgroup_id", "=", item.getGroupId());
            try {
                db.update(item, builder, "meshgroup_name");
                result = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public MeshGroup getMeshGroup(int groupId, String userName) {
        MeshGroup item = null;
        // Same owner-and-id match as updateGroupName; null when no row matches.
        WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", userName).and("meshgroup_id", "=", groupId);
        try {
            item = db.findFirst(Selector.from(MeshGroup.class).where(builder));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return item;
    }


    /************************************************ Scene ************************************************/
    public List<MeshScene> getScenes(String userName) {
        List<MeshScene> items = new ArrayList<>();
        WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", userName);
        try {
            items = db.findAll(Selector.from(MeshScene.class).where(builder));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return items;
    }

    public void saveScenes(List<MeshScene> list) {
        try {
            // Inserts every scene in the list without checking for stored scenes with the same id.
            db.saveAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean updateSceneName(MeshScene item) {
        boolean result = false;
        if (item != null) {
            // The match needs both owner name and scene id, so a scene with the same id under
            // another user is left untouched.
            WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", item.getFromUsername()).and("meshscene_id", "=", item.getSceneId());
            try {
                db.update(item, builder, "meshscene_name");
                result = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /************************************************ Device ************************************************/


    public List<MeshDevice> getMeshDevices(String userName) {
        List<MeshDevice> items = new ArrayList<>();
        // A null or empty user name returns the empty list without querying.
        if (!TextUtils.isEmpty(userName)) {
            WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", userName);
            try {
                items = db.findAll(Selector.from(MeshDevice.class).where(builder));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    public void updateMeshDeviceName(MeshDevice item) {
        // This update finds the device by owner and short address, whereas the short-address
        // update, addMeshDevice and delMeshDevice match on the mac string. The item must not be
        // null.
        WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", item.getFromUsername()).and("meshdevice_shortaddr", "=", item.getShortAddr());
        try {
            db.update(item, builder, "meshdevice_name");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateMeshDeviceShortAddr(MeshDevice item) {
        // The match uses the mac string because the short address is the value being changed; the
        // log prints it in hex, so 0x12 shows as "0X12".
        WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", item.getFromUsername()).and("meshdevice_mac_str", "=", item.getMacs());
        try {
            db.update(item, builder, "meshdevice_shortaddr");
            LeLogUtils.i(String.format(Locale.getDefault(), "updateMeshDeviceShortAddr newShortAddr[0X%X]", item.getShortAddr()));

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void addMeshDevice(MeshDevice item) {
        if (item == null) {
            return;
        }
        Log.e(TAG, "--------addMeshDevice-----" + item.getMacs() + "," + item.getFromUsername() + "," + item.getName() + "," + item.getDataType());
        WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=",
                item.getFromUsername()).and("meshdevice_mac_str", "=",
                item.getMacs());
        try {
            // Owner name and mac string decide whether the device exists: a miss inserts the whole
            // item, a hit copies only the short address and gateway mac into the stored row and
            // keeps its name and other columns.
            MeshDevice temp = db.findFirst(Selector.from(MeshDevice.class).where(builder));
            if (temp == null) {
                Log.e(TAG, "-------------temp==null-----------");
                db.save(item);
            } else {
                temp.setShortAddr(item.getShortAddr());
                temp.setGatewayMacAddress(item.getGatewayMacAddress());//更新为新设备的网关地址
                // Updates the stored row by its own id with just those two columns.
                db.update(temp, "meshdevice_shortaddr", "meshdevice_gateway_mac");
            }

        } catch (DbException e) {
            e.printStackTrace();
            Log.e(TAG, "------添加设备异常-----：" + e.getMessage());
        }
    }

    public void delMeshDevice(MeshDevice item) {
        if (item == null) {
            return;
        }
        WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", item.getFromUsername()).and("meshdevice_mac_str", "=", item.getMacs());
        try {
            db.delete(MeshDevice.class, builder);
            // One-key rows are keyed by mac string alone, across users; one is removed only when
            // the item is flagged as a one-key device and such a row exists.
            if (item.isOneKeyDevice() && findMeshOneKey(item.getMacs()) != null) {
                WhereBuilder keyBuilder = WhereBuilder.b("meshdevice_mac_str", "=", item.getMacs());
                db.delete(MeshOneKey.class, keyBuilder);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /************************************************ 律动 ************************************************/
    public RhythmInfo findRhythmInfo() {
        RhythmInfo item = null;
        try {
            // Returns the first row, or null when the table is empty; createDb seeds one row.
            item = db.findFirst(Selector.from(RhythmInfo.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return item;
    }

    public void updateRhythmInfo(RhythmInfo item) {
        try {
            // saveOrUpdate decides by id: a stored id is updated, otherwise a new row is inserted.
            db.saveOrUpdate(item);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /************************************************ 一键更换 ************************************************/
    public void saveOrUpdateMeshOneKey(MeshOneKey item) {
        if (item == null) {
            return;
        }
        // Copying the stored id makes saveOrUpdate overwrite the row for this mac instead of
        // adding a second one; a stored row with id 3 gives the item id 3, which is then updated.
        MeshOneKey temp = findMeshOneKey(item.getMacs());
        if (temp != null) {
            item.setId(temp.getId());
        }
        try {
            db.saveOrUpdate(item);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public MeshOneKey findMeshOneKey(String macStr) {
        // A null or empty mac string returns null without querying.
        if (!TextUtils.isEmpty(macStr)) {
            try {
                return db.findFirst(Selector.from(MeshOneKey.class).where("meshdevice_mac_str", "=", macStr));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /************************************************ 调音 ************************************************/
    public List<MeshTune> findMeshTune() {
        List<MeshTune> items = new ArrayList<>();
        try {
            // Builds the full tree: each tune's elements, each with its effects, are appended to
            // the lists the tune object already holds.
            items = db.findAll(MeshTune.class);
            if (items != null) {
                for (MeshTune item : items) {
                    // Each tune costs one element query plus one effect query per element, so 2
                    // tunes with 3 elements each take 1 + 2 + 6 = 9 queries.
                    List<MeshTuneElement> elementList = findMeshElements(item.getTimestamp(), true);
                    item.getElementList().addAll(elementList);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return items;
    }

    public List<MeshTuneElement> findMeshElements(long timestamp, boolean withEffects) {
        List<MeshTuneElement> items = new ArrayList<MeshTuneElement>();
        try {
            WhereBuilder builder = WhereBuilder.b("mesh_tune_timestamp", "=", timestamp);
            items = db.findAll(Selector.from(MeshTuneElement.class).where(builder));
            if (items != null && withEffects) {
                for (MeshTuneElement element : items) {
                    // Effects are matched by both the tune timestamp and the element id, so
                    // elements of one tune keep separate effect lists.
                    List<MeshTuneEffect> effects = findMeshEffects(timestamp, element.getElementId());
                    element.getEffectList().addAll(effects);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return items;
    }

    public List<MeshTuneEffect> findMeshEffects(long timestamp, int elementId) {
        List<MeshTuneEffect> effectList = new ArrayList<MeshTuneEffect>();
        try {
            WhereBuilder builder = WhereBuilder.b("mesh_tune_timestamp", "=", timestamp).and("mesh_tune_element_id", "=", elementId);
            effectList = db.findAll(Selector.from(MeshTuneEffect.class).where(builder));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return effectList;
    }

    public MeshTune findMeshTune(long timestamp) {
        MeshTune item = null;
        WhereBuilder builder = WhereBuilder.b("mesh_tune_timestamp", "=", timestamp);
        try {
            // Returns only the tune row; its element list is not filled here.
            item = db.findFirst(Selector.from(MeshTune.class).where(builder));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return item;
    }


    public List<MeshTune> findMeshTune(String userName) {
        List<MeshTune> items = new ArrayList<>();
        WhereBuilder builder = WhereBuilder.b("mesh_share_user_name", "=", userName);
        try {
            // Filters by owner name; unlike the no-argument findMeshTune, element lists are not
            // filled.
            items = db.findAll(Selector.from(MeshTune.class).where(builder));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return items;
    }

    public void saveMeshTune(MeshTune meshTune) {
        if (meshTune == null) {
            return;
        }
        // Rows stored under the tune's current timestamp are removed first and the whole tree is
        // rewritten, so saving replaces rather than duplicates; a tune whose timestamp matches
        // nothing deletes nothing.
        deleteMeshTune(meshTune.getTimestamp());

        try {
            // The fresh timestamp becomes the shared key for the tune, its elements and their
            // effects, and it replaces the value on the passed object, so the old timestamp no
            // longer finds this tune.
            long timestamp = System.currentTimeMillis();
            meshTune.setTimestamp(timestamp);
            db.save(meshTune);
            for (MeshTuneElement element : meshTune.getElementList()) {
                // Ids are cleared so the rows are written as new ones rather than carrying ids
                // from the rows just deleted.
                element.setId(0);
                element.setTimestamp(timestamp);
                db.save(element);
                List<MeshTuneEffect> effects = element.getEffectList();
                for (int m = 0; m < effects.size(); m++) {
                    MeshTuneEffect effect = effects.get(m);
                    effect.setId(0);
                    // Effects keep their element id and get the new timestamp, which is the pair
                    // findMeshEffects uses to group them under their element.
                    effect.setTimestamp(timestamp);
                    db.save(effect);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteMeshTune(long timestamp) {
        WhereBuilder builder = WhereBuilder.b("mesh_tune_timestamp", "=", timestamp);
        findMeshTune(timestamp);
        try {
            // One where clause serves all three deletes because every tune table stores
            // mesh_tune_timestamp.
            db.delete(MeshTune.class, builder);
            db.delete(MeshTuneElement.class, builder);
            db.delete(MeshTuneEffect.class, builder);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /************************************************ Gateway ************************************************/

    public UserGateway getUserGateway() {
        UserGateway gateway = null;
        try {
            // Ascending timestamp order returns the oldest gateway row; null when there are none.
            gateway = db.findFirst(Selector.from(UserGateway.class).orderBy("timestamp"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return gateway;
    }

    public UserGateway getUserGateway(String mail) {
        UserGateway gateway = null;
        try {
            WhereBuilder builder = WhereBuilder.b("mail", "=", mail);
            // Returns the first gateway whose mail column equals the argument, or null.
            gateway = db.findFirst(Selector.from(UserGateway.class).where(builder));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return gateway;
    }

    public void saveUserGateway(UserGateway item) {
        if (item != null) {
            try {
                // An item with a stored id updates that row; otherwise it is inserted.
                db.saveOrUpdate(item);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public void update(Object entity, String... updateColumnNames) {
        try {
            // Updates the listed columns of the row matching the entity's id, for any table this
            // class created.
            db.update(entity, updateColumnNames);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
