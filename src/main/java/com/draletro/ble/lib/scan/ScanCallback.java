/*
 * Receives scan events: each filtered peripheral, failures with an error code, start and stop.
 */
package com.draletro.ble.lib.scan;

import com.draletro.ble.lib.bluetooth.Peripheral;

public interface ScanCallback<T extends Peripheral> {
	
	/**
	 * 扫描到设备时回调
	 */
	public void onLeScan(T ble);

	/**
	 * LeBluetooth always passes SCAN_FAILED_FEATURE_UNSUPPORTED here.
	 */
	public void onScanFail(int errorCode);

	/**
	 * 开始扫描
	 */
	public void onStartedScan();

	/**
	 * 结束扫描
	 */
	public void onStoppedScan();
}
