package cn.aldevia.sdk.core.java.inner;

/**
 * Client id of an app that speaks the gateway extension: the plain id plus "GW:1;", so a gateway
 * knows it may send gateway results and pass-through data to this client.
 */
public class XLinkGatewayClientInfoInterceptor extends XLinkCoreClientInfoIntecepter {

    @Override
    public String getClientId(String resource) {
        return super.getClientId(resource) + "GW:1;";
    }
}
