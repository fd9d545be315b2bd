/*
 * Once started, sends a UDP scan every 10 seconds through XLinkUdpServerManager.broadcastScan for
 * each registered (mac, pid) pair in mDeviceSet. Devices can be added or removed from any thread
 * under the set's own lock, and the timer task walks the set under that same lock. Starting and
 * stopping lock the enum instance instead. Starting again while running does nothing. Stopping
 * also clears the device set, so devices must be registered again after a restart.
 */
package cn.aldevia.sdk.core.util;

import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.models.xlink.DeviceHolder;
import cn.aldevia.sdk.core.java.xlinkpro.XLinkUdpServerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public enum XLinkAdvertiser {

    INSTANCE;

    static final String TAG = "XLinkAdvertiser";
    /**
     * Milliseconds between scan rounds: 10000.
     */
    static final int BROADCAST_INTERVAL = 10 * 1000;
    /**
     * Non-null only between startBroadcast and stopBroadcast; read and written only while holding
     * the INSTANCE lock.
     */
    Timer mBrocastTimer;
    /**
     * Guarded by its own monitor. Whether two entries count as duplicates depends on
     * DeviceHolder's equals and hashCode.
     */
    final Set<DeviceHolder> mDeviceSet = new HashSet<DeviceHolder>();

    public static XLinkAdvertiser getInstance() {
        return INSTANCE;
    }

    /**
     * 开启广播服务
     */
    public void startBroadcast() {
        XLog.d(TAG, "start xlink advertiser broadcast");

        synchronized (INSTANCE) {
            // A second start while the timer runs is ignored, so there is never more than one scan
            // timer.
            if (mBrocastTimer == null) {
                mBrocastTimer = new Timer();
                final BroadcastTask task = new BroadcastTask();
                // Zero delay, so the first scan round runs at once.
                mBrocastTimer.scheduleAtFixedRate(task, 0, BROADCAST_INTERVAL);
            }
        }
    }

    /**
     * 停止广播服务
     */
    public void stopBroadcast() {
        XLog.d(TAG, "stop xlink advertiser broadcast");

        synchronized (INSTANCE) {
            // The set is emptied on stop, so a later start scans nothing until devices are added.
            clearBroadcastDevice();

            if (mBrocastTimer != null) {
                mBrocastTimer.cancel();
                mBrocastTimer = null;
            }
        }
    }

    /**
     * 批量添加广播设备
     *
     * @param pids 设备Pid
     */
    public void addBroadcastDevices(Collection<String> pids) {
        if (CommonUtil.isEmpty(pids)) {
            return;
        }

        for (String pid : pids) {
            if (!StringUtil.isEmpty(pid)) {
                // Bulk additions register devices with a null mac; null or empty pids are skipped.
                DeviceHolder dh = new DeviceHolder().setMac(null).setPid(pid);
                synchronized (mDeviceSet) {
                    mDeviceSet.add(dh);
                }
            }
        }
    }

    /**
     * 添加广播设备
     *
     * @param mac 设备mac地址
     * @param pid 设备Pid
     */
    public void addBroadcastDevice(String mac, String pid) {
        // A pid is required; mac may be null.
        if (StringUtil.isEmpty(pid)) {
            return;
        }

        DeviceHolder dh = new DeviceHolder().setMac(mac).setPid(pid);
        synchronized (mDeviceSet) {
            mDeviceSet.add(dh);
        }
    }

    /**
     * 批量移除广播设备
     *
     * @param pids 设备Pid
     */
    public void removeBroadcastDevices(Collection<String> pids) {
        if (CommonUtil.isEmpty(pids)) {
            return;
        }

        synchronized (mDeviceSet) {
            // Builds lookup holders with a null mac, and removeAll matches them through
            // DeviceHolder.equals, so whether entries that have a mac are removed depends on that
            // method.
            Collection<DeviceHolder> deviceHolders = new ArrayList<DeviceHolder>(pids.size());
            for (String pid : pids) {
                DeviceHolder dh = new DeviceHolder().setMac(null).setPid(pid);
                deviceHolders.add(dh);
            }

            if (deviceHolders.size() > 0) {
                mDeviceSet.removeAll(deviceHolders);
            }
        }
    }

    /**
     * 移除广播设备
     *
     * @param mac 设备mac地址
     * @param pid 设备Pid
     */
    public void removeBroadcastDevice(String mac, String pid) {
        if (StringUtil.isEmpty(pid)) {
            return;
        }

        synchronized (mDeviceSet) {
            Iterator<DeviceHolder> iterator = mDeviceSet.iterator();
            while (iterator.hasNext()) {
                DeviceHolder current = iterator.next();
                // Stops at the first entry isEqual accepts, so at most one device is removed per
                // call.
                if (current.isEqual(mac, pid)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * 清空所有广播设备
     */
    public void clearBroadcastDevice() {
        // The size is read outside the lock and is used only in this log line.
        XLog.d(TAG, "clear all devices count:" + mDeviceSet.size());

        synchronized (mDeviceSet) {
            mDeviceSet.clear();
        }
    }

    private static class BroadcastTask extends TimerTask {

        @Override
        public void run() {
            XLog.d(TAG, "xlink advertiser broadcast");

            // The lock is held for the whole scan loop, so add and remove calls wait until every
            // device has been scanned, and the set cannot change during iteration.
            synchronized (getInstance().mDeviceSet) {
                for (DeviceHolder dh : getInstance().mDeviceSet) {
                    // The mac is null for devices added in bulk.
                    XLinkUdpServerManager.getInstance().broadcastScan(dh.getMac(), dh.getPid());
                }
            }
        }
    }
}
