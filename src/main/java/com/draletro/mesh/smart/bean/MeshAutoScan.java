/*
 * Scanner for mesh peripherals built on LeBluetooth; its filter hook returns null for every
 * scanned device.
 */
package com.draletro.mesh.smart.bean;

import android.bluetooth.BluetoothDevice;

import com.draletro.ble.lib.mesh.MeshPeripheral;
import com.draletro.ble.lib.scan.LeBluetooth;

/**
 * 功能: Mesh 设备扫描器
 */
public class MeshAutoScan extends LeBluetooth<MeshPeripheral> {

  @Override
  protected MeshPeripheral filter(BluetoothDevice device, int rssi, byte[] scanRecord) {
    return null;
  }
}
