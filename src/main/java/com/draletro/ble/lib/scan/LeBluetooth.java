/*
 * Runs Bluetooth LE scans on either the API 21+ BluetoothLeScanner or the older
 * BluetoothAdapter.startLeScan path, picking the path by SDK level on each call. Each
 * advertisement goes through the subclass's filter, and any non-null peripheral is forwarded to
 * the registered ScanCallback. The expected call order is setLeScanCallback, which builds the
 * platform callback objects, then getAdapter or isSupport, which cache the adapter and scanner,
 * then startScan, with stopScan to end and destory to reset. The mStarted and mScanning flags are
 * shared state, read and written mostly under this object's monitor.
 */
package com.draletro.ble.lib.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import com.draletro.ble.lib.bluetooth.Peripheral;
import com.draletro.utils.LeLogUtils;

import java.util.UUID;

/**
 * 蓝牙抽象类
 *
 * @param <T> 扫描到的设备
 */
@SuppressWarnings("deprecation")
public abstract class LeBluetooth<T extends Peripheral> {
	/**
	 * 当前Android平台表示不支持蓝牙BLE通信
	 */
	public static final int SCAN_FAILED_FEATURE_UNSUPPORTED = 4;

	/**
	 * Set by startScan before the scan attempt and not cleared when that attempt fails, so
	 * isStarted can be true while isScanning is false.
	 */
	private volatile boolean mStarted = false;// 是否启动状态

	private volatile boolean mScanning = false;// 是否扫描状态

	private ScanCallback<T> mCallback;

	private android.bluetooth.le.ScanCallback mScanCallback;
	private BluetoothLeScanner mScanner;

	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private BluetoothAdapter mAdapter;// 蓝牙适配器

