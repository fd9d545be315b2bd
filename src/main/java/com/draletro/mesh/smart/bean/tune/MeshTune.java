/*
 * Models a light-show tune: an ordered list of elements, each holding timed effects, plus an
 * optional music file and its duration. Slot 0 belongs to a scene: the timed constructor seeds it,
 * append and replace refuse scenes, and delete and replace never touch index 0. Element ids follow
 * list positions, so an effect is routed by its elementId to the element at that index. For
 * playback, resetEffectlist flattens and time-sorts every element's effects and getRunEffect then
 * walks that list with the runTimeIndex cursor, so resetEffectlist must run first.
 */
package com.draletro.mesh.smart.bean.tune;

import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.draletro.mesh.smart.bean.BaseBean;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.mesh.smart.bean.rhythm.MusicItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Table(name = "MeshTune")
public class MeshTune extends MeshTuneBase implements Serializable {
    /**
     * Leaves elementList empty, without the scene slot the other constructor adds, and sets
     * timestamp 0.
     */
    public MeshTune() {
        super();
        this.timestamp = 0;
        this.tuneType = IMeshTuneMode.TYPE_MESH_TUNE_NO_MUSIC;
        this.tuneName = "";
        this.userName = "";
        this.elementList = new ArrayList<>();
    }

    /**
     * Stamps the tune with the current time and puts a scene element with id 0 first, so appended
     * nodes start at id 1.
     */
    public MeshTune(int tuneMode) {
        super();
        this.timestamp = System.currentTimeMillis();
        this.tuneType = tuneMode;
        this.tuneName = "";
        this.userName = "";
        this.tuneType = tuneMode;
        this.elementList = new ArrayList<>();
        this.elementList.add(0, new MeshTuneElement<>(new MeshScene(), 0));
    }

    /**
     * Flattened, time-sorted effects of all elements; null until resetEffectlist builds it.
     */
    @Transient
    private List<MeshTuneEffect> effectList = null;

    /**
     * Position in effectList of the next effect getRunEffect has not yet handed out.
     */
    @Transient
    private int runTimeIndex = 0;

    @Column(column = COLUMN_MESH_TUNE_NAME)
    private String tuneName;

    @Column(column = COLUMN_MESH_TUNE_TYPE)
    private int tuneType;

    @Column(column = COLUMN_MESH_TUNE_FILE_PATH)
    private String musicFilePath;

    @Column(column = COLUMN_MESH_TUNE_TOTAL_TIME)
    private int totalTime;

    @Column(column = "mesh_share_user_name")
    private String userName;

    /**
     * Transient, so not stored with the tune row; each element's id is expected to equal its
     * position here.
     */
    @Transient
    private List<MeshTuneElement> elementList = null;

    public void deleteElement(int elementId) {
        // Index 0 and out-of-range ids are ignored without any signal.
        if (elementId > 0 && elementId < getElementList().size()) {
            //删除ID对应的节点
            elementList.remove(elementId);
            //后续节点的ID前移
            for (MeshTuneElement element : elementList) {
                // Later ids shift down by one to match their new positions, e.g. deleting 2 from
                // ids 0 to 4 renumbers 3 and 4 to 2 and 3.
                int id = element.getElementId();
                if (id > elementId) {
                    element.changeEffectId(--id);
                }
            }
        }

    }

    //添加element
    public void appentElement(BaseBean bean) {
        //不能添加场景节点
        if (bean instanceof MeshScene) {
            return;
        }
        // The new element's id is the current size, its next position; groups use their group id
        // as short address, devices their own short address.
        if (bean instanceof MeshGroup) {
            MeshGroup group = (MeshGroup) bean;
            MeshTuneElement<MeshGroup> element = new MeshTuneElement<>(group, elementList.size());
            element.timestamp = this.timestamp;
            element.setShortAddr(group.getGroupId());
            elementList.add(element);
        } else {
            // Any bean that is neither scene nor group is cast to MeshDevice, so other BaseBean
            // types throw ClassCastException.
            MeshDevice device = (MeshDevice) bean;
            MeshTuneElement<MeshDevice> element = new MeshTuneElement<>(device, elementList.size());
            element.timestamp = this.timestamp;
            element.setShortAddr(device.getShortAddr());
            elementList.add(element);
        }
    }

    //替换element
    public void replaceElement(int elementId, BaseBean once) {
        if (once == null || once instanceof MeshScene) {
            return;
        }
        if (elementId > 0 && elementId < elementList.size()) {
            // The old element's effects move to the new node at the same position, so the timeline
            // survives the swap.
            List<MeshTuneEffect> effectList = elementList.get(elementId).getEffectList();
            if (once instanceof MeshGroup) {
                MeshTuneElement<MeshGroup> element = new MeshTuneElement<>((MeshGroup) once, elementId);
                element.timestamp = this.timestamp;
                element.setEffectList(effectList);
                elementList.set(elementId, element);

            } else {
                MeshTuneElement<MeshDevice> element = new MeshTuneElement<>((MeshDevice) once, elementId);
                element.timestamp = this.timestamp;
                element.setEffectList(effectList);
                elementList.set(elementId, element);
            }
        }
    }

