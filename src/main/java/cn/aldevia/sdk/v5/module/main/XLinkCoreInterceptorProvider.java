/*
 * Supplies the core, non-gateway interceptors used by every XLinkConfig.Builder. Each create
 * method builds new interceptor objects on every call. The local and cloud data interceptors wrap
 * the manager instances returned by the MQTT client managers' getInstance(), so interceptors from
 * separate calls share those managers.
 */
package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.sdk.core.error.ErrorCodeInterceptor;
import cn.aldevia.sdk.core.error.XLinkCoreErrorCodeInterceptor;
import cn.aldevia.sdk.core.java.cloud.XLinkCoreCloudDataInterceptor;
import cn.aldevia.sdk.core.java.inner.ClientInfoInterceptor;
import cn.aldevia.sdk.core.java.inner.DeviceClientInterceptor;
import cn.aldevia.sdk.core.java.inner.SessionActionInterceptor;
import cn.aldevia.sdk.core.java.inner.XLinkCoreClientInfoIntecepter;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceClientInterceptor;
import cn.aldevia.sdk.core.java.inner.XLinkCoreLocalSessionInterceptor;
import cn.aldevia.sdk.core.java.local.XLinkCoreLocalDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.core.java.mqtt.LocalDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;
import cn.aldevia.sdk.core.protocol.ProtocolInterceptor;
import cn.aldevia.sdk.core.protocol.XLinkCoreProtocolInterceptor;
import cn.aldevia.sdk.v5.manager.DeviceManageInterceptor;
import cn.aldevia.sdk.v5.manager.XLinkCoreDeviceManageInterceptor;

import java.util.Collection;
import java.util.Collections;

/**
 * Package-private, so code outside this package gets it only through XLinkConfig.Builder or the
 * InterceptorProvider type.
 */
class XLinkCoreInterceptorProvider implements InterceptorProvider {
    
    @Override
    public Collection<LocalDataInterceptor> createLocalDataInterceptor() {
        // Collections.singletonList returns an immutable one-element list. A caller that tries to
        // add to it gets UnsupportedOperationException.
        return Collections.singletonList(new XLinkCoreLocalDataInterceptor(LocalMQTTClientManager.getInstance()));
    }
    
    @Override
    public Collection<CloudDataInterceptor> createCloudDataInterceptor() {
        // Same shape as the local case, but wrapping the cloud MQTT manager.
        return Collections.singletonList(new XLinkCoreCloudDataInterceptor(CloudMQTTClientManager.getInstance()));
    }
    
    @Override
    public DeviceManageInterceptor createDeviceManageInterceptor() {
        return new XLinkCoreDeviceManageInterceptor();
    }
    
    @Override
    public SessionActionInterceptor createLocalSessionInterpcetor() {
        return new XLinkCoreLocalSessionInterceptor();
    }
    
    @Override
    public DeviceClientInterceptor createDeviceClientInterceptor() {
        return new XLinkCoreDeviceClientInterceptor();
    }
    
    @Override
    public ClientInfoInterceptor createClientInfoInterceptor() {
        return new XLinkCoreClientInfoIntecepter();
    }
    
    @Override
    public ProtocolInterceptor createProtocolInterceptor() {
        return new XLinkCoreProtocolInterceptor();
    }
    
    @Override
    public Collection<ErrorCodeInterceptor> createErrorCodeInterceptor() {
        // The explicit type witness makes the list's element type ErrorCodeInterceptor rather than
        // the concrete class, matching the declared return type.
        return Collections.<ErrorCodeInterceptor>singletonList(new XLinkCoreErrorCodeInterceptor());
    }
}
