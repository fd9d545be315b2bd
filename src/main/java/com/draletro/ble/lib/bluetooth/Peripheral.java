/*
 * Wraps one BluetoothDevice's GATT link and runs reads, writes and notification switches through a
 * FIFO queue of CommandContext, with at most one command running at a time. sendCommand queues a
 * command while connected. runNext takes the head, and execute starts the GATT operation and arms
 * a timeout. The command ends through finish, called by the matching GATT answer, by a failure to
 * start, or by timeoutTask; finish answers the CommandCallback and starts the next one. GATT
 * callbacks are reposted to a main-looper handler and checked against the current gatt, so events
 * from a closed connection are dropped. gatt, connected, running, the queue and the notify tags
 * are guarded by the instance monitor, and losing the link clears them all before calling
 * onDisconnect.
 */
package com.draletro.ble.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.draletro.ble.lib.command.Command;
import com.draletro.ble.lib.command.CommandCallback;
import com.draletro.ble.lib.command.CommandContext;
import com.draletro.ble.lib.command.CommandType;
import com.draletro.utils.LeLogUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A scanned BLE device reached over GATT. Commands are queued and run one at a time; each one is
 * answered through its CommandCallback before the next starts. Every GATT event is handled on the
 * main thread and reported to the subclass hooks.
 */
public class Peripheral {

    /**
     * Standard Client Characteristic Configuration descriptor; writing it makes the remote side
     * start or stop sending notifications, in addition to the local setCharacteristicNotification
     * switch.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Milliseconds a started command may wait for its GATT answer; the timer is armed only after
     * execute has started the operation, so a command's delay is not counted.
     */
    private static final int COMMAND_TIMEOUT = 10 * 1000;

    /** errorId when the service or characteristic of a command is not on the device. */
    private static final int ERROR_NO_CHARACTERISTIC = -1;
    /** errorId when Android refuses to start the GATT operation. */
    private static final int ERROR_NOT_STARTED = -2;

    protected final BluetoothDevice device;
    protected final byte[] scanRecord;
    /**
     * Not final: onReadRemoteRssi updates it on the main thread just before onRssiChanged.
     */
    protected int rssi;

    /**
     * Queue work and hook calls are posted here, so the subclass hooks and the CommandCallback
     * methods run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending commands in arrival order; a command retried after a timeout is put back at the
     * front, so it runs before later ones.
     */
    private final LinkedList<CommandContext> commands = new LinkedList<>();
    /** Tag of the ENABLE_NOTIFY command of each characteristic, passed along with its notifications. */
    private final Map<UUID, Object> notifyTags = new HashMap<>();
    /**
     * The one command between start and answer, or null when idle; runNext starts nothing while it
     * is set, and finish and timeoutTask compare against it so each run is ended only once.
     */
    private CommandContext running;
    /**
     * Non-null from connectGatt until disconnect or lost; callbacks carrying any other
     * BluetoothGatt fail isCurrent and are ignored.
     */
    private BluetoothGatt gatt;
    /**
     * Set only on STATE_CONNECTED with GATT_SUCCESS; sendCommand refuses commands while it is
     * false.
     */
    private boolean connected;

