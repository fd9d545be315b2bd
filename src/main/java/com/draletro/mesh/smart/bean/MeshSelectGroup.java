/*
 * Wraps a mesh group for selection, adding an all-selected flag and a list of device objects that
 * starts empty and grows through addDevice.
 */
package com.draletro.mesh.smart.bean;

import java.util.ArrayList;
import java.util.List;

public class MeshSelectGroup extends MeshGroup {
    private boolean allSelect = false;
    private List<MeshDevice> deviceList = new ArrayList<>();

    public MeshSelectGroup() {
        super();
        allSelect = false;
        deviceList = new ArrayList<>();
    }

    /**
     * Copies the owner, id, name and device id array from group, while deviceList and allSelect
     * start fresh instead of being copied.
     */
    public MeshSelectGroup(MeshGroup group) {
        super();
        allSelect = false;
        deviceList = new ArrayList<>();
        this.setFromUsername(group.getFromUsername());
        this.setGroupId(group.getGroupId());
        this.setGroupName(group.getGroupName());
        this.setDeviceArray(group.getDeviceArray());
    }

    public void addDevice(MeshDevice device) {
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        deviceList.add(device);
    }

    public List<MeshDevice> getDeviceList() {
        return deviceList;
    }

    public boolean isAllSelect() {
        return allSelect;
    }

    public void setAllSelect(boolean allSelect) {
        this.allSelect = allSelect;
    }


    public void setDeviceList(List<MeshDevice> deviceList) {
        this.deviceList = deviceList;
    }
}
