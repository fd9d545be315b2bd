/*
 * Declares the factory contract a configuration uses to get its interceptors. Local data, cloud
 * data and error-code handlers come as collections, so one provider can supply several of each.
 * Device management, local session, device client, client info and protocol handling each come as
 * a single object.
 */
package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.sdk.core.XLinkInterceptor;
import cn.aldevia.sdk.core.error.ErrorCodeInterceptor;
import cn.aldevia.sdk.core.java.inner.ClientInfoInterceptor;
import cn.aldevia.sdk.core.java.inner.DeviceClientInterceptor;
import cn.aldevia.sdk.core.java.inner.SessionActionInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.LocalDataInterceptor;
import cn.aldevia.sdk.core.protocol.ProtocolInterceptor;
import cn.aldevia.sdk.v5.manager.DeviceManageInterceptor;

import java.util.Collection;

public interface InterceptorProvider extends XLinkInterceptor {

    Collection<LocalDataInterceptor> createLocalDataInterceptor();

    Collection<CloudDataInterceptor> createCloudDataInterceptor();

    DeviceManageInterceptor createDeviceManageInterceptor();

    SessionActionInterceptor createLocalSessionInterpcetor();

    DeviceClientInterceptor createDeviceClientInterceptor();

    ClientInfoInterceptor createClientInfoInterceptor();

    ProtocolInterceptor createProtocolInterceptor();

    Collection<ErrorCodeInterceptor> createErrorCodeInterceptor();
}
