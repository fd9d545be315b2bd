/*
 * Collects MeshAlarm entries, each tied through its tagDevice to one device, under a single time,
 * week mask and enable state inherited from MeshAlarm. Devices are found and removed by short
 * address, and overTime compares an "HH:mm" string against the group's own time.
 */
package com.draletro.mesh.smart.bean.alarm;

import com.draletro.mesh.smart.bean.MeshDevice;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeshAlarmGroup extends MeshAlarm {
    /**
     * super() already sets week 0 and OPEN, so these calls set the same values again.
     */
    public MeshAlarmGroup() {
        setWeek((byte) 0);
        setEnable((byte) Alarm_Enable.OPEN.ordinal());
    }

    /**
     * Copies only hour, minute, enable and week; cmd stays 0 and the list starts empty.
     */
    public MeshAlarmGroup(MeshAlarm alarm) {
        super(alarm.getHour(), alarm.getMinute(), alarm.getEnable(), alarm.getWeek());
    }

    /**
     * 包含的闹钟
     */
    private List<MeshAlarm> megreAlarmList = new ArrayList<>();

    public int getCount() {
        return megreAlarmList.size();
    }

    public List<MeshAlarm> getAlarmList() {
        return megreAlarmList;
    }

    /**
     * 获取闹钟设备
     *
     * @return
     */
    public List<MeshDevice> getAlarmDeviceList() {
        List<MeshDevice> deviceList = new ArrayList<>();
        for (MeshAlarm alarm : megreAlarmList) {
            // An alarm with no tagDevice adds null, so the result has exactly one entry per alarm.
            deviceList.add(alarm.getTagDevice());
        }
        return deviceList;
    }

    /**
     * 清空闹钟
     */
    public void cleanAlarmList() {
        megreAlarmList.clear();
    }

    /**
     * 通过short 地址查找灯
     *
     * @param shortAddress
     * @return
     */
    public MeshDevice findDevice(int shortAddress) {
        List<MeshAlarm> meshAlarmList = getAlarmList();
        for (MeshAlarm alarm : meshAlarmList) {
            MeshDevice meshDevice = alarm.getTagDevice();
            if (meshDevice != null && meshDevice.getShortAddr() == shortAddress) {
                return meshDevice;
            }
        }
        return null;
    }

    /**
     * 添加闹钟
     *
     * @param alarm
     */
    public void addAlarm(MeshAlarm alarm) {
        // Null is skipped; duplicates are kept.
        if (alarm != null)
            megreAlarmList.add(alarm);
    }

    /**
     * 移除闹钟
     *
     * @param shortAddress
     * @return true移除成功， false未找到
     */
    public boolean removeAlarm(int shortAddress) {
        // Scans from the end and stops at the first match, so with two alarms on one address only
        // the later one is removed.
        for (int i = getAlarmList().size() - 1; i >= 0; i--) {
            MeshAlarm alarm = getAlarmList().get(i);
            MeshDevice meshDevice = alarm.getTagDevice();
            if (meshDevice != null && meshDevice.getShortAddr() == shortAddress) {
                getAlarmList().remove(i);
                return true;
            }
        }
        return false;
    }


    /**
     * 传入的时间是否晚于闹钟时间
     *
     * @return
     */
    public boolean overTime(String tag) {
        // Both strings go through the shared HH:mm formatter. after is strict, so an equal time
        // returns false, and an unparsable tag is caught and also gives false.
        try {
            Date date = FORMAT_ALARM_TIME.parse(getTime());
            return FORMAT_ALARM_TIME.parse(tag).after(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
