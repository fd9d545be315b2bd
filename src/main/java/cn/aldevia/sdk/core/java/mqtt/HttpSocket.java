package cn.aldevia.sdk.core.java.mqtt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * A socket to the broker host through its HTTP port: it connects to the HTTP port, asks with
 * "CONNECT host:port" for a tunnel to the MQTT port, and once the answer is 2xx carries the MQTT
 * bytes as a plain socket. Used where only HTTP ports are let through.
 */
public class HttpSocket extends Socket {

    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final int MAX_HEADER = 8 * 1024;

    public HttpSocket(String host, int httpPort, int port) throws IOException {
        super(host, httpPort);
        openTunnel(host, port);
    }

    public HttpSocket(String host, int httpPort, InetAddress localHost, int localPort, int port) throws IOException {
        super(host, httpPort, localHost, localPort);
        openTunnel(host, port);
    }

    public HttpSocket(InetAddress host, int httpPort, int port) throws IOException {
        super(host, httpPort);
        openTunnel(host.getHostAddress(), port);
    }

    public HttpSocket(InetAddress host, int httpPort, InetAddress localAddress, int localPort, int port) throws IOException {
        super(host, httpPort, localAddress, localPort);
        openTunnel(host.getHostAddress(), port);
    }

    private void openTunnel(String host, int port) throws IOException {
        String target = host + ":" + port;
        OutputStream out = getOutputStream();
        out.write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n").getBytes(ASCII));
        out.flush();

        // Read the answer byte by byte up to the blank line, so no MQTT byte after it is consumed.
        InputStream in = getInputStream();
        StringBuilder header = new StringBuilder();
        while (!header.toString().endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0 || header.length() > MAX_HEADER) {
                close();
                throw new IOException("http tunnel to " + target + " closed before its answer");
            }
            header.append((char) b);
        }
        String statusLine = header.substring(0, header.indexOf("\r\n"));
        String[] parts = statusLine.split(" ");
        if (parts.length < 2 || !parts[1].startsWith("2")) {
            close();
            throw new IOException("http tunnel to " + target + " refused: " + statusLine);
        }
    }
}
