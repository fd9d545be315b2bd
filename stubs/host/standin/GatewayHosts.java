// Starts the IoT cloud stand-in and the Wi-Fi gateway stand-in together, once per class loader
// (start them inside the Robolectric sandbox, before the app's AppXLink class is first used, so
// that its addresses read the stand-ins' settings).
package standin;

import java.io.IOException;

/**
 * The cloud (REST and MQTT broker on free ports of 127.0.0.1) and one gateway with
 * {@value #SUB_DEVICES} sub-devices, activated with the cloud and online.
 */
public final class GatewayHosts {

    /** The gateway's Wi-Fi MAC; a mesh gateway node standing for it reports the same. */
    public static final String GATEWAY_MAC = "A4C1380A0B0C";
    public static final int SUB_DEVICES = 2;

    private static IotCloud cloud;
    private static WifiGateway gateway;

    private GatewayHosts() {
    }

    public static synchronized void start() throws IOException {
        if (cloud != null) {
            return;
        }
        IotCloud c = new IotCloud();
        c.start();
        WifiGateway g = new WifiGateway(c, GATEWAY_MAC, SUB_DEVICES);
        g.start();
        cloud = c;
        gateway = g;
    }

    public static synchronized IotCloud cloud() {
        return cloud;
    }

    public static synchronized WifiGateway gateway() {
        return gateway;
    }
}
