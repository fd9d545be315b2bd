/*
 * Bundles scan options: a single-scan flag, a scan timeout and an offline-check time, defaulting
 * to true, 40,000 (four times 10,000) and 10,000.
 */
package com.draletro.ble.lib.scan;

public class Parameters {
	
	public static final int CHECK_OFFLINE_TIME = 10 * 1000;
	public static final int SCAN_TIMEOUT = CHECK_OFFLINE_TIME * 4;
	public static final boolean SINGLE_SCAN = true;
	
	public boolean singleScan;
	public int scanTimeout;
	public int checkOfflineTime;
	
	public Parameters() {
		this(SINGLE_SCAN, SCAN_TIMEOUT, CHECK_OFFLINE_TIME);
	}
	
	public Parameters(boolean singleScan, int scanTimeout, int checkOfflineTime) {
		this.singleScan = singleScan;
		this.scanTimeout = scanTimeout;
		this.checkOfflineTime = checkOfflineTime;
	}
}
