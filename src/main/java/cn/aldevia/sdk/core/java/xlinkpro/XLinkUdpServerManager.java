/*
 * Runs the LAN UDP side of device discovery and connection. One enum instance owns a UDP server on
 * port 12318 and sends scans and connect requests to devices on port 10000. A scan goes out as a
 * discover TLV. Replies reach the server's receive callback, which parses the header and TLV type.
 * For device notify packets it posts the notify frame, with the sender's ip and port, to a private
 * handler thread. On that thread the connect actions decide whether to send a unicast connect
 * packet, and then every discover listener is told. start must run before replies are received.
 * stop clears the discover listeners but keeps the connect actions.
 */
package cn.aldevia.sdk.core.java.xlinkpro;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.handler.XBundle;
import cn.aldevia.sdk.common.handler.XHandlerable;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.common.handler.XMessageable;
import cn.aldevia.sdk.common.handler.XMsgHandleAction;
import cn.aldevia.sdk.common.socket.UdpDataListener;
import cn.aldevia.sdk.common.socket.UdpServer;
import cn.aldevia.sdk.core.java.PacketManager;
import cn.aldevia.sdk.core.java.ParseManager;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceDiscover;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceNotify;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceConnect;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceDiscover;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceNotify;
import cn.aldevia.sdk.core.java.mqtt.XLinkMqttManager;
import cn.aldevia.sdk.core.protocol.ProtocolManager;
import cn.aldevia.sdk.core.util.XLinkAdvertiser;