    public Peripheral(BluetoothDevice device, byte[] scanRecord, int rssi) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
    }

    /**
     * Opens the GATT connection; onConnect and then onServicesDiscovered follow, or onDisconnect
     * when it fails. Does nothing while a connection is already open or opening.
     */
    public void connect(Context context) {
        // The check and the connectGatt call share one lock, so two concurrent connect calls
        // cannot both open a connection.
        synchronized (this) {
            if (gatt != null) {
                return;
            }
            // TRANSPORT_LE, available from API 23, asks for a low-energy link on dual-mode
            // devices; older versions fall back to the three-argument overload. autoConnect false
            // makes a direct attempt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.connectGatt(context, false, gattCallback);
            }
            if (gatt != null) {
                return;
            }
        }
        // Reached only when connectGatt returned null; onDisconnect is posted so it runs on the
        // main thread like every other hook.
        LeLogUtils.w("connectGatt failed mac:" + getMac());
        handler.post(new Runnable() {
            @Override
            public void run() {
                onDisconnect();
            }
        });
    }

    /**
     * Closes the connection at once and drops the queued commands. The hooks are not called:
     * onDisconnect reports only a link that was lost or could not be made.
     */
    public void disconnect() {
        // gatt is detached under the lock and then closed outside it; because gatt is already
        // null, late callbacks from the closing connection fail isCurrent, which is why no hook
        // fires.
        BluetoothGatt closing;
        synchronized (this) {
            closing = gatt;
            gatt = null;
            connected = false;
            // Queued and running commands are dropped without calling their callbacks.
            clearCommands();
        }
        if (closing != null) {
            closing.disconnect();
            closing.close();
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Queues a command. Returns false when the device is not connected.
     */
    public boolean sendCommand(Command command, CommandCallback callback) {
        // A null command is refused too; a null callback is accepted, and the command then runs
        // without anyone hearing its result.
        synchronized (this) {
            if (!connected || command == null) {
                return false;
            }
            commands.add(new CommandContext(callback, command));
        }
        // Posting keeps the queue on the main thread; if a command is running, runNext returns and
        // the new one waits until finish or the timeout calls runNext again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                runNext();
            }
        });
        return true;
    }

    public String getMac() {
        return device.getAddress();
    }

    /**
     * The MAC of this device, least significant byte first: "AA:BB:CC:DD:EE:FF" gives
     * FF EE DD CC BB AA, the order the mesh uses for addresses and nonces.
     */
    public byte[] getMacBytes() {
        return getMacBytes(getMac());
    }

    /**
     * A MAC written as "AA:BB:CC:DD:EE:FF", as bytes least significant first.
     */
    public byte[] getMacBytes(String mac) {
        // Each part is parsed as hex and stored mirrored: for "AA:BB:CC:DD:EE:FF", i = 0 puts 0xAA
        // in bytes[5] and i = 5 puts 0xFF in bytes[0]. The array length follows the part count,
        // and a non-hex part throws NumberFormatException.
        String[] parts = mac.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[parts.length - 1 - i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    public String getName() {
        return device.getName();
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    /**
     * Empty hooks for subclasses; onConnect is called before discoverServices is started, so no
     * services are known there yet.
     */
    protected void onConnect() {
    }

    protected void onDisconnect() {
    }

    /**
     * Gets the discovered services on success; a failed discovery goes through lost and ends in
     * onDisconnect instead.
     */
    protected void onServicesDiscovered(List<BluetoothGattService> services) {
    }

    /**
     * data is the tag stored by the ENABLE_NOTIFY command of that characteristic, or null when
     * none was stored.
     */
    protected void onNotify(byte[] value, UUID service, UUID characteristic, Object data) {
    }

    protected void onRssiChanged() {
    }

    // ---------------------------------------------------------------- command queue (main thread)

    private void clearCommands() {
        // Called with the lock held, from disconnect and lost. Delayed execute posts stay queued
        // but do nothing, because running is reset here.
        commands.clear();
        notifyTags.clear();
        running = null;
        handler.removeCallbacks(timeoutTask);
    }

    /**
     * running is claimed under the lock before any delay, so a second runNext during that delay
     * cannot start another command.
     */
    private void runNext() {
        final CommandContext next;
        synchronized (this) {
            if (running != null || gatt == null) {
                return;
            }
            next = commands.poll();
            if (next == null) {
                return;
            }
            running = next;
        }
        // command.delay postpones the start in milliseconds; no timeout is armed while waiting.
        if (next.command.delay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execute(next);
                }
            }, next.command.delay);
        } else {
            execute(next);
        }
    }

    private void execute(CommandContext context) {
        BluetoothGatt current;
        synchronized (this) {
            // Re-checks after the delay: a disconnect or a timeout in between makes this command
            // stale, and it is then skipped.
            if (running != context || gatt == null) {
                return;
            }
            current = gatt;
        }
        Command command = context.command;
        // A service or characteristic missing from the discovered services fails the command at
        // once with ERROR_NO_CHARACTERISTIC, and the queue moves on.
        BluetoothGattService service = current.getService(command.serviceUUID);
        BluetoothGattCharacteristic characteristic =
                service == null ? null : service.getCharacteristic(command.characteristicUUID);
        if (characteristic == null) {
            finish(context, false, null, ERROR_NO_CHARACTERISTIC);
            return;
        }
        boolean started;
        switch (command.commandType) {
            case READ:
                started = current.readCharacteristic(characteristic);
                break;
            case WRITE:
            case WRITE_NO_RESPONSE:
                // The write type is set on the characteristic object before each write, since it
                // stays on that object between writes.
                characteristic.setWriteType(command.commandType == CommandType.WRITE
                        ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                        : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                characteristic.setValue(command.datas);
                started = current.writeCharacteristic(characteristic);
                break;
            case ENABLE_NOTIFY:
            case DISABLE_NOTIFY: {
                boolean enable = command.commandType == CommandType.ENABLE_NOTIFY;
                // If the local switch is refused, started stays false and the command fails with
                // ERROR_NOT_STARTED.
                started = current.setCharacteristicNotification(characteristic, enable);
                if (!started) {
                    break;
                }
                // The tag is stored as soon as the local switch succeeds, before the descriptor
                // write is answered; disabling removes it.
                synchronized (this) {
                    if (enable) {
                        notifyTags.put(characteristic.getUuid(), command.tag);
                    } else {
                        notifyTags.remove(characteristic.getUuid());
                    }
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor == null) {
                    // Nothing to write on the device: the local switch is the whole operation.
                    finish(context, true, null, 0);
                    return;
                }
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                // Answered by onDescriptorWrite, which passes the descriptor's characteristic UUID
                // so that onCommandDone can match it.
                started = current.writeDescriptor(descriptor);
                break;
            }
            default:
                // Any other command type counts as not started.
                started = false;
                break;
        }
        if (started) {
            // Armed only for a started operation; finish removes it when the answer comes.
            handler.postDelayed(timeoutTask, COMMAND_TIMEOUT);
        } else {
            finish(context, false, null, ERROR_NOT_STARTED);
        }
    }

    /**
     * Answers the running command if it targets the given characteristic, then starts the next.
     */
    private void onCommandDone(UUID characteristic, byte[] value, int status) {
        CommandContext context;
        synchronized (this) {
            context = running;
        }
        // Matching is by characteristic UUID alone; on failure the GATT status becomes the
        // errorId.
        if (context == null || !characteristic.equals(context.command.characteristicUUID)) {
            return;
        }
        finish(context, status == BluetoothGatt.GATT_SUCCESS, value, status);
    }

    private void finish(CommandContext context, boolean success, byte[] value, int errorId) {
        synchronized (this) {
            // Only the running command can be finished; later calls for it, after a timeout or a
            // clear, are ignored, so a run gets at most one of success or error.
            if (running != context) {
                return;
            }
            running = null;
        }
        // Callbacks run outside the lock and before runNext, so a callback can queue further
        // commands.
        handler.removeCallbacks(timeoutTask);
        CommandCallback callback = context.callback;
        if (callback != null) {
            if (success) {
                callback.success(this, context.command, value);
            } else {
                callback.error(this, context.command, errorId);
            }
        }
        runNext();
    }

    /**
     * The running command got no answer in time. When its callback returns true the same command
     * is run again, otherwise it is dropped and the queue goes on.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            CommandContext context;
            synchronized (Peripheral.this) {
                context = running;
                if (context == null) {
                    return;
                }
                // running is cleared first, so a late GATT answer for this attempt is ignored by
                // finish.
                running = null;
            }
            // Only a callback returning true retries; with a null callback the command is dropped.
            // The retried command goes through runNext again, including its delay.
            boolean retry = context.callback != null && context.callback.timeout(Peripheral.this, context.command);
            if (retry) {
                synchronized (Peripheral.this) {
                    // No retry once the link is gone: the queue was cleared and the command is
                    // dropped.
                    if (gatt == null) {
                        return;
                    }
                    commands.addFirst(context);
                }
            }
            runNext();
        }
    };

    // ---------------------------------------------------------------- GATT events

    /**
     * True when the event comes from the connection in use, not from one already closed.
     */
    private synchronized boolean isCurrent(BluetoothGatt g) {
        // Identity comparison, because a reconnect creates a new BluetoothGatt object.
        return g != null && g == gatt;
    }

    /**
     * The link is gone: closes it and tells the subclass.
     */
    private void lost(BluetoothGatt g) {
        synchronized (this) {
            // Only the current gatt is torn down, so a second lost for the same link, or one after
            // disconnect, returns without calling onDisconnect again.
            if (g != gatt) {
                return;
            }
            gatt = null;
            connected = false;
            clearCommands();
        }
        g.close();
        onDisconnect();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(g)) {
                        return;
                    }
                    // Anything other than a successful connect or a disconnect, such as a
                    // connecting state with success, is ignored.
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        synchronized (Peripheral.this) {
                            connected = true;
                        }
                        onConnect();
                        // discoverServices returns false when it cannot start; the link is then
                        // treated as lost.
                        if (!g.discoverServices()) {
                            lost(g);
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        LeLogUtils.w("disconnected mac:" + getMac() + " status:" + status);
                        lost(g);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(g)) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Peripheral.this.onServicesDiscovered(g.getServices());
                    } else {
                        lost(g);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Both read overloads are kept: the older one reads the value from the characteristic
            // and the newer one passes it in; each hands a copy to the main thread.
            answer(g, characteristic.getUuid(), copy(characteristic.getValue()), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            answer(g, characteristic.getUuid(), copy(value), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Write answers carry no value, so success gives the callback null.
            answer(g, characteristic.getUuid(), null, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            answer(g, descriptor.getCharacteristic().getUuid(), null, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            changed(g, characteristic, copy(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(g, characteristic, copy(value));
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt g, final int value, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(g) || status != BluetoothGatt.GATT_SUCCESS) {
                        return;
                    }
                    rssi = value;
                    onRssiChanged();
                }
            });
        }

        private void answer(final BluetoothGatt g, final UUID characteristic, final byte[] value, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(g)) {
                        onCommandDone(characteristic, value, status);
                    }
                }
            });
        }

        private void changed(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final byte[] value) {
            // service and uuid are read on the callback thread before the post.
            final UUID service = characteristic.getService() == null ? null : characteristic.getService().getUuid();
            final UUID uuid = characteristic.getUuid();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(g)) {
                        return;
                    }
                    Object tag;
                    synchronized (Peripheral.this) {
                        // The tag is looked up when the notification is delivered, so a
                        // DISABLE_NOTIFY that has already run leaves it null.
                        tag = notifyTags.get(uuid);
                    }
                    onNotify(value, service, uuid, tag);
                }
            });
        }

        private byte[] copy(byte[] value) {
            // The clone gives the posted runnable its own array, which later setValue calls on the
            // characteristic cannot change.
            return value == null ? null : value.clone();
        }
    };
}
