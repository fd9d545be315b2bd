// Replacement for FastBle's BleManager (not served by any registry): written from this app's callers.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Connects to Bluetooth LE devices by MAC and writes to their characteristics, on BluetoothGatt.
 * A connection counts as made once the services are discovered; a failed or timed-out attempt is
 * retried reConnectCount times. A write is split into packets of splitWriteNum bytes, sent one
 * after the other, each acknowledged by the GATT or failed after operateTimeout. All callbacks run
 * on the main thread.
 */
public class BleManager {

    private static final String TAG = "FastBle";
    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<String, Connection>();
    private Application context;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private long operateTimeout = 5000;

    private BleManager() {
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.context = application;
    }

    public BleManager enableLog(boolean enable) {
        this.log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMillis) {
        this.reConnectCount = count;
        this.reConnectInterval = intervalMillis;
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        this.splitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long millis) {
        this.connectOverTime = millis;
        return this;
    }

    public BleManager setOperateTimeout(int millis) {
        this.operateTimeout = millis;
        return this;
    }

    public void connect(String mac, BleGattCallback callback) {
        // Bluetooth being off is not checked here: getRemoteDevice and connectGatt are called
        // regardless, whereas FastBle's connect reports onConnectFail when Bluetooth is not
        // enabled.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        Connection connection = new Connection(new BleDevice(device), callback);
        Connection old = connections.put(mac, connection);
        if (old != null) {
            // A new connect replaces the old connection to the same device.
            handler.removeCallbacks(old.connectTimeout);
            handler.removeCallbacks(old.writeTimeout);
            old.gatt.close();
        }
        callback.onStartConnect();
        connection.attempt();
    }

    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data,
                      BleWriteCallback callback) {
        // A null data is not checked in this stub and throws NullPointerException in startWrite
        // when it is split, whereas FastBle reports null data through onWriteFailure.
        Connection connection = connections.get(bleDevice.getMac());
        if (connection == null || !connection.connected) {
            callback.onWriteFailure(error(BleException.ERROR_CODE_OTHER, "device not connected"));
            return;
        }
        BluetoothGattService service = connection.gatt.getService(UUID.fromString(serviceUuid));
        BluetoothGattCharacteristic characteristic = service == null ? null
                : service.getCharacteristic(UUID.fromString(characteristicUuid));
        if (characteristic == null) {
            callback.onWriteFailure(error(BleException.ERROR_CODE_OTHER, "characteristic not found"));
            return;
        }
        connection.startWrite(characteristic, data, callback);
    }

    /**
     * Every failure is an anonymous BleException subclass, so instanceof checks against FastBle's
     * TimeoutException, GattException or OtherException never match here. The code still tells the
     * cause apart.
     */
    private static BleException error(int code, String description) {
        return new BleException(code, description) {
        };
    }

    private void log(String message) {
        if (log) {
            Log.d(TAG, message);
        }
    }

    /**
     * One device: its GATT, the connect attempts and the write in progress.
     */
    private final class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        int retries;

        BluetoothGattCharacteristic writeCharacteristic;
        BleWriteCallback writeCallback;
        byte[][] packets;
        int sent;

        private final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                failAttempt(error(BleException.ERROR_CODE_TIMEOUT, "connect timeout"));
            }
        };

        private final Runnable writeTimeout = new Runnable() {
            @Override
            public void run() {
                endWrite(error(BleException.ERROR_CODE_TIMEOUT, "write timeout"));
            }
        };

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        /**
         * False for callbacks of a closed GATT or of a connection that has ended.
         */
        boolean isCurrent(BluetoothGatt g) {
            return g == gatt && connections.get(device.getMac()) == this;
        }

        void attempt() {
            log("connect " + device.getMac() + " attempt " + (retries + 1));
            gatt = device.getDevice().connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            handler.postDelayed(connectTimeout, connectOverTime);
        }

        void failAttempt(BleException exception) {
            handler.removeCallbacks(connectTimeout);
            gatt.close();
            if (retries < reConnectCount) {
                retries++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        attempt();
                    }
                }, reConnectInterval);
            } else {
                connections.remove(device.getMac());
                callback.onConnectFail(device, exception);
            }
        }

        void startWrite(BluetoothGattCharacteristic characteristic, byte[] data, BleWriteCallback callback) {
            int count = Math.max(1, (data.length + splitWriteNum - 1) / splitWriteNum);
            packets = new byte[count][];
            for (int i = 0; i < count; i++) {
                packets[i] = Arrays.copyOfRange(data, i * splitWriteNum, Math.min(data.length, (i + 1) * splitWriteNum));
            }
            writeCharacteristic = characteristic;
            writeCallback = callback;
            sent = 0;
            writeNext();
        }

        void writeNext() {
            writeCharacteristic.setValue(packets[sent]);
            if (gatt.writeCharacteristic(writeCharacteristic)) {
                handler.postDelayed(writeTimeout, operateTimeout);
            } else {
                endWrite(error(BleException.ERROR_CODE_GATT, "write not started"));
            }
        }

        void endWrite(BleException exception) {
            handler.removeCallbacks(writeTimeout);
            BleWriteCallback callback = writeCallback;
            writeCallback = null;
            if (callback != null) {
                callback.onWriteFailure(exception);
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(g)) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        if (connected) {
                            connected = false;
                            connections.remove(device.getMac());
                            endWrite(error(BleException.ERROR_CODE_GATT, "disconnected"));
                            gatt.close();
                            // isActiveDisConnected is always false in this stub, because it offers
                            // no way to disconnect on request. FastBle passes true when the app
                            // itself called its disconnect.
                            callback.onDisConnected(false, device, gatt, status);
                        } else {
                            failAttempt(error(BleException.ERROR_CODE_GATT, "connect failed, status " + status));
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(g) || connected) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        handler.removeCallbacks(connectTimeout);
                        connected = true;
                        callback.onConnectSuccess(device, gatt, status);
                    } else {
                        gatt.disconnect();
                        failAttempt(error(BleException.ERROR_CODE_GATT, "service discovery failed, status " + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic,
                                          final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(g) || writeCallback == null) {
                        return;
                    }
                    handler.removeCallbacks(writeTimeout);
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        endWrite(error(BleException.ERROR_CODE_GATT, "write failed, status " + status));
                        return;
                    }
                    BleWriteCallback callback = writeCallback;
                    sent++;
                    callback.onWriteSuccess(sent, packets.length, packets[sent - 1]);
                    // The callback may have started a new write; continue only this one.
                    if (writeCallback == callback && sent < packets.length) {
                        writeNext();
                    } else if (writeCallback == callback) {
                        writeCallback = null;
                    }
                }
            });
        }
    }
}
