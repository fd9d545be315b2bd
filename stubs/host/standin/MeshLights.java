// Stand-in for the Bluetooth-mesh lights (a device, which is not rebuilt): a set of configurable
// lights on Robolectric's Bluetooth shadows that advertise, accept GATT connections and speak the
// mesh protocol as com.draletro.ble.lib.mesh.MeshController writes it. Written from this app's own
// code (MeshController, MeshCode, MeshMultScan, MeshAdapter, Peripheral, MeshUuid, AppMesh.onNotify,
// MeshDevice, MeshAlarm, MeshTime, MeshOneKey), with the same com.telink.crypto.AES replacement.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.draletro.ble.lib.mesh.MeshCode;
import com.draletro.ble.lib.mesh.MeshParameters;
import com.draletro.ble.lib.mesh.MeshUuid;
import com.telink.crypto.AES;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The lights. Each one:
 * <ul>
 * <li>advertises every {@link #ADVERTISE_PERIOD} ms of the main looper's clock to the running scans
 * of both APIs (BluetoothLeScanner and BluetoothAdapter.startLeScan). Its scan record holds the
 * mesh name as the complete local name and, in the second manufacturer field, the vendor id 0x1102,
 * the types, online, on/off and the short address, where MeshMultScan and MeshScan1 read them;</li>
 * <li>accepts a GATT connection with the service and the pair, notify, command and OTA
 * characteristics of MeshUuid. Writing [0x0C, random(8), check(8)] to the pair characteristic logs
 * in when check proves the light's mesh name and password; the pair characteristic then reads
 * [0x0D, random(8), check(8)] from the light's side, else [0x0E]. Both sides derive the session
 * key from the two randoms;</li>
 * <li>takes commands (20 bytes, encrypted) on the command characteristic: sequence number, MIC,
 * destination (a short address, a group address 0x8000 + id, 0xFFFF for all, 0 for the connected
 * light), opcode, vendor id 0x11 0x02 and 10 parameter bytes. The connected light relays them to
 * every light with the same mesh name and password. Answers and status reports go back encrypted
 * on the notify characteristic (sequence number, source address, MIC, opcode, vendor id, 10 bytes)
 * once the app has enabled notifications; writing 1 to the notify characteristic asks every light
 * of the mesh for its status;</li>
 * <li>counts the packets written to the OTA characteristic (each write is acknowledged by the
 * GATT).</li>
 * </ul>
 * Start with {@link #start()} (it also switches the phone's Bluetooth on), add lights with
 * {@link #add}, end with {@link #stop()}.
 */
public class MeshLights {

    private static final String FACTORY_NAME = MeshParameters.MESH_NAME;
    private static final String FACTORY_PASSWORD = MeshParameters.MESH_PASSWORD;

    private static final int ADVERTISE_PERIOD = 500;
    private static final int RSSI = -60;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte PAIR_OK = 0x0D;
    /** Version query (MeshController.sendGetVersionCommand) and its answer (AppMesh.onNotify). */
    private static final byte OP_VERSION_GET = (byte) 0xC7;
    private static final byte RESP_VERSION = (byte) 0xC8;
    /** Main type of a gateway (MeshDeviceType.GATEWAY), the lights that answer a gateway-info query. */
    private static final int TYPE_GATEWAY = 0x20;

    private final List<Light> lights = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new SecureRandom();

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            for (Light light : lights) {
                advertise(light);
            }
            handler.postDelayed(this, ADVERTISE_PERIOD);
        }
    };

    public void start() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        handler.removeCallbacks(advertiser);
        handler.post(advertiser);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A factory-new light ("Light"/"2018") with the given MAC ("AA:BB:CC:DD:EE:FF"), device name,
     * types, firmware version and short address (below 0x80, the scan record's address is read as
     * signed bytes).
     */
    public Light add(String mac, String name, int mainType, int secondType, int firmwareVersion, int shortAddr) {
        final Light light = new Light(mac, name, mainType, secondType, firmwareVersion, shortAddr);
        ShadowBluetoothDevice device = shadowOf(light.device);
        device.setName(light.meshName);
        device.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                light.link = new Link(light, gatt);
            }
        });
        lights.add(light);
        return light;
    }

    /** The lights in the order they were added. */
    public List<Light> all() {
        return Collections.unmodifiableList(lights);
    }

    // ------------------------------------------------------------------------------- advertising

    private void advertise(Light light) {
        byte[] record = light.scanRecord();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ScanResult result = new ScanResult(light.device, ScanRecord.parseFromBytes(record), RSSI,
                    SystemClock.elapsedRealtimeNanos());
            // copies: a callback may stop its scan
            for (ScanCallback callback : copy(() -> shadowOf(scanner).getScanCallbacks())) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        for (BluetoothAdapter.LeScanCallback callback : copy(() -> shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(light.device, RSSI, record);
        }
    }

    /**
     * A copy of the scan callbacks. The app starts scans on its own threads, and the shadows keep
     * them in plain collections, so a copy that meets a scan starting is taken again.
     */
    private static <T> List<T> copy(Supplier<Collection<T>> callbacks) {
        while (true) {
            try {
                return new ArrayList<>(callbacks.get());
            } catch (ConcurrentModificationException e) {
                Thread.yield();
            }
        }
    }

    /**
     * The lights a command reaches through the given one: those of the same mesh.
     */
    private List<Light> meshOf(Light via) {
        List<Light> mesh = new ArrayList<>();
        for (Light light : lights) {
            if (light.meshName.equals(via.meshName) && light.meshPassword.equals(via.meshPassword)) {
                mesh.add(light);
            }
        }
        return mesh;
    }

    // ------------------------------------------------------------------------------------ crypto

    private static byte[] aes(byte[] key, byte[] content) {
        try {
            return AES.encrypt(key, content);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Mesh name and password, each zero-padded to 16 bytes, XORed: the login key. */
    private static byte[] meshKey(String name, String password) {
        byte[] n = Arrays.copyOf(name.getBytes(), 16);
        byte[] p = Arrays.copyOf(password.getBytes(), 16);
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) (n[i] ^ p[i]);
        }
        return key;
    }

    /** What proves the login key with a random: bytes 8..15 of AES(random, key), reversed. */
    private static byte[] check(byte[] random8, byte[] meshKey) {
        byte[] encrypted = aes(Arrays.copyOf(random8, 16), meshKey);
        return reverse(Arrays.copyOfRange(encrypted, 8, 16));
    }

    private static byte[] reverse(byte[] bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[bytes.length - 1 - i];
        }
        return result;
    }

    /**
     * Decrypts a command. AES.decrypt reads the notification layout (5 clear bytes, MIC, payload),
     * so the command (3 clear bytes, MIC, payload) goes in two bytes further on. Null when the MIC
     * does not match.
     */
    private static byte[] open(byte[] key, byte[] nonce, byte[] command) {
        byte[] shifted = new byte[command.length + 2];
        System.arraycopy(command, 0, shifted, 2, command.length);
        byte[] plain = AES.decrypt(key, nonce, shifted);
        return plain == null ? null : Arrays.copyOfRange(plain, 2, plain.length);
    }

    /**
     * Encrypts a notification. AES.encrypt writes the command layout (3 clear bytes, MIC, payload),
     * so it gets the notification from its third byte on.
     */
    private static byte[] seal(byte[] key, byte[] nonce, byte[] notification) {
        byte[] sealed = AES.encrypt(key, nonce, Arrays.copyOfRange(notification, 2, notification.length));
        byte[] result = new byte[notification.length];
        System.arraycopy(notification, 0, result, 0, 2);
        System.arraycopy(sealed, 0, result, 2, sealed.length);
        return result;
    }

    private static int u(byte b) {
        return b & 0xFF;
    }

    // ----------------------------------------------- spoiled notification (library tests)

    /**
     * Sends, through the light's latest connection, its status report sealed with the session key
     * but with one MIC byte changed afterwards, as a packet spoiled on the air arrives. False when
     * that connection is not logged in with notifications on.
     */
    public boolean sendWithBadMic(Light via) {
        Link link = via.link;
        if (link == null || !link.connected || link.sessionKey == null || !link.notifying) {
            return false;
        }
        byte[] data = new byte[20];
        link.sequence++;
        data[0] = (byte) link.sequence;
        data[1] = (byte) (link.sequence >> 8);
        data[2] = (byte) (link.sequence >> 16);
        data[3] = (byte) via.shortAddr;
        data[4] = (byte) (via.shortAddr >> 8);
        data[7] = MeshCode.RESP_SCAN_DEVICE;
        data[8] = (byte) (MeshCode.VENDOR_ID >> 8);
        data[9] = (byte) MeshCode.VENDOR_ID;
        System.arraycopy(via.status(), 0, data, 10, 10);
        byte[] nonce = new byte[8];
        System.arraycopy(via.macBytes, 0, nonce, 0, 3);
        System.arraycopy(data, 0, nonce, 3, 5);
        byte[] sealed = seal(link.sessionKey, nonce, data);
        sealed[5] ^= 0x01;
        link.app.onCharacteristicChanged(link.gatt, link.notify, sealed);
        return true;
    }

    // -------------------------------------------------------------------- dropped link

    /**
     * The light's latest GATT connection breaks off (the light went out of reach): the phone sees
     * the disconnection. The light goes on advertising. False when it has no open connection.
     */
    public boolean dropLink(Light light) {
        Link link = light.link;
        if (link == null || !link.connected) {
            return false;
        }
        shadowOf(link.gatt).notifyDisconnection(light.mac);
        return true;
    }

    // -------------------------------------------------------------------------------------- link

    /**
     * One GATT connection to a light: its own service, the login and the session. It sits between
     * the shadow GATT and the app's callback, sees every write and forwards every event.
     */
    private final class Link extends BluetoothGattCallback {
        final Light light;
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic pair;
        final BluetoothGattCharacteristic notify;
        final BluetoothGattCharacteristic command;
        final BluetoothGattCharacteristic ota;
        byte[] sessionKey;
        boolean connected = true;
        boolean notifying;
        int sequence;

        Link(Light light, BluetoothGatt gatt) {
            this.light = light;
            this.gatt = gatt;
            BluetoothGattService service = new BluetoothGattService(MeshUuid.SERVICE.value,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
            int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
            pair = characteristic(service, MeshUuid.CHARACTERISTIC_PAIR, BluetoothGattCharacteristic.PROPERTY_READ | write);
            notify = characteristic(service, MeshUuid.CHARACTERISTIC_NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ | write);
            notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, permissions));
            command = characteristic(service, MeshUuid.CHARACTERISTIC_COMMAND, BluetoothGattCharacteristic.PROPERTY_READ | write);
            ota = characteristic(service, MeshUuid.CHARACTERISTIC_OTA, write);

            ShadowBluetoothGatt shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            shadow.setGattCallback(this);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
            shadow.notifyConnection(light.mac);
        }

        private BluetoothGattCharacteristic characteristic(BluetoothGattService service, MeshUuid uuid, int properties) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid.value, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(characteristic);
            return characteristic;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                sessionKey = null;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getCharacteristic() == notify) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            if (c == pair) {
                login(value);
            } else if (c == command) {
                command(value);
            } else if (c == notify) {
                if (sessionKey != null && value != null && value.length > 0 && value[0] == 1) {
                    for (Light each : meshOf(light)) {
                        send(each, MeshCode.RESP_SCAN_DEVICE, each.status());
                    }
                }
            } else if (c == ota) {
                light.otaPackets++;
            }
        }

        private void login(byte[] value) {
            sessionKey = null;
            byte[] key = meshKey(light.meshName, light.meshPassword);
            if (value == null || value.length != 17 || value[0] != MeshCode.OP_PAIR
                    || !Arrays.equals(check(Arrays.copyOfRange(value, 1, 9), key), Arrays.copyOfRange(value, 9, 17))) {
                pair.setValue(new byte[]{MeshCode.RESP_PAIR_FAIL});
                return;
            }
            byte[] appRandom = Arrays.copyOfRange(value, 1, 9);
            byte[] lightRandom = new byte[8];
            random.nextBytes(lightRandom);
            byte[] answer = new byte[17];
            answer[0] = PAIR_OK;
            System.arraycopy(lightRandom, 0, answer, 1, 8);
            System.arraycopy(check(lightRandom, key), 0, answer, 9, 8);
            pair.setValue(answer);
            byte[] randoms = new byte[16];
            System.arraycopy(appRandom, 0, randoms, 0, 8);
            System.arraycopy(lightRandom, 0, randoms, 8, 8);
            sessionKey = reverse(aes(key, randoms));
        }

        private void command(byte[] value) {
            if (sessionKey == null || value == null || value.length != 20) {
                return;
            }
            // Nonce: 4 bytes of the connected light's MAC (least significant first), 1, sequence number.
            byte[] nonce = new byte[8];
            System.arraycopy(light.macBytes, 0, nonce, 0, 4);
            nonce[4] = 1;
            System.arraycopy(value, 0, nonce, 5, 3);
            byte[] plain = open(sessionKey, nonce, value);
            if (plain == null || (u(plain[8]) << 8 | u(plain[9])) != MeshCode.VENDOR_ID) {
                return;
            }
            int destination = u(plain[5]) | u(plain[6]) << 8;
            byte[] params = Arrays.copyOfRange(plain, 10, 20);
            for (Light each : meshOf(light)) {
                if (each.isAddressed(destination, light)) {
                    each.apply(this, plain[7], params);
                }
            }
        }

        /** A notification from a light of the mesh, relayed by the connected one. */
        void send(Light from, byte opcode, byte[] params) {
            if (!connected || sessionKey == null || !notifying) {
                return;
            }
            byte[] data = new byte[20];
            sequence++;
            data[0] = (byte) sequence;
            data[1] = (byte) (sequence >> 8);
            data[2] = (byte) (sequence >> 16);
            data[3] = (byte) from.shortAddr;
            data[4] = (byte) (from.shortAddr >> 8);
            data[7] = opcode;
            data[8] = (byte) (MeshCode.VENDOR_ID >> 8);
            data[9] = (byte) MeshCode.VENDOR_ID;
            System.arraycopy(params, 0, data, 10, Math.min(params.length, 10));
            // Nonce: 3 bytes of the connected light's MAC, sequence number and source address.
            byte[] nonce = new byte[8];
            System.arraycopy(light.macBytes, 0, nonce, 0, 3);
            System.arraycopy(data, 0, nonce, 3, 5);
            app.onCharacteristicChanged(gatt, notify, seal(sessionKey, nonce, data));
        }
    }

    // ------------------------------------------------------------------------------------- light

    /**
     * One light: its configuration and the state the app sets and reads back.
     */
    public final class Light {
        public final String mac;
        /** The MAC least significant byte first, as MeshController and AppMesh use it. */
        public final byte[] macBytes;
        final BluetoothDevice device;

        public String name;
        public int mainType;
        public int secondType;
        public int firmwareVersion;
        public String meshName = FACTORY_NAME;
        public String meshPassword = FACTORY_PASSWORD;
        public int shortAddr;
        /** Seconds between heartbeats that the light asks for (answer to a heartbeat). */
        public int heartbeat = 10;

        public boolean on = true;
        public int level = MeshCode.LEVEL_MAX;
        public int hue;
        public int sat;
        public int cct = MeshCode.CCT_MAX;
        /** In a dynamic mode (status type 5): its id, switch time and fade time. */
        public boolean inMode;
        public int modeId;
        public int switchTime;
        public int fadeTime;
        /** In music mode: the change mode (0 jump, 1 gradual, 2 disco). */
        public int musicMode;
        /** The belt's last mode (opcode 22): belt id, status, mode, brightness. */
        public final int[] belt = new int[4];
        /** The curtain motor's last command (MeshCode.CL_STOP or CL_START, -1 for none) and position. */
        public int motorCommand = -1;
        public int motorPosition;
        /** Group slots: the group address minus 0x8000, 0xFF when free. */
        public final byte[] groups = new byte[MeshCode.GROUP_COUNT_MAX];
        /** Scene id to its record: status type and the four status bytes that follow it. */
        public final Map<Integer, byte[]> scenes = new TreeMap<>();
        /** Alarm id to its 10 bytes as MeshAlarm writes them. */
        public final Map<Integer, byte[]> alarms = new TreeMap<>();
        public byte powerMemory;
        public byte[] oneKey = new byte[10];
        /** Light-string setting (0xCB): type, point count (low byte first), mode. */
        public byte[] pointSetting = {0, 1, 0, 0};
        /** App version the check key (0xCC) carries, mixed into the check value. */
        public int checkVersion;
        /** A gateway's Wi-Fi MAC, as the app shows it; by default its Bluetooth MAC. */
        public byte[] gatewayMac;
        public int otaPackets;

        private Calendar clock;
        private long clockSetAt;
        private Runnable delayed;
        /** The light's latest GATT connection (for sendWithBadMic). */
        Link link;

        Light(String mac, String name, int mainType, int secondType, int firmwareVersion, int shortAddr) {
            this.mac = mac;
            this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            String[] parts = mac.split(":");
            this.macBytes = new byte[parts.length];
            for (int i = 0; i < parts.length; i++) {
                macBytes[parts.length - 1 - i] = (byte) Integer.parseInt(parts[i], 16);
            }
            this.name = name;
            this.mainType = mainType;
            this.secondType = secondType;
            this.firmwareVersion = firmwareVersion;
            this.shortAddr = shortAddr;
            Arrays.fill(groups, (byte) 0xFF);
            this.gatewayMac = reverse(macBytes);
        }

        byte[] scanRecord() {
            byte[] meshNameBytes = meshName.getBytes();
            byte[] record = new byte[3 + 2 + meshNameBytes.length + 10 + 15];
            int i = 0;
            record[i++] = 2;
            record[i++] = 0x01;
            record[i++] = 0x06;
            record[i++] = (byte) (meshNameBytes.length + 1);
            record[i++] = 0x09;
            System.arraycopy(meshNameBytes, 0, record, i, meshNameBytes.length);
            i += meshNameBytes.length;
            // First manufacturer field: vendor id and MAC (not read by the app).
            record[i++] = 9;
            record[i++] = (byte) 0xFF;
            record[i++] = (byte) (MeshCode.VENDOR_ID >> 8);
            record[i++] = (byte) MeshCode.VENDOR_ID;
            System.arraycopy(macBytes, 0, record, i, 6);
            i += 6;
            // Second: vendor id, types (product id), 4 bytes of MAC, online, on/off, mode, address.
            record[i++] = 14;
            record[i++] = (byte) 0xFF;
            record[i++] = (byte) (MeshCode.VENDOR_ID >> 8);
            record[i++] = (byte) MeshCode.VENDOR_ID;
            record[i++] = (byte) mainType;
            record[i++] = (byte) secondType;
            System.arraycopy(macBytes, 0, record, i, 4);
            i += 4;
            record[i++] = MeshCode.STATUS_ONLINE;
            record[i++] = on ? MeshCode.STATE_OPEN : MeshCode.STATE_CLOSE;
            record[i++] = (byte) (inMode ? modeId : 0);
            record[i++] = (byte) shortAddr;
            record[i] = (byte) (shortAddr >> 8);
            return record;
        }

        boolean isAddressed(int destination, Light connected) {
            if (destination == 0xFFFF || destination == shortAddr) {
                return true;
            }
            if (destination == MeshCode.LOCAL_ADDR) {
                return this == connected;
            }
            if (destination >= MeshCode.GROUP_START_INDEX1) {
                for (byte group : groups) {
                    if (group != (byte) 0xFF && MeshCode.GROUP_START_INDEX1 + u(group) == destination) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** Status type: 5 in a dynamic mode, else what the main type can show. */
        int statusType() {
            if (inMode) {
                return MeshCode.RESP_SCAN_DEVICE_DYNAMIC;
            }
            switch (mainType) {
                case 0x02: // dimmable
                    return MeshCode.RESP_SCAN_DEVICE_BIRHGT;
                case 0x03: // CCT
                    return MeshCode.RESP_SCAN_DEVICE_CCT;
                case 0x04: // RGB
                case 0x05: // RGBW
                case 0x06: // RGBWC
                    return MeshCode.RESP_SCAN_DEVICE_COLOR;
                default:
                    return MeshCode.RESP_SCAN_DEVICE_SWITCH;
            }
        }

        /**
         * The 10 status bytes (MeshDevice): address, online, type, the type's four values, then three
         * bytes of the MAC.
         */
        byte[] status() {
            byte[] status = new byte[10];
            status[0] = (byte) shortAddr;
            status[1] = MeshCode.STATUS_ONLINE;
            status[2] = (byte) statusType();
            if (inMode) {
                status[3] = (byte) modeId;
                status[4] = (byte) switchTime;
                status[5] = (byte) (switchTime >> 8);
                status[6] = (byte) fadeTime;
            } else {
                status[3] = on ? MeshCode.STATE_OPEN : MeshCode.STATE_CLOSE;
                status[4] = (byte) level;
                status[5] = (byte) (status[2] == MeshCode.RESP_SCAN_DEVICE_CCT ? cct : hue);
                status[6] = (byte) (status[2] == MeshCode.RESP_SCAN_DEVICE_CCT ? 0 : sat);
            }
            System.arraycopy(macBytes, 0, status, 7, 3);
            return status;
        }

        /** Takes a status type and its four values (a scene record or a status). */
        private void restore(byte[] record) {
            if (record[0] == MeshCode.RESP_SCAN_DEVICE_DYNAMIC) {
                mode(record[1], u(record[2]) | u(record[3]) << 8, record[4]);
                return;
            }
            inMode = false;
            on = record[1] != 0;
            if (record[0] != MeshCode.RESP_SCAN_DEVICE_SWITCH) {
                level = u(record[2]);
            }
            if (record[0] == MeshCode.RESP_SCAN_DEVICE_COLOR) {
                hue = u(record[3]);
                sat = u(record[4]);
            } else if (record[0] == MeshCode.RESP_SCAN_DEVICE_CCT) {
                cct = u(record[3]);
            }
        }

        // ---- A light show downloaded into the light. ----

        /**
         * The show the app downloaded (0xF1, TuneListFragment.tuneDowload), in the order received:
         * [0x20] opens and closes it, [0x22, element, time/10 low, high] gives its length, and each
         * effect is a state command with [6] its element and [7..8] its time/10, low byte first.
         */
        public final List<byte[]> show = new CopyOnWriteArrayList<>();

        private void storeShow(byte[] p) {
            show.add(p.clone());
        }

        // ---- The clock the app set. ----

        /** The light's clock as it runs now, or null while the app has not set it. */
        public Calendar clockNow() {
            if (clock == null) {
                return null;
            }
            Calendar now = (Calendar) clock.clone();
            now.setTimeInMillis(clock.getTimeInMillis() + System.currentTimeMillis() - clockSetAt);
            return now;
        }

        private void mode(byte id, int switchTime, byte fadeTime) {
            inMode = true;
            modeId = u(id);
            this.switchTime = switchTime;
            this.fadeTime = u(fadeTime);
            on = true;
        }

        void apply(Link link, byte opcode, byte[] p) {
            switch (opcode) {
                case MeshCode.OP_STATE_SET:
                    if (setState(link, p)) {
                        link.send(this, MeshCode.RESP_SCAN_DEVICE, status());
                    }
                    break;
                case MeshCode.OP_STATE_GET:
                    answerQuery(link, p);
                    break;
                case MeshCode.OP_DEVICE_INFO_GET:
                    link.send(this, MeshCode.RESP_DEVICE, status());
                    break;
                case MeshCode.OP_DEVICE_ADDR_SET:
                    if (Arrays.equals(Arrays.copyOfRange(p, 2, 8), macBytes)) {
                        shortAddr = u(p[0]) | u(p[1]) << 8;
                        link.send(this, MeshCode.RESP_DEVICE_ADDR, p);
                        link.send(this, MeshCode.RESP_SCAN_DEVICE, status());
                    }
                    break;
                case MeshCode.OP_GROUP_SET:
                    setGroup(p[0] != 0, u(p[1]) | u(p[2]) << 8);
                    break;
                case MeshCode.OP_GROUP_GET: {
                    byte[] answer = new byte[10];
                    Arrays.fill(answer, (byte) 0xFF);
                    System.arraycopy(groups, 0, answer, 0, groups.length);
                    link.send(this, MeshCode.RESP_GROUP_INFO, answer);
                    break;
                }
                case MeshCode.OP_SCENE_ADD:
                    if (p[0] == MeshCode.SCENE_ADD) {
                        scenes.put(u(p[1]), Arrays.copyOfRange(p, 2, 7));
                    } else {
                        scenes.remove(u(p[1]));
                    }
                    break;
                case MeshCode.OP_SCENE_CALL: {
                    byte[] record = scenes.get(u(p[0]));
                    if (record != null) {
                        restore(record);
                        link.send(this, MeshCode.RESP_SCAN_DEVICE, status());
                    }
                    break;
                }
                case MeshCode.OP_SCENE_GET:
                    // The list of this light's scenes (0 or 0xFF asks for all of them).
                    if (p[1] == 0 || p[1] == (byte) 0xFF) {
                        byte[] answer = new byte[10];
                        int i = 0;
                        for (int id : scenes.keySet()) {
                            if (i < 8) {
                                answer[i++] = (byte) id;
                            }
                        }
                        answer[9] = MeshCode.SCENE_RESP_INDEX;
                        link.send(this, MeshCode.RESP_SCENE_INFO, answer);
                    }
                    break;
                case MeshCode.OP_TIME_SET:
                    clock = Calendar.getInstance();
                    clock.set(u(p[0]) | u(p[1]) << 8, u(p[2]) - 1, u(p[3]), u(p[4]), u(p[5]), u(p[6]));
                    clockSetAt = System.currentTimeMillis();
                    break;
                case MeshCode.OP_TIME_GET:
                    if (clock != null) {
                        Calendar now = (Calendar) clock.clone();
                        now.setTimeInMillis(clock.getTimeInMillis() + System.currentTimeMillis() - clockSetAt);
                        int year = now.get(Calendar.YEAR);
                        link.send(this, MeshCode.RESP_TIME_INFO, new byte[]{(byte) year, (byte) (year >> 8),
                                (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH),
                                (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE),
                                (byte) now.get(Calendar.SECOND), 0, 0, 0});
                    }
                    break;
                case MeshCode.OP_ALARM_ADD:
                    setAlarm(p);
                    break;
                case MeshCode.OP_ALARM_GET:
                    if (p[0] == MeshCode.TRANSMIT_COUNT) {
                        byte[] alarm = alarms.get(u(p[1]));
                        if (alarm != null) {
                            link.send(this, MeshCode.RESP_ALARM, alarm);
                        }
                    } else {
                        byte[] answer = new byte[10];
                        answer[0] = MeshCode.FLAG_ALARM_COUNT;
                        int i = 1;
                        for (int id : alarms.keySet()) {
                            if (i < answer.length) {
                                answer[i++] = (byte) id;
                            }
                        }
                        link.send(this, MeshCode.RESP_ALARM, answer);
                    }
                    break;
                case MeshCode.OP_DEVICE_NAME_SET: {
                    int length = 0;
                    while (length < 9 && p[length] != 0) {
                        length++;
                    }
                    name = new String(p, 0, length, StandardCharsets.UTF_8);
                    break;
                }
                case MeshCode.OP_POWERON_MEMORY_SET:
                    powerMemory = p[0];
                    break;
                case MeshCode.OP_ONE_KEY_SET:
                    oneKey = p.clone();
                    break;
                case MeshCode.OP_SET_POINTS:
                    pointSetting = Arrays.copyOf(p, 4);
                    break;
                case MeshCode.OP_CHECK_KEY_SET:
                    // [iOS version (2 bytes), Android version (2 bytes), mode]: the app checks the latter.
                    checkVersion = u(p[2]) | u(p[3]) << 8;
                    break;
                case MeshCode.OP_TYPE_UPDATE:
                    if (p[3] == MeshCode.OP_TYPE_UPDATE_CHECKSUM) {
                        if (p[0] == MeshCode.CMD2_TYPE_UPDATE_MAIN) {
                            // the second type comes with it (ModifyDeviceTypeFragment)
                            mainType = u(p[1]);
                            secondType = u(p[2]);
                        } else if (p[0] == MeshCode.CMD2_TYPE_UPDATE_SECOND) {
                            secondType = u(p[1]);
                        }
                    }
                    break;
                case MeshCode.OP_NETNAME_ALTER:
                    // setPDK: the region's 6-character name, then its 4-digit code (SelectScanFragment).
                    meshName = new String(p, 0, 6, StandardCharsets.UTF_8);
                    meshPassword = new String(p, 6, 4, StandardCharsets.UTF_8);
                    shadowOf(device).setName(meshName);
                    break;
                case MeshCode.OP_KICK_OUT:
                    // Back to the factory mesh, without groups, scenes or alarms.
                    meshName = FACTORY_NAME;
                    meshPassword = FACTORY_PASSWORD;
                    shadowOf(device).setName(meshName);
                    Arrays.fill(groups, (byte) 0xFF);
                    scenes.clear();
                    alarms.clear();
                    break;
                case MeshCode.OP_STATE_SET2:
                    storeShow(p);
                    break;
                case OP_VERSION_GET:
                    link.send(this, RESP_VERSION, String.valueOf(firmwareVersion).getBytes(StandardCharsets.UTF_8));
                    break;
                default:
                    break;
            }
        }

        /**
         * The state commands (MeshController.changeStatus and AppMesh.callTune); true when the state
         * changed at once.
         */
        private boolean setState(final Link link, byte[] p) {
            switch (p[0]) {
                case MeshCode.MESH_CHANGE_SWITCH: {
                    // With a delay (tenths of a second, low byte first) the switch waits for it.
                    int delay = u(p[2]) | u(p[3]) << 8;
                    if (delay == 0) {
                        on = p[1] != 0;
                        return true;
                    }
                    final boolean target = p[1] != 0;
                    handler.removeCallbacks(delayed);
                    delayed = new Runnable() {
                        @Override
                        public void run() {
                            on = target;
                            link.send(Light.this, MeshCode.RESP_SCAN_DEVICE, status());
                        }
                    };
                    handler.postDelayed(delayed, delay * 100L);
                    return false;
                }
                case MeshCode.MESH_CLOSE_DELAY:
                    handler.removeCallbacks(delayed);
                    return false;
                case MeshCode.MESH_CHANGE_SHORT_CLICK:
                    on = !on;
                    return true;
                case MeshCode.MESH_CHANGE_LEVEL:
                    level = u(p[1]);
                    return true;
                case MeshCode.MESH_CHANGE_LEVEL_AND_SWITCH:
                    level = u(p[1]);
                    on = p[2] != 0;
                    return true;
                case MeshCode.MESH_CHANGE_COLOR:
                    colour(p[1], p[2]);
                    return true;
                case MeshCode.MESH_CHANGE_COLOR_AND_SWITCH:
                    colour(p[1], p[2]);
                    on = p[3] != 0;
                    return true;
                case MeshCode.MESH_CHANGE_COLOR_AND_LEVEL:
                    colour(p[1], p[2]);
                    level = u(p[3]);
                    on = p[4] != 0;
                    return true;
                case MeshCode.MESH_MUSIC_MODE:
                    // [hue, saturation, music level, on, change mode]
                    colour(p[1], p[2]);
                    level = u(p[3]);
                    on = p[4] != 0;
                    musicMode = u(p[5]);
                    return true;
                case MeshCode.MESH_CHANGE_BELT:
                    for (int i = 0; i < belt.length; i++) {
                        belt[i] = u(p[i + 1]);
                    }
                    return false;
                case MeshCode.MESH_CHANGE_CL:
                    // [position, MeshCode.CL_STOP or CL_START]: a stop keeps the position it had
                    motorCommand = p[2];
                    if (p[2] != MeshCode.CL_STOP) {
                        motorPosition = u(p[1]);
                    }
                    return false;
                case MeshCode.MESH_CHANGE_SWITCH_AND_CCT:
                    cct = u(p[1]);
                    on = p[2] != 0;
                    inMode = false;
                    return true;
                case MeshCode.MESH_CHANGE_CCT:
                    cct = u(p[1]);
                    inMode = false;
                    return true;
                case MeshCode.MESH_CHANGE_MODE:
                    mode(p[1], u(p[2]) | u(p[3]) << 8, p[4]);
                    return true;
                case MeshCode.MESH_CHANGE_MODE_CLOSE:
                    inMode = false;
                    return true;
                default:
                    return false;
            }
        }

        private void colour(byte hue, byte sat) {
            this.hue = u(hue);
            this.sat = u(sat);
            inMode = false;
        }

        /**
         * 0xEA: [0x10, what, ...] asks for the light's details (0xF1, only the light whose MAC starts
         * with the three bytes that follow, when given), name (0xF0), power memory (0xF2), one-key
         * setting (0xF7; with 1 after it a gateway's Wi-Fi MAC instead), heartbeat (0xF8),
         * light-string points (0xCB) or check value (0xCC); the answer is 0xEB with the same second
         * byte first.
         */
        private void answerQuery(Link link, byte[] p) {
            byte[] answer = new byte[10];
            answer[0] = p[1];
            switch (p[1]) {
                case MeshCode.FLAG_DEVICE_GET_DETAIL: {
                    byte[] macStart = Arrays.copyOfRange(p, 2, 5);
                    if (!Arrays.equals(macStart, new byte[3]) && !Arrays.equals(macStart, Arrays.copyOf(macBytes, 3))) {
                        return;
                    }
                    answer[1] = (byte) mainType;
                    answer[2] = (byte) secondType;
                    answer[3] = (byte) firmwareVersion;
                    System.arraycopy(macBytes, 0, answer, 4, 6);
                    break;
                }
                case MeshCode.FLAG_DEVICE_NAME_GET: {
                    byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(bytes, 0, answer, 1, Math.min(bytes.length, 9));
                    break;
                }
                case MeshCode.FLAG_POWERON_MEMORY_GET:
                    answer[1] = powerMemory;
                    break;
                case MeshCode.OP_ONE_KEY_SET:
                    if (p[2] != MeshCode.F7_FOR_GATEWAY) {
                        System.arraycopy(oneKey, 0, answer, 1, 9);
                    } else if (mainType == TYPE_GATEWAY) {
                        answer[1] = MeshCode.F7_FOR_GATEWAY;
                        System.arraycopy(gatewayMac, 0, answer, 2, 6);
                    } else {
                        return;
                    }
                    break;
                case MeshCode.MESH_HEART_BEAT:
                    answer[1] = (byte) heartbeat;
                    break;
                case MeshCode.MESH_COLOR_SETTING:
                    System.arraycopy(pointSetting, 0, answer, 1, 4);
                    break;
                case MeshCode.MESH_CHECK_KEY: {
                    // The value MeshDevice.buildCheck expects: firmware version mixed with itself
                    // (16 bits), plus the version of the last check key; low byte first.
                    int value = ((firmwareVersion + ((firmwareVersion & 0xFF | 0x2) << ((firmwareVersion >> 8 | 0x11) % 10)))
                            & 0xFFFF) + checkVersion;
                    answer[1] = (byte) value;
                    answer[2] = (byte) (value >> 8);
                    break;
                }
                default:
                    return;
            }
            link.send(this, MeshCode.RESP_DEVICE_INFO, answer);
        }

        /** Joins or leaves a group (address 0x8000 + id); 0xD7 [1 join / 0 leave, address]. */
        private void setGroup(boolean join, int address) {
            if (address < MeshCode.GROUP_START_INDEX1) {
                return;
            }
            byte id = (byte) (address - MeshCode.GROUP_START_INDEX1);
            int free = -1;
            for (int i = 0; i < groups.length; i++) {
                if (groups[i] == id) {
                    if (!join) {
                        groups[i] = (byte) 0xFF;
                    }
                    return;
                }
                if (free < 0 && groups[i] == (byte) 0xFF) {
                    free = i;
                }
            }
            if (join && free >= 0) {
                groups[free] = id;
            }
        }

        /**
         * 0xD9 [event, id, ...]: add (id 0 takes the lowest free id), delete (id 0xFF deletes all),
         * modify, switch on, switch off.
         */
        private void setAlarm(byte[] p) {
            int id = u(p[1]);
            switch (p[0]) {
                case MeshCode.ALARM_ADD:
                    if (id == 0) {
                        id = 1;
                        while (alarms.containsKey(id)) {
                            id++;
                        }
                    }
                    byte[] alarm = p.clone();
                    alarm[1] = (byte) id;
                    alarms.put(id, alarm);
                    break;
                case MeshCode.ALARM_DEL:
                    if (id == 0xFF) {
                        alarms.clear();
                    } else {
                        alarms.remove(id);
                    }
                    break;
                case MeshCode.ALARM_MODIFY:
                    if (alarms.containsKey(id)) {
                        alarms.put(id, p.clone());
                    }
                    break;
                case MeshCode.ALARM_OPEN:
                case MeshCode.ALARM_CLOSE: {
                    byte[] stored = alarms.get(id);
                    if (stored != null) {
                        // The enable flag is the top bit of the action byte (MeshAlarm.getAction).
                        stored[2] = (byte) (p[0] == MeshCode.ALARM_OPEN ? stored[2] | 0x80 : stored[2] & 0x7F);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
