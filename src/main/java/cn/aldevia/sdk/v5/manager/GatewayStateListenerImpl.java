/*
 * Watches device state changes and, for gateway devices, keeps one GatewayRefreshSubDeviceAction
 * per gateway tag. The first CONNECTED report after any other state starts a refresh, and any
 * non-connected report stops it and removes it. The shared listener removes an action from the map
 * only after a successful refresh. A gateway whose refresh ended without success therefore keeps
 * its entry until it disconnects.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.v5.listener.XLinkDeviceStateListener;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.util.XLinkGatewayDeviceHelper;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 网关子设备管理的状态机监听
 */
public class GatewayStateListenerImpl implements XLinkDeviceStateListener{

    private final Map<String, GatewayRefreshSubDeviceAction> mGatewayRefreshSubDevsMap = new HashMap<>();

    private final RefreshSubDeviceResultListener mRefreshListener = new RefreshSubDevicesListenerImpl();

    @Override
    public void onDeviceChanged(XDevice device, XDevice.Event event) {

    }

    /**
     * Last connection state kept per gateway tag.
     */
    private final Map<String, XDevice.State> mLastConnectionStates = new HashMap<>();

    @Override
    public void onDeviceStateChanged(XDevice device, XDevice.State connectionState) {
        String devTag = device.getDeviceTag();
        int type = XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(devTag);
        // 1 表示网关设备
        if (type == 1) {
            // Acting only on the transition means repeated CONNECTED reports start no new refresh.
            // A tag seen for the first time has no stored state, and that null counts as not
            // connected.
            if (device.getConnectionState() == XDevice.State.CONNECTED
                    && mLastConnectionStates.get(devTag) != XDevice.State.CONNECTED) {
                mLastConnectionStates.put(devTag, XDevice.State.CONNECTED);
                // An entry still in the map means this gateway's refresh has not yet succeeded, so
                // no second action is created.
                if (! mGatewayRefreshSubDevsMap.containsKey(devTag)) {
                    GatewayRefreshSubDeviceAction refreshSubDeviceAction = new GatewayRefreshSubDeviceAction(devTag, mRefreshListener);
                    refreshSubDeviceAction.startRefreshSubDevices();
                    synchronized (mGatewayRefreshSubDevsMap) {
                        mGatewayRefreshSubDevsMap.put(devTag, refreshSubDeviceAction);
                    }
                }
            } else if (device.getConnectionState() != XDevice.State.CONNECTED) {
                // Stops this gateway's refresh and resets
                // this gateway's state.
                mLastConnectionStates.put(devTag, XDevice.State.DISCONNECTED);
                GatewayRefreshSubDeviceAction refreshSubDeviceAction = null;
                synchronized (mGatewayRefreshSubDevsMap) {
                    refreshSubDeviceAction = mGatewayRefreshSubDevsMap.remove(devTag);
                }
                if (refreshSubDeviceAction != null) {
                    refreshSubDeviceAction.stopRefreshSubDevices();
                }
            }
        }
    }

    /**
     * Stored connection states are left untouched. A gateway still recorded as CONNECTED gets no
     * new refresh until it first reports another state.
     */
    public void stopAllRefreshAction() {
        synchronized (mGatewayRefreshSubDevsMap) {
            for (GatewayRefreshSubDeviceAction action : mGatewayRefreshSubDevsMap.values()) {
                action.stopRefreshSubDevices();
            }
            mGatewayRefreshSubDevsMap.clear();
        }
    }

    private class RefreshSubDevicesListenerImpl implements RefreshSubDeviceResultListener {

        @Override
        public void onRefreshResult(boolean success, @NotNull String gatewayTag) {
            if (success) {
                synchronized (mGatewayRefreshSubDevsMap) {
                    mGatewayRefreshSubDevsMap.remove(gatewayTag);
                }
            }
        }
    }

}
