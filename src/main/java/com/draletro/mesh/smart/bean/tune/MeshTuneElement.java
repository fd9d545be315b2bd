/*
 * Holds one element of a tune: a target (group, scene or device) and the list of effects that play
 * on it, stored through xUtils DB annotations. Only elementId, type and shortAddr map to columns.
 * The target and the effect list are transient, so a record loaded from the table gets them only
 * through setTarget, setEffectList or addEffect. MeshTuneFile builds elements with the no-argument
 * constructor and fills their lists, and changeEffectId keeps each effect's elementId in step with
 * its element.
 */
package com.draletro.mesh.smart.bean.tune;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.draletro.mesh.smart.bean.BaseBean;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshScene;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "MeshTuneElement")
public class MeshTuneElement<T extends BaseBean> extends MeshTuneBase implements Serializable {

    /**
     * The field annotations below use these names, and they are public so queries on this table
     * can use the same strings.
     */
    public static final String COLUMN_MESH_TUNE_ELEMENT_TYPE = "mesh_tune_element_type";
    public static final String COLUMN_MESH_TUNE_ELEMENT_ADDR = "mesh_tune_element_address";
    public static final String COLUMN_MESH_TUNE_ELEMENT_ID = "mesh_tune_element_id";

    /**
     * Not stored in the table; type and shortAddr are the stored form of the target.
     */
    @Transient
    private T target;
    @Transient
    private List<MeshTuneEffect> effectList;
    @Column(column = COLUMN_MESH_TUNE_ELEMENT_ID)
    private int elementId;

    @Column(column = COLUMN_MESH_TUNE_ELEMENT_TYPE)
    private int type;

    @Column(column = COLUMN_MESH_TUNE_ELEMENT_ADDR)
    private int shortAddr;

    /**
     * Starts with an empty, non-null effect list; the no-argument and target constructors both go
     * through here.
     */
    public MeshTuneElement(int elementId) {
        this.elementId = elementId;
        effectList = new ArrayList<MeshTuneEffect>();
    }

    public MeshTuneElement() {
        this(0);
    }

    /**
     * Derives type and shortAddr from the target's class. A target of any other class, or null,
     * leaves both at 0, which reads the same as a device.
     */
    public MeshTuneElement(T target,int elementId){
        this(elementId);
        this.target = target;
        // type: 2 = group, 3 = scene, 0 = device
        if (target instanceof MeshGroup){
            this.type = 2;
            this.shortAddr = ((MeshGroup)target).getGroupId();
        }else if (target instanceof MeshScene){
            this.type = 3;
            this.shortAddr = ((MeshScene) target).getSceneId();
        }else if (target instanceof MeshDevice){
            this.type = 0;
            this.shortAddr = ((MeshDevice) target).getShortAddr();
        }
    }

    /**
     * Keeps the given list without copying, so the caller and this element share it; a null list
     * is recreated only by addEffect.
     */
    public MeshTuneElement(T target, List<MeshTuneEffect> effectList, int elementId,int type,int shortAddr,long timestamp) {
        this.target = target;
        this.effectList = effectList;
        this.elementId = elementId;
        this.type = type;
        this.shortAddr = shortAddr;
        this.timestamp = timestamp;
    }

    public void addTarger(T target){
        this.target = target;
    }

    public void addEffect(byte[] data) {
        if (effectList == null) {
            effectList = new ArrayList<MeshTuneEffect>();
        }
    }

    public void addEffectScene(byte[] data) {
        if (effectList == null) {
            effectList = new ArrayList<MeshTuneEffect>();
        }
    }

    /**
     * Null effects are ignored. The list is created lazily because the full constructor may have
     * left it null.
     */
    public void addEffect(MeshTuneEffect effect) {
        if (effect == null) return;
        if (effectList == null) {
            effectList = new ArrayList<MeshTuneEffect>();
        }
        effectList.add(effect);
    }


    /**
     * getter method
     *
     * @return the target
     */
    public T getTarget() {
        return target;
    }

    /**
     * setter method
     *
     * @param target the target to set
     */
    public void setTarget(T target) {
        this.target = target;
    }

    /**
     * getter method
     *
     * @return the effectList
     */
    public List<MeshTuneEffect> getEffectList() {
        return effectList;
    }

    /**
     * setter method
     *
     * @param effectList the effectList to set
     */
    public void setEffectList(List<MeshTuneEffect> effectList) {
        this.effectList = effectList;
    }

    /**
     * getter method
     *
     * @return the elementId
     */
    public int getElementId() {
        return elementId;
    }

    /**
     * setter method
     *
     * @param elementId the elementId to set
     */
    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    /**
     * Walks backwards so that removing index i does not shift the entries still to be visited;
     * every effect with a matching key is removed, not just the first.
     */
    public void removeEffect(String uniqueKey){
        for (int i=effectList.size()-1;i>=0;i--){
           if (effectList.get(i).getUniqueKey().equals(uniqueKey)){
                effectList.remove(i);
           }
        }
    }

    /**
     * Returns the first effect whose key matches, or null if none does.
     */
    public MeshTuneEffect findEffect(String uniqueKey){
        for (MeshTuneEffect effect : effectList){
            if (effect.getUniqueKey().equals(uniqueKey)){
                return effect;
            }
        }
        return null;
    }

    /**
     * Renumbers the element and every effect in it, so each effect's elementId still matches its
     * element after the id changes; MeshTuneFile calls this on each element after parsing.
     */
    public void changeEffectId(int id){
        setElementId(id);
        for (MeshTuneEffect effect : effectList){
            effect.setElementId(id);
        }
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShortAddr() {
        return shortAddr;
    }

    public void setShortAddr(int shortAddr) {
        this.shortAddr = shortAddr;
    }
}
