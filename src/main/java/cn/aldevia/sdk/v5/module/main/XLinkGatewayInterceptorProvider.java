/*
 * Supplies interceptors for gateway mode. For local data, cloud data and error codes it returns
 * two-element lists: the core interceptor first, then the gateway one. Gateway handling is thus
 * added alongside core handling rather than replacing it. For the single-object kinds it returns
 * gateway-specific implementations. Every call creates new objects, and the core data interceptors
 * reuse the MQTT manager instances from getInstance().
 */
package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.sdk.core.error.ErrorCodeInterceptor;
import cn.aldevia.sdk.core.error.XLinkCoreErrorCodeInterceptor;
import cn.aldevia.sdk.core.error.XLinkGatewayErrorCodeInterceptor;
import cn.aldevia.sdk.core.java.cloud.XLinkCoreCloudDataInterceptor;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudDataInterceptor;
import cn.aldevia.sdk.core.java.inner.ClientInfoInterceptor;
import cn.aldevia.sdk.core.java.inner.DeviceClientInterceptor;
import cn.aldevia.sdk.core.java.inner.SessionActionInterceptor;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayClientInfoInterceptor;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayDeviceClientInterceptor;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayLocalSessionInterceptor;
import cn.aldevia.sdk.core.java.local.XLinkCoreLocalDataInterceptor;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.core.java.mqtt.LocalDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;
import cn.aldevia.sdk.core.protocol.ProtocolInterceptor;
import cn.aldevia.sdk.core.protocol.XLinkGatewayProtocolInterceptor;
import cn.aldevia.sdk.v5.manager.DeviceManageInterceptor;
import cn.aldevia.sdk.v5.manager.XLinkGatewayCloudDataListenerImpl;
import cn.aldevia.sdk.v5.manager.XLinkGatewayDeviceMangeInterceptor;
import cn.aldevia.sdk.v5.manager.XLinkGatewayLocalDataListernImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Package-private, and created by the constructor of XLinkGatewayConfig.Builder.
 */
class XLinkGatewayInterceptorProvider implements InterceptorProvider {
    
    @Override
    public Collection<LocalDataInterceptor> createLocalDataInterceptor() {
        // A capacity of 2 matches the two entries added. The result is a mutable ArrayList, unlike
        // the core provider's immutable singleton lists.
        ArrayList<LocalDataInterceptor> list = new ArrayList<>(2);
        // The core interceptor sits at index 0 and the gateway one at index 1.
        list.add(new XLinkCoreLocalDataInterceptor(LocalMQTTClientManager.getInstance()));
        // The gateway local interceptor gets a new listener implementation on each call, not a
        // shared one.
        list.add(new XLinkGatewayLocalDataInterceptor(new XLinkGatewayLocalDataListernImpl()));
        return list;
    }
    
    @Override
    public Collection<CloudDataInterceptor> createCloudDataInterceptor() {
        ArrayList<CloudDataInterceptor> list = new ArrayList<>(2);
        // The cloud side mirrors the local list: index 0 is the core interceptor wrapping the
        // cloud MQTT manager, and index 1 is the gateway one with its own new listener.
        list.add(new XLinkCoreCloudDataInterceptor(CloudMQTTClientManager.getInstance()));
        list.add(new XLinkGatewayCloudDataInterceptor(new XLinkGatewayCloudDataListenerImpl()));
        return list;
    }
    
    @Override
    public DeviceManageInterceptor createDeviceManageInterceptor() {
        return new XLinkGatewayDeviceMangeInterceptor();
    }
    
    @Override
    public SessionActionInterceptor createLocalSessionInterpcetor() {
        return new XLinkGatewayLocalSessionInterceptor();
    }
    
    @Override
    public DeviceClientInterceptor createDeviceClientInterceptor() {
        return new XLinkGatewayDeviceClientInterceptor();
    }
    
    @Override
    public ClientInfoInterceptor createClientInfoInterceptor() {
        return new XLinkGatewayClientInfoInterceptor();
    }
    
    @Override
    public ProtocolInterceptor createProtocolInterceptor() {
        return new XLinkGatewayProtocolInterceptor();
    }
    
    @Override
    public Collection<ErrorCodeInterceptor> createErrorCodeInterceptor() {
        ArrayList<ErrorCodeInterceptor> list = new ArrayList<>(2);
        // Core error codes come first, then gateway ones, again in a mutable two-element list.
        list.add(new XLinkCoreErrorCodeInterceptor());
        list.add(new XLinkGatewayErrorCodeInterceptor());
        return list;
    }
}
