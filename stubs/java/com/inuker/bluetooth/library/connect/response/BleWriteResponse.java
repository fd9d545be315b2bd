// Replacement for BluetoothKit's BleWriteResponse (not served by any registry): written from this app's callers.
package com.inuker.bluetooth.library.connect.response;

/**
 * The answer to one BluetoothClient write: code 0 when it was written, -1 when it failed.
 */
public interface BleWriteResponse {
    void onResponse(int code);
}
