package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.v5.manager.CloudConnectionState;

/**
 * Hears the state of the cloud MQTT connection; the throwable is the cause of a failure or a
 * drop, null otherwise.
 */
public interface CMCloudStateListener {

    void onCMStateChanged(CloudConnectionState state, Throwable throwable);
}
