package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.socket.UdpDataListener;
import cn.aldevia.sdk.common.socket.UdpServer;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.java.ParseManager;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceNotify;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceNotify;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;

import java.net.DatagramPacket;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * The app's local MQTT endpoint. A device the LAN scan found is sent a connect request
 * (XLinkUdpServerManager) naming this endpoint's gateway id and UDP port; the device answers on
 * that port with a device notify (TLV type 4, the TlvDeviceNotify layout with its pid and mac),
 * and the app then connects to the broker of the device at the address the answer came from.
 */
public class XLinkMqttManager {
    private static final String TAG = "XLinkMqttManager";

    private static class LazyHolder {
        private static final XLinkMqttManager INSTANCE = new XLinkMqttManager();
    }

    public static XLinkMqttManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private final MqttClient mClient = new MqttClient();

    private XLinkMqttManager() {
    }

    public MqttClient getMqttClient() {
        return mClient;
    }

    public void start() {
        mClient.start();
    }

    public void stop() {
        mClient.stop();
    }

    /**
     * What the app tells a device about its local endpoint; read from the config when asked.
     */
    public static class MqttParameters {
        public int getGwId() {
            return XLinkCoreConfig.getInstance().getGatewayId();
        }

        public int getUdpPort() {
            return XLinkCoreConfig.getInstance().getLocalUdpPort();
        }

        public int getBrokerPort() {
            return XLinkCoreConfig.getInstance().getLocalBrokerPort();
        }
    }

    /**
     * Listens on the UDP port of the parameters for the devices' answers.
     */
    public static class MqttClient implements UdpDataListener {
        private final MqttParameters mParameters = new MqttParameters();
        private UdpServer mServer;

        public MqttParameters getParameters() {
            return mParameters;
        }

        synchronized void start() {
            if (mServer != null) {
                return;
            }
            mServer = UdpServer.newServer().setPort(mParameters.getUdpPort());
            mServer.addUdpDataListener(this);
            mServer.start();
        }

        synchronized void stop() {
            if (mServer != null) {
                mServer.removeUdpDataListener(this);
                mServer.stop();
                mServer = null;
            }
        }

        @Override
        public void onRevData(DatagramPacket packet) {
            String ip = StringUtil.bytesToIp(packet.getAddress().getAddress());
            try {
                ByteBuffer buffer = ByteBuffer.wrap(packet.getData());
                int position = ParseManager.getInstance().tryParseXlinkHeader(buffer);
                if (position > 0) {
                    ((Buffer) buffer).position(position);
                }
                if (ParseManager.getInstance().getTlvType(buffer, true) != ProtocolConstant.XLINK_PACKET_TYPE_LOCAL_DEVICE_NOTIFY) {
                    return;
                }
                TlvDeviceNotify notify = ParseManager.getInstance().parseTlvDeviceNotify(buffer);
                FrameDeviceNotify frame = notify.deviceNotify;
                String mac = ByteUtil.bytesToHex(frame.mac);
                String pid = StringUtil.getStringEmptyDefault(frame.pid);
                XLog.d(TAG, "device " + mac + " " + pid + " answered from " + ip);
                LocalMQTTClientManager.getInstance().connectClient(ip, mac, pid);
            } catch (Exception e) {
                XLog.d(TAG, "dropped datagram from " + ip + ": " + ByteUtil.bytesToHex(packet.getData()));
            }
        }
    }
}
