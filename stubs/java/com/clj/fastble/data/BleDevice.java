// Replacement for FastBle's BleDevice (not served by any registry): written from this app's callers.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * A remote Bluetooth LE device that BleManager connects to.
 */
public class BleDevice {

    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return device.getAddress();
    }
}
