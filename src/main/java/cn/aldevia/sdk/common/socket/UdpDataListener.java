package cn.aldevia.sdk.common.socket;

import java.net.DatagramPacket;

/**
 * Receives each datagram of a {@link UdpServer}, on its receive thread.
 */
public interface UdpDataListener {
    void onRevData(DatagramPacket packet);
}
