// Replacement for hiflying smartlink's MulticastSmartLinker (not served by any registry): written from this app's callers.
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.os.Handler;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands a Wi-Fi SSID and password to modules waiting on the local network: sends them by UDP to
 * a multicast group every SEND_INTERVAL ms until stop() or the timeout, and reports each module
 * that answers. The group is read from the system property {@value #PROPERTY_GROUP} (default
 * {@value #DEFAULT_GROUP}), the port is {@value #PORT}.
 * <p>
 * Link packet: 'S' 'L' 0x01, mix type, SSID length, SSID (UTF-8), password length, password
 * (UTF-8). A module answers to the sender's address and port with 'S' 'L' 0x02 and its MAC
 * (UTF-8); the IP is the one it answered from.
 */
public class MulticastSmartLinker {

    public static final String PROPERTY_GROUP = "smartlink.multicast.group";
    public static final String DEFAULT_GROUP = "239.255.0.99";
    public static final int PORT = 49999;
    private static final int SEND_INTERVAL = 100;
    private static final byte TYPE_LINK = 0x01;
    private static final byte TYPE_LINKED = 0x02;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static MulticastSmartLinker instance;

    private int mixType;
    private int timeoutPeriod = 60 * 1000;
    private OnSmartLinkListener listener;
    private Link link;

    private MulticastSmartLinker() {
    }

    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }

    /**
     * Sent to the modules in every link packet.
     */
    public void setMixType(int mixType) {
        this.mixType = mixType;
    }

    public void setTimeoutPeriod(int timeoutPeriodMillis) {
        this.timeoutPeriod = timeoutPeriodMillis;
    }

    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    /**
     * Starts sending; a link still running is stopped first.
     */
    public synchronized void start(Context context, String password, String ssid) throws IOException {
        stop();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write('S');
        packet.write('L');
        packet.write(TYPE_LINK);
        packet.write(mixType);
        byte[] ssidBytes = ssid.getBytes(UTF_8);
        packet.write(ssidBytes.length);
        packet.write(ssidBytes);
        byte[] passwordBytes = password.getBytes(UTF_8);
        packet.write(passwordBytes.length);
        packet.write(passwordBytes);
        InetAddress group = InetAddress.getByName(System.getProperty(PROPERTY_GROUP, DEFAULT_GROUP));
        link = new Link(new Handler(context.getMainLooper()), listener, packet.toByteArray(), group, timeoutPeriod);
        link.start();
    }

    /**
     * Stops sending. If a module had answered, the listener hears onCompleted.
     */
    public synchronized void stop() {
        if (link != null) {
            link.finish(false);
            link = null;
        }
    }

    /**
     * One run: the socket, the thread that sends and listens, and the modules that answered.
     */
    private static final class Link extends Thread {
        final Handler handler;
        final OnSmartLinkListener listener;
        final DatagramPacket packet;
        final long deadline;
        final DatagramSocket socket;
        final AtomicBoolean running = new AtomicBoolean(true);
        final Set<String> linkedMacs = new HashSet<String>();

        Link(Handler handler, OnSmartLinkListener listener, byte[] data, InetAddress group, int timeoutPeriod)
                throws SocketException {
            this.handler = handler;
            this.listener = listener;
            this.packet = new DatagramPacket(data, data.length, group, PORT);
            this.deadline = System.currentTimeMillis() + timeoutPeriod;
            this.socket = new DatagramSocket();
            socket.setSoTimeout(SEND_INTERVAL);
        }

        @Override
        public void run() {
            byte[] buffer = new byte[256];
            while (running.get() && System.currentTimeMillis() < deadline) {
                try {
                    socket.send(packet);
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    socket.receive(reply);
                    onReply(reply);
                } catch (SocketTimeoutException e) {
                    // No answer within SEND_INTERVAL: send again.
                } catch (IOException e) {
                    // Closed by stop(), or the network is not up yet: wait and try again until the
                    // timeout.
                    try {
                        Thread.sleep(SEND_INTERVAL);
                    } catch (InterruptedException interrupted) {
                        break;
                    }
                }
            }
            finish(true);
        }

        private void onReply(DatagramPacket reply) {
            byte[] data = Arrays.copyOf(reply.getData(), reply.getLength());
            if (data.length <= 3 || data[0] != 'S' || data[1] != 'L' || data[2] != TYPE_LINKED) {
                return;
            }
            String mac = new String(data, 3, data.length - 3, UTF_8);
            String ip = reply.getAddress().getHostAddress();
            synchronized (linkedMacs) {
                if (!linkedMacs.add(mac)) {
                    return;
                }
            }
            final SmartLinkedModule module = new SmartLinkedModule(mac, ip);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLinked(module);
                    }
                }
            });
        }

        /**
         * Ends the run once: from the thread (timeout) or from stop() (completed if a module
         * answered).
         */
        void finish(final boolean timedOut) {
            if (!running.compareAndSet(true, false)) {
                return;
            }
            socket.close();
            final boolean linked;
            synchronized (linkedMacs) {
                linked = !linkedMacs.isEmpty();
            }
            if (listener != null && (timedOut || linked)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (timedOut) {
                            listener.onTimeOut();
                        } else {
                            listener.onCompleted();
                        }
                    }
                });
            }
        }
    }
}