	/**
	 * 设置回调
	 */
	public void setLeScanCallback(ScanCallback<T> callback) {
		// A null callback only stops delivery: any platform callback built earlier stays, and its
		// results are dropped by the mCallback null checks.
		mCallback = callback;
		if (callback == null) {
			return;
		}
		if (isSupportLollipop()) {
			mScanCallback = new android.bluetooth.le.ScanCallback() {
				@Override
				public void onScanResult(int callbackType, ScanResult result) {
					if (isSupportLollipop()) {
						// An absent scan record reaches filter as null bytes.
						byte[] scanRecord = result.getScanRecord() != null
								? result.getScanRecord().getBytes() : null;
						T device = filter(result.getDevice(),
								result.getRssi(), scanRecord);
						if (device == null) {
							return;
						}
						if (mCallback != null) {
							mCallback.onLeScan(device);
						}
					}
				}

				@Override
				public void onScanFailed(int errorCode) {
					LeLogUtils.d("onScanFailed:" + errorCode);
					// SCAN_FAILED_ALREADY_STARTED is ignored; every other platform error code is
					// reported as SCAN_FAILED_FEATURE_UNSUPPORTED (4), so the cause is not passed
					// on.
					if (errorCode != android.bluetooth.le.ScanCallback.SCAN_FAILED_ALREADY_STARTED && mCallback != null) {
						mCallback.onScanFail(SCAN_FAILED_FEATURE_UNSUPPORTED);
					}
				}
			};
		} else {
			mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(final BluetoothDevice device, final int rssi,
						final byte[] scanRecord) {
					T ble = filter(device, rssi, scanRecord);
					if (ble == null) {
						return;
					}
					if (mCallback != null) {
						mCallback.onLeScan(ble);
					}
				}
			};
		}
	}
	
	/**
	 * 返回当前是否正在扫描
	 */
	public boolean isScanning() {
		synchronized (this) {
			return mScanning;
		}
	}
	
	public boolean isStarted() {
		synchronized (this) {
			return mStarted;
		}
	}

	/**
	 *
	 * @return true: 设备支持此版本蓝牙并且打开蓝牙
	 */
	public boolean isEnabled() {
		// Stays false until getAdapter has run, because mAdapter is only assigned there.
		return mAdapter != null
				&& mAdapter.isEnabled();
	}

	/**
	 * 判断设备是否支持required蓝牙
	 * 
	 * @return true: 表示当前设备支持此版本蓝牙 false: 表示当前设备不支持此版本蓝牙
	 */
	public boolean isSupport(Context context) {
		return getAdapter(context) != null;
	}

	/**
	 * 初始化蓝牙适配器mAdapter
	 * 
	 * @param context 上下文对象
	 * @return 蓝牙适配器mAdapter
	 */
	public BluetoothAdapter getAdapter(Context context) {
		synchronized (this) {
			// Adapter and scanner are fetched once and cached; later calls return the cached
			// adapter whatever context is passed.
			if (mAdapter == null) {// 如果默认适配器为空，则为此对象创建适配器
				BluetoothManager manager = (BluetoothManager) context
						.getSystemService(Context.BLUETOOTH_SERVICE);//得到一个蓝牙管理者
				if (manager != null) {
					mAdapter = manager.getAdapter();//得到当前支持蓝牙4.0协议的设备默认的蓝牙适配器
					if (mAdapter != null && isSupportLollipop()) {
						mScanner = mAdapter.getBluetoothLeScanner();
					}
				}
			}
		}
		return mAdapter;
	}

	/**
	 * 停止扫描蓝牙设备
	 */
	public void stopScan() {
		synchronized (this) {
			synchronized (this) {
				// With no scan running this returns early, so onStoppedScan fires only after a
				// scan that actually started.
				if (!mScanning) {
					return;
				}
			}
			LeLogUtils.v("LeBluetooth stop scan");
			if (isSupportLollipop()) {// 使用21以上SDK版本停止扫描蓝牙
				if (mScanner != null) {
					mScanner.stopScan(mScanCallback);
				}
			} else {// 使用21以内SDK版本停止扫描
				if (mAdapter != null) {
					mAdapter.stopLeScan(mLeScanCallback);// 停止回掉的扫描
				}
			}
			synchronized (this) {
				// Flags are cleared before the callback, so onStoppedScan observes isScanning() as
				// false.
				mStarted = mScanning = false;// 停止后重置标志为:未扫描
			}
			// Local copy keeps the null check and the call on the same reference even if destory
			// clears mCallback in between.
			ScanCallback<T> callback = mCallback;
			if (callback != null) {
				callback.onStoppedScan();
			}
		}
	}

	/**
	 * 开始扫描蓝牙设备
	 */
	public boolean startScan(final UUID[] serviceUUIDs) {
		synchronized (this) {
			synchronized (this) {
				// Fails when the adapter is missing or off, returning false without touching
				// either flag.
				if (!isEnabled()) {// 此版本蓝牙4.x未开启直接设置状态为:未扫描
					LeLogUtils.d("startScan !isEnabled()" + !isEnabled());
					return false;
				}
			}
			LeLogUtils.v("LeBluetooth start scan");
			synchronized (this) {
				mStarted = true;
				scan(serviceUUIDs);
			}
		}
		return true;
	}

	/**
	 * 开始扫描
	 *
	 * @param serviceUUIDs 仅用于日志输出，扫描时不做过滤，默认扫描所有。
	 * @see BluetoothAdapter#startLeScan(UUID[], LeScanCallback)
	 */
	private void scan(final UUID[] serviceUUIDs) {
		// Whether a scan started is reported through onStartedScan or onScanFail, not through
		// startScan's return value.
		LeLogUtils.v("LeBluetooth scan serviceUUIDs:" + serviceUUIDs);
		if (isSupportLollipop()) {// 使用21以上SDK版本扫描蓝牙
			if (mScanner == null) {// 如果mScanner为空则不兼容蓝牙4.0，直接设置状态为失败
				LeLogUtils.v("onScanFail");
				synchronized (this) {
					mScanning = false;// 扫描失败后重置标志为:未扫描
				}
				ScanCallback<T> callback = mCallback;
				if (callback != null) {
					callback.onScanFail(SCAN_FAILED_FEATURE_UNSUPPORTED);
				}
			} else {// 使用低延迟的扫描模式
				LeLogUtils.v("startScan");
				ScanSettings settings = new ScanSettings.Builder()
						.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
						.build();
				// A null filter list means the platform applies no service filter.
				mScanner.startScan(null, settings, mScanCallback);
				synchronized (this) {
					mScanning = true;
				}
				mCallback.onStartedScan();
			}
		} else {// 使用21以内SDK版本扫描蓝牙
			
			if (!mAdapter.startLeScan(mLeScanCallback)) {// 启动回调函数扫描，如果失败则设置状态为:未扫描
				LeLogUtils.v("onScanFail");
				synchronized (this) {
					mScanning = false;// 扫描失败后重置标志为:未扫描
				}
				ScanCallback<T> callback = mCallback;
				if (callback != null) {
					callback.onScanFail(SCAN_FAILED_FEATURE_UNSUPPORTED);
				}
			} else {// 扫描成功后设置状态为扫描
				LeLogUtils.v("startScan");
				synchronized (this) {
					mScanning = true;
				}
				mCallback.onStartedScan();
			}
		}
	}

	/**
	 * Writes without taking the monitor; the field being volatile keeps the new value visible to
	 * other threads.
	 */
	public void setScanning(boolean scanning) {
		mScanning = scanning;
	}

	/**
	 * Returning null drops the advertisement; otherwise the returned peripheral is passed to
	 * onLeScan.
	 */
	protected abstract T filter(BluetoothDevice device, int rssi, byte[] scanRecord);
	
	/**
	 * 注销对象，重置属性
	 */
	public void destory() {
		// After this, getAdapter fetches the adapter again and setLeScanCallback must be called
		// again before scanning.
		mStarted = mScanning = false;
		mCallback = null;
		mAdapter = null;
		mLeScanCallback = null;
		mScanner = null;
		mScanCallback = null;
	}

	/**
	 * 版本是否大于等于21
	 */
	private boolean isSupportLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * 判断Android的SDK版本是否大于等于23
	 *
	 * @return true:Android SDK>=23; false:Android SDK<23.
	 */

	private boolean isSupportM() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
