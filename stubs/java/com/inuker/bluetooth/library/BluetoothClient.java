// Replacement for BluetoothKit's BluetoothClient (not served by any registry): written from this app's callers.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Writes to Bluetooth LE characteristics by device MAC, on BluetoothGatt. The first write to a
 * device connects to it and discovers its services; the write goes out once they are known. Each
 * write is answered on the main thread with code 0 (written) or -1 (failed or disconnected).
 */
public class BluetoothClient {

    private static final int REQUEST_SUCCESS = 0;
    private static final int REQUEST_FAILED = -1;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new HashMap<String, Link>();

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Writes value to the characteristic without asking the device for a response.
     */
    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        Link link = links.get(mac);
        if (link == null) {
            link = new Link(mac);
            links.put(mac, link);
        }
        link.write(service, character, value, response);
    }

    /**
     * One device's GATT and its one pending write.
     */
    private final class Link extends BluetoothGattCallback {
        final String mac;
        final BluetoothGatt gatt;
        boolean ready;
        UUID service;
        UUID character;
        byte[] value;
        BleWriteResponse response;

        Link(String mac) {
            this.mac = mac;
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
        }

        void write(UUID service, UUID character, byte[] value, BleWriteResponse response) {
            // A new write to the same device answers the still pending one with -1 and takes its
            // place. BluetoothKit instead queues requests to a device and runs them in turn.
            answer(REQUEST_FAILED);
            this.service = service;
            this.character = character;
            this.value = value;
            this.response = response;
            if (ready) {
                send();
            }
        }

        void send() {
            BluetoothGattService gattService = gatt.getService(service);
            BluetoothGattCharacteristic characteristic = gattService == null ? null
                    : gattService.getCharacteristic(character);
            if (characteristic == null) {
                answer(REQUEST_FAILED);
                return;
            }
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            characteristic.setValue(value);
            if (!gatt.writeCharacteristic(characteristic)) {
                answer(REQUEST_FAILED);
            }
        }

        /**
         * Answers the pending write, if any, and forgets it.
         */
        void answer(int code) {
            BleWriteResponse pending = response;
            response = null;
            if (pending != null) {
                pending.onResponse(code);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        ready = false;
                        links.remove(mac);
                        gatt.close();
                        answer(REQUEST_FAILED);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        ready = true;
                        if (response != null) {
                            send();
                        }
                    } else {
                        gatt.disconnect();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    answer(status == BluetoothGatt.GATT_SUCCESS ? REQUEST_SUCCESS : REQUEST_FAILED);
                }
            });
        }
    }
}