import java.net.DatagramPacket;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public enum XLinkUdpServerManager {
    INSTANCE;

    private static final String TAG = "XLinkUdpServerManager";
    public static final int UDP_SERVER_PORT = 12318;
    public static final int UDP_BROADCAST_TO_DEVICE_PORT = 10000;
    public static final String ANY_LOCAL_ADDRESS = System.getProperty("mesh.lan.broadcast", "255.255.255.255");
    /**
     * Read on the handler thread for each notify. Copy-on-write sets let callers add or remove
     * entries while a loop is iterating.
     */
    private Set<DeviceConnectedAction> mConnectedActions = new CopyOnWriteArraySet<>();
    private UdpServer mServer = UdpServer.newServer().setPort(UDP_SERVER_PORT);
    private ServerUdpDataHandler mUDPDataHandler;
    /**
     * Shared by scan and connect packets through getNewMsgId, and starts at 1.
     */
    AtomicInteger mMsgId = new AtomicInteger(1);
    private XHandlerable mHandler;
    private Set<DiscoverListener> mDiscoverListeners = new CopyOnWriteArraySet<>();

    /**
     * Gives notify handling its own looper thread, off the UDP receive thread. HandlerMsgAction is
     * attached before the looper is prepared.
     */
    XLinkUdpServerManager() {
        XLinkHandlerHelper helper = XLinkHandlerHelper.getInstance();
        mHandler = helper.getHandlerable(helper.newThreadLooperable());
        mHandler.setXHandleMsgAction(new HandlerMsgAction());
        XLinkHandlerHelper.getInstance().prepareLooperable(mHandler, mHandler.getXLooper());
    }

    public static XLinkUdpServerManager getInstance() {
        return INSTANCE;
    }

    /**
     * An existing data handler is reused. After stop the field is null, so the next start makes a
     * new one.
     */
    public void start() {
        if (mUDPDataHandler == null) {
            mUDPDataHandler = new ServerUdpDataHandler();
        }
        mServer.addUdpDataListener(mUDPDataHandler);
        mServer.start();
    }

    public void stop() {
        mDiscoverListeners.clear();
        mServer.removeUdpDataListener(mUDPDataHandler);
        mServer.stop();
        mUDPDataHandler = null;
    }

    /**
     * Only registers the device with XLinkAdvertiser. Unlike the private connectDevice(ip, mac,
     * pid), this overload sends no packet itself.
     */
    public void connectDevice(String mac, String pid) {
        XLinkAdvertiser.getInstance().addBroadcastDevice(mac, pid);
    }

    public void cancelConnectDevice(String mac, String pid) {
        XLinkAdvertiser.getInstance().removeBroadcastDevice(mac, pid);
    }

    /**
     * Reports whether a client for the device's tag is connected. The device is removed from the
     * advertiser whether the result is true or false.
     */
    public boolean finishedDeviceConnected(String mac, String pid) {
        String deviceTag = DeviceHelper.generateDeviceTag(mac, pid);
        boolean deviceClientConnected = XLinkCoreDeviceManager.getInstance().isDeviceClientConnected(deviceTag);
        XLinkAdvertiser.getInstance().removeBroadcastDevice(mac, pid);
        return deviceClientConnected;
    }

    /**
     * Packet type 1 marks the TLV as a discover request, and each scan takes a fresh msg id.
     */
    public void broadcastScan(String mac, String pid) {
        FrameDeviceDiscover frameDiscover = createDiscoverFrame(mac, pid);
        TlvDeviceDiscover tlvDiscover = new TlvDeviceDiscover()
                .setMsgId(getNewMsgId())
                .setPacketType((short) 1)
                .setProtocolVersion(ProtocolManager.getInstance().getProtocolVersion())
                .setFrameDeviceDiscovers(frameDiscover)
                .build();
        XLog.d(TAG, "v6 scan device mac = " + mac + ",pid = " + pid);
        sendDiscoverBroadcast(tlvDiscover);
    }

    public void addDiscoverListener(DiscoverListener l) {
        if (l != null) {
            mDiscoverListeners.add(l);
        }
    }

    public void removeDiscoverListener(DiscoverListener l) {
        if (l != null) {
            mDiscoverListeners.remove(l);
        }
    }

    public void addDeviceConnectedAction(DeviceConnectedAction action) {
        if (action == null || mConnectedActions.contains(action)) {
            return;
        }
        mConnectedActions.add(action);
    }

    public void removeDeviceConnectedAction(DeviceConnectedAction action) {
        if (action == null || !mConnectedActions.contains(action)) {
            return;
        }
        mConnectedActions.remove(action);
    }

    /**
     * Writes a header sized from the TLV length, then the TLV into the same buffer, and sends the
     * whole backing array to the broadcast address. On BufferUnderflowException nothing is sent.
     */
    private void sendDiscoverBroadcast(TlvDeviceDiscover discover) {
        //发UDP广播包

        try {
            ByteBuffer byteBuffer = PacketManager.getInstance().packetDefaultXlinkHeader(discover.getLength(), null);
            PacketManager.getInstance().packetTlvDeviceDiscover(byteBuffer, discover);
            byte[] data = byteBuffer.array();
            XLog.d(TAG, "--> send broadcast scan");
            mServer.sendMsg(ANY_LOCAL_ADDRESS, UDP_BROADCAST_TO_DEVICE_PORT, data);

        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
    }

    private FrameDeviceDiscover createDiscoverFrame(String mac, String pid) {
        // frame type 2 scans by product id only, 1 scans by mac
        FrameDeviceDiscover discover = new FrameDeviceDiscover()
                .setMac(mac)
                .setPid(pid)
                .setFrameType(StringUtil.isEmpty(mac) ? (byte) 2 : (byte) 1);
        // Set last because getLength depends on the mac, pid and type just set. The stored value
        // is that length minus 4.
        discover.setFrameLen((short) (discover.getLength() - 4));
        return discover;
    }

    /**
     * Returns the value before incrementing, and resets the counter to 0 once that value reaches
     * Short.MAX_VALUE. Example: with the counter at 32767, this call returns 32767 and the next
     * call returns 0.
     */
    private short getNewMsgId() {
        int msgId = mMsgId.getAndIncrement();
        if (msgId >= Short.MAX_VALUE) {
            mMsgId.set(0);
        }
        return (short) msgId;
    }

    /**
     * Moves the frame to the handler thread as message 17, with ip and port in the bundle. A null
     * frame stops here, so the handler can cast and read it without a check.
     */
    private void notifyDiscoverListener(String ip, int port, FrameDeviceNotify info) {
        if (mHandler == null || info == null) {
            return;
        }
        XBundle extras = new XBundle()
                .putString("ip", ip)
                .putInt("port", port);
        XMessageable message = XLinkHandlerHelper.getInstance()
                .getMessageable(17, info, null, extras);
        mHandler.sendXMessage(message);
    }

    /**
     * Sends a type 3 connect TLV with the gateway id and port from the MQTT client's parameters.
     * It goes to the device's ip on port 10000, not to the port the notify came from.
     */
    private void connectDevice(String tryConnectIp, String mac, String pid) {

        int gwId = XLinkMqttManager.getInstance().getMqttClient().getParameters().getGwId();
        //对应的XLINK实例内的UDP端口
        int connectPort = XLinkMqttManager.getInstance().getMqttClient().getParameters().getUdpPort();

        TlvDeviceConnect deviceConnect = new TlvDeviceConnect();
        // Both values are narrowed by ByteUtil for the TLV fields. The log prints the full and
        // narrowed port in hex side by side.
        deviceConnect.gatewayId = ByteUtil.intSubLastByte(gwId);
        deviceConnect.protocolVersion = ProtocolManager.getInstance().getProtocolVersion();
        deviceConnect.connectedPort = ByteUtil.intSubLastShort(connectPort);
        deviceConnect.msgId = this.getNewMsgId();
        deviceConnect.packetType = 3;
        XLog.d(TAG, "gwport:" + connectPort + "|" + ByteUtil.bytesToHex(ByteUtil.intToByte(connectPort)) + ", short port:" + deviceConnect.connectedPort + "|" + ByteUtil.bytesToHex(ByteUtil.shortToByte(deviceConnect.connectedPort)));
        try {
            ByteBuffer byteBuffer = PacketManager.getInstance().packetDefaultXlinkHeader(deviceConnect.getLength(), null);
            PacketManager.getInstance().packetTlvDeviceConnect(byteBuffer, deviceConnect);
            byte[] data = byteBuffer.array();
            XLog.d(TAG, "v6 udp connect original - connect ip = " + tryConnectIp + " mac = " + mac + ",pid = " + pid);
            mServer.sendMsg(tryConnectIp, UDP_BROADCAST_TO_DEVICE_PORT, data);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler thread for each posted notify. The mac is rendered as hex and a null pid
     * becomes empty before any callback sees them.
     */
    private class HandlerMsgAction implements XMsgHandleAction {

        @Override
        public boolean handleMessage(XHandlerable handler, XMessageable msg) {
            String tryConnectIp = msg.getValue(String.class, "ip", "");
            int port = msg.getValue(Integer.class, "port", 0);
            FrameDeviceNotify info = (FrameDeviceNotify) msg.getObj();

            String mac = ByteUtil.bytesToHex(info.mac);
            String pid = StringUtil.getStringEmptyDefault(info.pid);

            XLog.d(TAG, "handle xlink notify frame with ip = " + tryConnectIp +
                    ", port = " + port +
                    ",mac=" + mac +
                    ",pid=" + pid);

            // The first action that answers true triggers one connect and ends the loop, so each
            // notify sends at most one connect packet.
            for (DeviceConnectedAction action : mConnectedActions) {
                if (action.isNeedConnectDevice(mac, pid)) {
                    connectDevice(tryConnectIp, mac, pid);
                    break;
                }
            }
            // Listeners run after the connect decision and get both the raw bytes and the string
            // forms.
            for (DiscoverListener listener : mDiscoverListeners) {
                listener.onDeviceResponseInfo(info.mac, info.pid, mac, pid);
            }
            return true;
        }
    }

    private class ServerUdpDataHandler implements UdpDataListener {

        @Override
        public void onRevData(DatagramPacket packet) {
            int port = packet.getPort();
            String ip = StringUtil.bytesToIp(packet.getAddress().getAddress());
            // Parsing starts past the xlink header when tryParseXlinkHeader returns a positive
            // position; otherwise it starts at offset 0.
            byte[] data = packet.getData();
            try {
                ByteBuffer byteBuffer = ByteBuffer.wrap(data);
                boolean hasXlinkHeader = true;
                int position = ParseManager.getInstance().tryParseXlinkHeader(byteBuffer);
                // The position is set through Buffer so the call binds to the method that Java 8
                // also has.
                if (position > 0) {
                    ((Buffer) byteBuffer).position(position);
                }
                int packetType = ParseManager.getInstance().getTlvType(byteBuffer, hasXlinkHeader);
                // Only type 2, device notify, is acted on, and other types are ignored. A notify
                // without a device frame is logged and dropped.
                switch (packetType) {
                    // device notify
                    case 2: {
                        TlvDeviceNotify deviceNotify = ParseManager.getInstance().parseTlvDeviceNotify(byteBuffer);
                        if (deviceNotify != null && deviceNotify.deviceNotify != null) {
                            notifyDiscoverListener(ip, port, deviceNotify.deviceNotify);
                        } else {
                            XLog.d(TAG, "device response but has no device info");
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any parse failure drops the datagram after logging its bytes in hex.
                e.printStackTrace();
                XLog.d(TAG, "rev data but parse error and abandoned: " + ByteUtil.bytesToHex(data));
            }
        }
    }
}
