// Replacement for FastBle's BleWriteCallback (not served by any registry): written from this app's callers.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * The course of one BleManager.write, on the main thread: each written packet (current of total,
 * counted from 1), or the failure that ends the write.
 */
public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
