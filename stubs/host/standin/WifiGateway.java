// Stand-in for the Wi-Fi gateway on the LAN: answers the SDK's UDP discovery and connect request,
// runs the gateway's local broker (GatewayBroker), holds its sub-devices and their data points,
// reports them to the IoT cloud stand-in and answers the smartlink Wi-Fi provisioning. Written
// from the SDK's packet classes (XLinkUdpServerManager, PacketManager, ParseManager,
// ProtocolConstant, model/gateway, model/local) and this app's callers; it uses only the SDK's
// constants, so it runs in or out of the Robolectric sandbox.
package standin;

import cn.aldevia.sdk.core.protocol.ProtocolConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The gateway. {@link #start()} registers the gateway and its sub-devices with the cloud, goes
 * online, starts its broker, listens for discovery on 127.0.0.1:{@value #DISCOVERY_PORT} and for
 * smartlink on 127.0.0.1:{@value #SMARTLINK_PORT}, and points the app's broadcast and multicast
 * addresses at 127.0.0.1 ({@link #PROP_LAN_BROADCAST} and the others).
 * <p>
 * Data points (index, then type and length in 2 bytes: type in the top 4 bits, then the value):
 * the gateway has 1 (type 0, on) and 2 (type 10, byte array: the bind table the app writes);
 * each sub-device has 1 (type 0, switch, on at first). Sub-device MACs are the gateway MAC followed
 * by the short address in two decimal digits, as the app builds a child's MAC.
 */
public class WifiGateway {

    public static final String PID_GATEWAY = "160fa8b7889e03e9160fa8b7889e6601";
    public static final String PID_SUB_DEVICE = "160fa2b79adc03e9160fa2b79adcc601";

    public static final String PROP_LAN_BROADCAST = "mesh.lan.broadcast";
    public static final String PROP_SMARTLINK_GROUP = "smartlink.multicast.group";
    public static final String PROP_QR_BROADCAST = "mesh.qr.broadcast";

    /** Port devices listen on for discovery (XLinkUdpServerManager.UDP_BROADCAST_TO_DEVICE_PORT). */
    public static final int DISCOVERY_PORT = 10000;
    /** Port of the smartlink replacement (MulticastSmartLinker.PORT). */
    public static final int SMARTLINK_PORT = 49999;
    private static final byte SMARTLINK_LINK = 0x01;
    private static final byte SMARTLINK_LINKED = 0x02;

    /** Data point value types on the wire. */
    public static final int TYPE_BYTE = 0;
    public static final int TYPE_BYTE_ARRAY = 10;

    /** Gateway requests; each is answered with type + 1. */
    static final short PACKET_SUB_DEVICE_LIST = 0x0101;
    static final short PACKET_SUB_DEVICE_TICKET = 0x0103;
    static final short PACKET_PAIR_SUB_DEVICE = 0x0105;

    private static final byte[] XLINK_TAG = "XLINK".getBytes(Charset.forName("US-ASCII"));
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final IotCloud cloud;
    private final String mac;
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private volatile GatewayBroker broker;
    private DatagramSocket discoverySocket;
    private DatagramSocket smartlinkSocket;
    private volatile String wifiSsid;
    private volatile String wifiPassword;
    private volatile boolean running;

    /** One data point: its wire type and value bytes. */
    private static final class DataPoint {
        final int type;
        byte[] value;

        DataPoint(int type, byte[] value) {
            this.type = type;
            this.value = value;
        }
    }

    /** The gateway itself or one of its sub-devices, with its data points by index. */
    public final class Node implements IotCloud.DeviceLink {
        public final String mac;
        public final String productId;
        private final Map<Integer, DataPoint> dataPoints = new LinkedHashMap<>();
        /** Tickets handed out and not used yet. */
        private final List<byte[]> tickets = new ArrayList<>();
        volatile int deviceId;

        Node(String mac, String productId) {
            this.mac = mac;
            this.productId = productId;
        }

        public int getDeviceId() {
            return deviceId;
        }

        /** The value bytes of the data point, or null. */
        public synchronized byte[] getValue(int index) {
            DataPoint dp = dataPoints.get(index);
            return dp == null ? null : dp.value.clone();
        }

        /** A one-byte data point read as a boolean. */
        public boolean isOn(int index) {
            byte[] value = getValue(index);
            return value != null && value.length == 1 && value[0] != 0;
        }

        /**
         * Applies data points in wire bytes; returns 0, or 1 (nothing applied) when one is
         * unknown, of another type or malformed.
         */
        @Override
        public int setDataPoints(byte[] data) {
            Map<Integer, DataPoint> received = new LinkedHashMap<>();
            try {
                ByteBuffer bb = ByteBuffer.wrap(data);
                while (bb.hasRemaining()) {
                    int index = bb.get() & 0xff;
                    int typeAndLen = bb.getShort() & 0xffff;
                    byte[] value = new byte[typeAndLen & 0xfff];
                    bb.get(value);
                    received.put(index, new DataPoint(typeAndLen >> 12, value));
                }
            } catch (RuntimeException e) {
                return 1;
            }
            synchronized (this) {
                for (Map.Entry<Integer, DataPoint> entry : received.entrySet()) {
                    DataPoint own = dataPoints.get(entry.getKey());
                    if (own == null || own.type != entry.getValue().type
                            || (own.type == TYPE_BYTE && entry.getValue().value.length != 1)) {
                        return 1;
                    }
                }
                for (Map.Entry<Integer, DataPoint> entry : received.entrySet()) {
                    dataPoints.get(entry.getKey()).value = entry.getValue().value;
                }
            }
            report();
            return 0;
        }

        @Override
        public synchronized byte[] getDataPoints() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<Integer, DataPoint> entry : dataPoints.entrySet()) {
                DataPoint dp = entry.getValue();
                out.write(entry.getKey());
                int typeAndLen = (dp.type << 12) | dp.value.length;
                out.write(typeAndLen >> 8);
                out.write(typeAndLen & 0xff);
                out.write(dp.value, 0, dp.value.length);
            }
            return out.toByteArray();
        }

        @Override
        public byte[] newTicket() {
            byte[] ticket = new byte[16];
            random.nextBytes(ticket);
            synchronized (tickets) {
                tickets.add(ticket);
            }
            return ticket;
        }

        /** Whether the ticket is one handed out; it is used up. */
        @Override
        public boolean useTicket(byte[] ticket) {
            synchronized (tickets) {
                for (byte[] t : tickets) {
                    if (Arrays.equals(t, ticket)) {
                        tickets.remove(t);
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public byte[] gatewayRequest(byte[] packet) {
            return this == getGatewayNode() ? onGatewayRequest(packet) : null;
        }

        byte[] macBytes() {
            return hexToBytes(mac);
        }

        /** Tells the cloud and the local sessions of the current data points. */
        void report() {
            byte[] dataPoints = getDataPoints();
            if (deviceId != 0) {
                cloud.reportDataPoints(deviceId, dataPoints);
            }
            GatewayBroker b = broker;
            if (b != null) {
                b.sync(this, dataPoints);
            }
        }
    }

    /**
     * @param cloud           the cloud the gateway is activated with
     * @param mac             the gateway's MAC, 12 hex digits (the Wi-Fi MAC the mesh gateway node
     *                        also reports)
     * @param subDeviceCount  number of sub-devices, short addresses 1 to subDeviceCount (at most 9,
     *                        so that the two digits read the same in hex)
     */
    public WifiGateway(IotCloud cloud, String mac, int subDeviceCount) {
        this.cloud = cloud;
        this.mac = mac.toUpperCase(Locale.ROOT);
        Node gateway = new Node(this.mac, PID_GATEWAY);
        gateway.dataPoints.put(1, new DataPoint(TYPE_BYTE, new byte[]{1}));
        gateway.dataPoints.put(2, new DataPoint(TYPE_BYTE_ARRAY, new byte[10]));
        nodes.put(gateway.mac, gateway);
        for (int i = 1; i <= subDeviceCount; i++) {
            Node sub = new Node(this.mac + String.format(Locale.ROOT, "%02d", i), PID_SUB_DEVICE);
            sub.dataPoints.put(1, new DataPoint(TYPE_BYTE, new byte[]{1}));
            nodes.put(sub.mac, sub);
        }
    }

    public String getMac() {
        return mac;
    }

    public Node getGatewayNode() {
        return nodes.get(mac);
    }

    /** The sub-devices, in short-address order. */
    public List<Node> getSubDevices() {
        List<Node> list = new ArrayList<>(nodes.values());
        return Collections.unmodifiableList(list.subList(1, list.size()));
    }

    public Node getNode(String mac) {
        return nodes.get(mac.toUpperCase(Locale.ROOT));
    }

    /** The Wi-Fi SSID and password last handed over by smartlink, or nulls. */
    public String[] getWifi() {
        return new String[]{wifiSsid, wifiPassword};
    }

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        for (Node node : nodes.values()) {
            List<IotCloud.DataPointDef> defs = new ArrayList<>();
            if (node == getGatewayNode()) {
                defs.add(new IotCloud.DataPointDef(1, "on", TYPE_BYTE, "gateway on"));
                defs.add(new IotCloud.DataPointDef(2, "bind", TYPE_BYTE_ARRAY, "bind table"));
            } else {
                defs.add(new IotCloud.DataPointDef(1, "switch", TYPE_BYTE, "switch"));
            }
            node.deviceId = cloud.registerDevice(node.mac, node.productId,
                    node == getGatewayNode() ? "gateway" : "sub-device " + node.mac.substring(mac.length()),
                    1, 1, defs, node);
        }
        broker = new GatewayBroker(this);
        broker.start();
        discoverySocket = bind(DISCOVERY_PORT);
        smartlinkSocket = bind(SMARTLINK_PORT);
        running = true;
        startThread("gateway-discovery", discoverySocket, true);
        startThread("gateway-smartlink", smartlinkSocket, false);
        System.setProperty(PROP_LAN_BROADCAST, "127.0.0.1");
        System.setProperty(PROP_SMARTLINK_GROUP, "127.0.0.1");
        System.setProperty(PROP_QR_BROADCAST, "127.0.0.1");
        for (Node node : nodes.values()) {
            cloud.setDeviceOnline(node.deviceId, true);
        }
    }

    public synchronized void stop() {
        running = false;
        if (discoverySocket != null) {
            discoverySocket.close();
        }
        if (smartlinkSocket != null) {
            smartlinkSocket.close();
        }
        if (broker != null) {
            broker.stop();
            broker = null;
        }
        for (Node node : nodes.values()) {
            cloud.setDeviceOnline(node.deviceId, false);
        }
    }

    boolean isSubscribed(Node node) {
        return !cloud.getSubscribers(node.deviceId).isEmpty();
    }

    private static DatagramSocket bind(int port) throws SocketException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        return socket;
    }

    private void startThread(String name, final DatagramSocket socket, final boolean discovery) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                receive(socket, discovery);
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void receive(DatagramSocket socket, boolean discovery) {
        byte[] buffer = new byte[2048];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                byte[] answer = discovery ? onDiscovery(data, packet.getAddress()) : onSmartlink(data);
                if (answer != null) {
                    socket.send(new DatagramPacket(answer, answer.length, packet.getAddress(), packet.getPort()));
                }
            } catch (IOException e) {
                // closed by stop()
            } catch (RuntimeException e) {
                // a datagram that is not ours: dropped
            }
        }
    }

    static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- LAN discovery

    /**
     * Datagrams: an optional header ("XLINK", version (1), option length (2), options), then a TLV
     * (type (2), length (2)). A discover request (1: msgId (2), protocol version (1), reserved (2),
     * a frame: type (1), length (2), pid length (2), pid and, for frame type 1, mac length (2) and
     * mac) naming this gateway gets a device notify (2) back; a connect request (3: msgId,
     * protocol version, the app's port (2), gateway id (1)) is answered with a device notify (4)
     * to that port, after which the app connects to the broker.
     */
    private byte[] onDiscovery(byte[] data, InetAddress from) throws IOException {
        ByteBuffer bb = ByteBuffer.wrap(data);
        if (data.length > XLINK_TAG.length && Arrays.equals(Arrays.copyOf(data, XLINK_TAG.length), XLINK_TAG)) {
            bb.position(XLINK_TAG.length + 1);
            int optionLen = bb.getShort();
            bb.position(bb.position() + Math.max(optionLen, 0));
        }
        short type = bb.getShort();
        bb.getShort();
        short msgId = bb.getShort();
        byte protocolVersion = bb.get();
        if (type == ProtocolConstant.XLINK_PACKET_TYPE_LOCAL_DISCOVER_DEVICE) {
            bb.getShort();
            byte frameType = bb.get();
            bb.getShort();
            byte[] pid = new byte[bb.getShort()];
            bb.get(pid);
            if (!PID_GATEWAY.equals(new String(pid, UTF_8))) {
                return null;
            }
            if (frameType == 1) {
                byte[] macBytes = new byte[bb.getShort()];
                bb.get(macBytes);
                if (!mac.equals(bytesToHex(macBytes))) {
                    return null;
                }
            }
            return deviceNotify(ProtocolConstant.XLINK_PACKET_TYPE_LOCAL_DISCOVER_DEVICE_RESPONSE, msgId, protocolVersion);
        }
        if (type == ProtocolConstant.XLINK_PACKET_TYPE_LOCAL_REQUEST_CONNECT_DEVICE) {
            int appPort = bb.getShort() & 0xffff;
            byte[] notify = deviceNotify(ProtocolConstant.XLINK_PACKET_TYPE_LOCAL_DEVICE_NOTIFY, msgId, protocolVersion);
            discoverySocket.send(new DatagramPacket(notify, notify.length, from, appPort));
        }
        return null;
    }

    /**
     * Header, then the TLV: msgId (2), protocol version (1), bound (1), reserved (2) and a frame:
     * type (1), length (2), pid length (2), pid, mac length (2), mac.
     */
    private byte[] deviceNotify(short type, short msgId, byte protocolVersion) {
        byte[] pid = PID_GATEWAY.getBytes(UTF_8);
        byte[] macBytes = hexToBytes(mac);
        int frameBody = 2 + pid.length + 2 + macBytes.length;
        int tlvBody = 2 + 1 + 1 + 2 + 3 + frameBody;
        ByteBuffer bb = ByteBuffer.allocate(XLINK_TAG.length + 1 + 2 + 4 + tlvBody);
        bb.put(XLINK_TAG).put((byte) ProtocolConstant.getCurrentXlinkHeaderProtocolVersion()).putShort((short) 0);
        bb.putShort(type).putShort((short) tlvBody);
        bb.putShort(msgId).put(protocolVersion).put((byte) (isSubscribed(getGatewayNode()) ? 1 : 0)).putShort((short) 0);
        bb.put((byte) 1).putShort((short) frameBody);
        bb.putShort((short) pid.length).put(pid).putShort((short) macBytes.length).put(macBytes);
        return bb.array();
    }

    // ---------------------------------------------------------------- gateway requests

    /**
     * A gateway request (sub-device list 0x0101, tickets 0x0103, pairing a sub-device 0x0105),
     * from the local session or through the cloud; returns the answer. Request: TLV header,
     * timestamp (4), msgId (2), body; answer: the same header with ret (1), then the body.
     * Device identifier frame: mac length (1), mac, pid length (1), pid.
     */
    byte[] onGatewayRequest(byte[] packet) {
        ByteBuffer bb = ByteBuffer.wrap(packet);
        short type = bb.getShort();
        bb.getShort();
        int timestamp = bb.getInt();
        short msgId = bb.getShort();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (type == PACKET_SUB_DEVICE_LIST) {
            // count, then per sub-device its cloud id (4) and its frame
            List<Node> subs = getSubDevices();
            body.write(subs.size());
            for (Node sub : subs) {
                body.write(ByteBuffer.allocate(4).putInt(sub.deviceId).array(), 0, 4);
                byte[] frame = GatewayBroker.identifierFrame(sub.macBytes(), sub.productId.getBytes(UTF_8));
                body.write(frame, 0, frame.length);
            }
            return GatewayBroker.result((short) (type + 1), timestamp, msgId, 0, body.toByteArray());
        }
        if (type == PACKET_SUB_DEVICE_TICKET) {
            // ticket type (1), count (1), per entry type (1), length (2), frame; answer: count,
            // per sub-device its frame, ticket length (2) and ticket
            bb.get();
            int count = bb.get() & 0xff;
            List<byte[]> frames = new ArrayList<>();
            List<byte[]> tickets = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                bb.get();
                byte[] frame = new byte[bb.getShort() & 0xffff];
                bb.get(frame);
                Node sub = subDeviceOf(frame);
                if (sub != null) {
                    frames.add(frame);
                    tickets.add(sub.newTicket());
                }
            }
            body.write(frames.size());
            for (int i = 0; i < frames.size(); i++) {
                body.write(frames.get(i), 0, frames.get(i).length);
                body.write(ByteBuffer.allocate(2).putShort((short) tickets.get(i).length).array(), 0, 2);
                body.write(tickets.get(i), 0, tickets.get(i).length);
            }
            return GatewayBroker.result((short) (type + 1), timestamp, msgId, 0, body.toByteArray());
        }
        if (type == PACKET_PAIR_SUB_DEVICE) {
            // the frame of the sub-device; no answer body
            byte[] frame = new byte[bb.remaining()];
            bb.get(frame);
            return GatewayBroker.result((short) (type + 1), timestamp, msgId, subDeviceOf(frame) != null ? 0 : 1, null);
        }
        return GatewayBroker.result((short) (type + 1), timestamp, msgId, 1, null);
    }

    /** The sub-device a device identifier frame names, or null. */
    private Node subDeviceOf(byte[] frame) {
        int macLen = frame[0];
        byte[] macBytes = Arrays.copyOfRange(frame, 1, 1 + macLen);
        int pidLen = frame[1 + macLen];
        String pid = new String(frame, 2 + macLen, pidLen, UTF_8);
        Node node = getNode(bytesToHex(macBytes));
        return node != null && node != getGatewayNode() && node.productId.equals(pid) ? node : null;
    }

    // ---------------------------------------------------------------- smartlink

    /**
     * 'S' 'L' 0x01, mix type, SSID length, SSID, password length, password: the gateway takes the
     * Wi-Fi and answers 'S' 'L' 0x02 and its MAC.
     */
    private byte[] onSmartlink(byte[] data) {
        if (data.length < 6 || data[0] != 'S' || data[1] != 'L' || data[2] != SMARTLINK_LINK) {
            return null;
        }
        int ssidLen = data[4] & 0xff;
        int passwordLen = data[5 + ssidLen] & 0xff;
        wifiSsid = new String(data, 5, ssidLen, UTF_8);
        wifiPassword = new String(data, 6 + ssidLen, passwordLen, UTF_8);
        byte[] macBytes = mac.getBytes(UTF_8);
        byte[] answer = new byte[3 + macBytes.length];
        answer[0] = 'S';
        answer[1] = 'L';
        answer[2] = SMARTLINK_LINKED;
        System.arraycopy(macBytes, 0, answer, 3, macBytes.length);
        return answer;
    }
}
