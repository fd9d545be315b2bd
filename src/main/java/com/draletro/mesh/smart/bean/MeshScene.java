/*
 * Scene record stored through xUtils in the MeshScene table under its id, name and sharing user
 * name, with an in-memory list of member device ids that is not persisted. One constructor fills
 * the inherited state fields from a device reply and another only sets the id. getScenes builds
 * the fixed set of scene slots that MeshQrCode.decode fills with names.
 */
package com.draletro.mesh.smart.bean;

import android.content.Context;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.draletro.ble.lib.utils.ColorUtils;
import com.draletro.mesh.smart.R;

import java.util.ArrayList;
import java.util.List;

@Table(name = MeshScene.TABLE_MESH_SCENE)
public class MeshScene extends BaseDevice {
    public static final String TABLE_MESH_SCENE = "MeshScene";

    public static final String COLUMN_MESHSCENE_ID = "meshscene_id";
    @Column(column = COLUMN_MESHSCENE_ID)
    private int sceneId;

    public static final String COLUMN_MESHSCENE_NAME = "meshscene_name";
    @Column(column = COLUMN_MESHSCENE_NAME)
    private String sceneName;

    @Column(column = "mesh_share_user_name")
    private String fromUsername;
    @Transient
    private List<Integer> deviceArray = new ArrayList<>();

    /**
     * params needs at least 10 bytes: byte 0 is the id, byte 9 an error code, and byte 1 selects
     * which of bytes 2 to 5 fill the state fields. Shorter input sets only sceneId, and a nonzero
     * error code sets sceneId and id.
     */
    public MeshScene(int sceneId, byte[] params) {
        super(3);
        this.sceneId = sceneId;
        if (params == null || params.length < 10) {
            return;
        }
        id = params[0] & 0xff;
        int error = params[9] & 0xff;
        if (error != 0) {
            return;
        }
        // Type 5 reads switchTime from two bytes, low first, e.g. 0x2C and 0x01 give 300, plus
        // faddTime; an unknown type sets nothing beyond id.
        switch (params[1] & 0xff) {
            case 1:
                state = params[2] & 0xff;
                break;
            case 2:
                state = params[2] & 0xff;
                level = params[3] & 0xff;
                break;
            case 3:
                state = params[2] & 0xff;
                level = params[3] & 0xff;
                int h = params[4] & 0xff;
                int s = params[5] & 0xff;
                // Bytes 4 and 5 go to ColorUtils.hsl2Color with a third argument of 0.
                color = ColorUtils.hsl2Color(h, s, 0);
                break;
            case 4:
                state = params[2] & 0xff;
                level = params[3] & 0xff;
                cct = params[4] & 0xff;
                break;
            case 5:
                state = params[2] & 0xff;
                switchTime = (params[3] & 0xff) + ((params[4] & 0xff) << 8);
                faddTime = params[5] & 0xff;
                break;
            default:
                break;
        }
    }

    public MeshScene() {
        this(0);
    }

    public MeshScene(int sceneId) {
        super(3);
        this.sceneId = sceneId;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }

    public void clearLight() {
        if (deviceArray == null) {
            deviceArray = new ArrayList<>();
        }
        deviceArray.clear();
    }

    public void addLight(int deviceId) {
        if (deviceArray == null) {
            deviceArray = new ArrayList<>();
        }
        deviceArray.add(deviceId);
    }

    public void delLight(int deviceId) {
        if (deviceArray == null) {
            deviceArray = new ArrayList<>();
        }
        // indexOf boxes deviceId and matches by value, and removing by position avoids the
        // List.remove(Object) versus remove(int) overload choice. Only the first occurrence is
        // removed, and a missing id is ignored.
        int index = deviceArray.indexOf(deviceId);
        if (index >= 0) {
            deviceArray.remove(index);
        }
    }

    public List<Integer> getDeviceArray() {
        return deviceArray;
    }

    public void setDeviceArray(List<Integer> deviceArray) {
        this.deviceArray = deviceArray;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Returns 18 new, unnamed scenes: one with id Integer.MAX_VALUE, one with Integer.MIN_VALUE,
     * then ids 1 to 16, all tagged with userName.
     */
    public static List<MeshScene> getScenes(String userName) {
        List<MeshScene> scenes = new ArrayList<>();
        MeshScene scene = new MeshScene(Integer.MAX_VALUE);
        scene.setFromUsername(userName);
        scenes.add(scene);
        scene = new MeshScene(Integer.MIN_VALUE);
        scene.setFromUsername(userName);
        scenes.add(scene);
        for (int i = 1; i <= 16; i++) {
            scene = new MeshScene();
            scene.setSceneId(i);
            scene.setFromUsername(userName);
            scenes.add(scene);
        }
        return scenes;
    }

    @Override
    public String getName(Context context) {
        return context.getResources().getString(R.string.tab_scene);
    }

    @Override
    public int getIcon() {
        return R.drawable.tab_scene_press;
    }

}
