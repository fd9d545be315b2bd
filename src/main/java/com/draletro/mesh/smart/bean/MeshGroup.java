/*
 * Persists a mesh group's id, name and sharing username through xUtils column annotations, while
 * member device short addresses live only in a transient in-memory list. Static factories build
 * the eight fixed group addresses 0x8001 to 0x8008 and the 0xFFFF all-devices group. Each group
 * starts with state 1 and level 127. The display name is a localized label, with a number added
 * for the fixed range.
 */
package com.draletro.mesh.smart.bean;

import android.content.Context;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.draletro.mesh.smart.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Table(name = "MeshGroup")
public class MeshGroup extends BaseDevice {

    public static final String COLUMN_MESHGROUP_ID = "meshgroup_id";
    public static final String COLUMN_MESHGROUP_NAME = "meshgroup_name";

    public static final String TABLE_MESH_GROUP = "MeshGroup";

    //-----------for db
    @Column(column = COLUMN_MESHGROUP_ID)
    private int groupId;
    @Column (column = COLUMN_MESHGROUP_NAME)
    private String groupName;
    @Column(column = "mesh_share_user_name")
    private String fromUsername;
    //-----------for db

    @Transient
    private List<Integer> deviceArray = new ArrayList<>();


    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
    public void setGroupName(String name) {
        this.groupName = name;
    }

    /**
     * Builds eight groups stamped with the given username: i = 0 gives 0x8001 and i = 7 gives
     * 0x8008; groupName stays null.
     */
    public static List<MeshGroup> getGroups(String fromUsername){
        List<MeshGroup> groups = new ArrayList<>();
        // group addresses 0x8001 - 0x8008
        for (int i = 0; i < 8; i++) {
            MeshGroup group = new MeshGroup();
            group.setGroupId(0x8000 + i +1);
            group.setLevel(127);
            group.setState(1);
            group.setFromUsername(fromUsername);
            groups.add(group);
        }
        return groups;
    }

    public List<Integer> getDeviceArray() {
        return deviceArray;
    }
    public void setDeviceArray(List<Integer> deviceArray) {
        this.deviceArray = deviceArray;
    }
    /**
     * Unboxes the list into a new array of the same length; an empty list yields a zero-length
     * array.
     */
    public int[] getDeviceArrays() {
        int[] deviceIds = new int[deviceArray.size()];
        for (int i = 0; i < deviceArray.size(); i++){
            deviceIds[i] = deviceArray.get(i);
        }
        return deviceIds;
    }
    public void addDeviceAddr(int shortAddr){
        deviceArray.add(shortAddr);
    }
    public void removeDeviceAddr(int shortAddr){
        // Boxing selects List.remove(Object), so the first entry equal to the address is removed
        // rather than the element at that index; an absent address leaves the list unchanged.
        deviceArray.remove(Integer.valueOf(shortAddr));
    }
    public void clearDevices(){
        // Recreates the list if setDeviceArray(null) left it null.
        if(deviceArray==null){
            deviceArray=new ArrayList<>();
        }
        deviceArray.clear();
    }
    public MeshGroup(){
        this(0);
    }
    public MeshGroup(int type){
        // always a group device, whatever type is passed
        super(2);
        state = 1;
        level = 127;
        deviceArray = new ArrayList<>();
        groupName = null;
    }

    public String getFromUsername() {
        return fromUsername;
    }
    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }
    @Override
    public int getIcon() {
        return R.drawable.icon_light_all;
    }
    @Override
    public String getName(Context c) {
        // The local variable shadows the groupName field, so the stored name is not used here.
        String groupName = c.getResources().getString(R.string.lable_group);
        // For example, groupId 0x8003 yields the label followed by 3; 0xFFFF and any other id
        // return the bare label.
        if (groupId >= 0x8001 && groupId <= 0x8008) {
            groupName = String.format(Locale.getDefault(), "%s%d", groupName, groupId - 0x8000);
        }
        return groupName;
    }


    /**
     * Combines the group device type with the broadcast address; no username is set.
     */
    public static MeshGroup getAllMeshGroup(){
        MeshGroup group = new MeshGroup();
        group.setType(2);
        group.setState(1);
        group.setLevel(127);
        // address of all devices
        group.setGroupId(0xFFFF);
        return group;
    }
}