    //插入效果
    public boolean insertEffect(MeshTuneEffect effect) {
        // Effects with no command bytes are rejected; the rest go to the element at their
        // elementId and take the tune's timestamp.
        if (effect == null || effect.isEmpty()) {
            return false;
        }
        int index = effect.getElementId();
        if (index >= 0 && index < elementList.size()) {
            MeshTuneElement element = elementList.get(index);
            effect.timestamp = this.timestamp;
            element.addEffect(effect);
            return true;
        }
        return false;
    }

    //查找效果
    public MeshTuneEffect findMeshEffect(int index, String uniqueKey) {
        if (index >= 0 && index < elementList.size()) {
            MeshTuneElement element = elementList.get(index);
            return element.findEffect(uniqueKey);
        }
        return null;
    }

    //删除效果
    public boolean deleteMeshEffect(int index, String uniqueKey) {
        // Returns true for any valid index, whether or not that element held the key.
        if (index >= 0 && index < elementList.size()) {
            MeshTuneElement element = elementList.get(index);
            element.removeEffect(uniqueKey);
            return true;
        }
        return false;
    }

    public int getTuneType() {
        return tuneType;
    }

    public void setTuneType(int tuneType) {
        this.tuneType = tuneType;
    }

    public String getMusicFilePath() {
        return musicFilePath;
    }

    public void setMusicFilePath(String musicFilePath) {
        this.musicFilePath = musicFilePath;
    }

    public int getTotalTime() {
        return totalTime;
    }

    /**
     * A null music item leaves path and duration unchanged.
     */
    public void setMusicItem(MusicItem music) {
        if (music != null) {
            setTotalTime(music.getDuration());
            setMusicFilePath(music.getPath());
        }
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    //获取音乐文件名
    public String getMusicFileName() {
        String res = "";
        if (canPlayMusic()) {
            File file = new File(getMusicFilePath());
            String name = file.getName();
            if (TextUtils.isEmpty(name)) {
                return res;
            }
            int index = name.lastIndexOf(".");
            if (index >= 0) {
                res = name.substring(0, index);
            } else {
                res = name;
            }
        }
        return res;
    }

    //获取子节点数据
    public List<MeshTuneElement> getElementList() {
        return elementList;
    }

    //获取动作列表
    public List<MeshTuneEffect> getEffectList() {
        return effectList;
    }

    //获取当前播放的动作
    public MeshTuneEffect getRunEffect(int curtime) {
        MeshTuneEffect effect = null;
        if (runTimeIndex < effectList.size()) {
            effect = effectList.get(runTimeIndex);
            if (effect.getEffectTime() <= curtime) {
                runTimeIndex++;
            } else {
                effect = null;
            }
        }
        return effect;
    }

    //重新配置动作列表
    public void resetEffectlist(int curtime) {
        runTimeIndex = 0;
        effectList = new ArrayList<>();
        for (MeshTuneElement element : elementList) {
            effectList.addAll(element.getEffectList());
        }
        //按时间排序动作
        Collections.sort(effectList);
        // Only the first effect is skipped when already due, e.g. curtime 1000 with times 0 and
        // 800 skips the 0 one and getRunEffect returns the 800 one next.
        if (runTimeIndex < effectList.size() && effectList.get(runTimeIndex).getEffectTime() <= curtime) {
            runTimeIndex++;
        }
    }

    //生成key
    public String generateEffectUniqueKey() {
        return Long.toString(System.currentTimeMillis());
    }

    //判断是否可播放音乐
    public boolean canPlayMusic() {
        if (TextUtils.isEmpty(musicFilePath)) {
            return false;
        }
        if (new File(musicFilePath).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Only the tune's own stamp changes; elements and effects keep the stamp they got when added.
     */
    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTuneName() {
        return tuneName;
    }

    public void setTuneName(String tuneName) {
        this.tuneName = tuneName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public static final String COLUMN_MESH_TUNE_NAME = "mesh_tune_total_name";
    public static final String COLUMN_MESH_TUNE_TYPE = "mesh_tune_type";
    public static final String COLUMN_MESH_TUNE_FILE_PATH = "mesh_tune_file_path";
    public static final String COLUMN_MESH_TUNE_TOTAL_TIME = "mesh_tune_total_time";

    /**
     * Transient flag, never stored with the tune.
     */
    @Transient
    private boolean isCreate = false;

    public boolean isCreate() {
        return isCreate;
    }

    public void setCreate(boolean create) {
        isCreate = create;
    }
}
