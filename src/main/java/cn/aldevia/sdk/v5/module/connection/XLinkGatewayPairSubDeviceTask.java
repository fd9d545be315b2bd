/*
 * Pairs a sub-device with a gateway over the local or cloud path chosen by the send policy, and
 * completes with the sub-device it was asked to pair. The target comes from the builder's
 * getTargetDevice. doLocal and doCloud each build an unstarted core pairing task for the gateway
 * with that target. On success the returned core device is ignored and the original XDevice
 * becomes the result; errors are forwarded unchanged for the retry rules.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudPairDeviceTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalPairDeviceTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.XLinkGatewaySendPolicyTask;
import org.jetbrains.annotations.NotNull;

/**
 * 网关配对子设备
 */
public class XLinkGatewayPairSubDeviceTask extends XLinkGatewaySendPolicyTask<XDevice> {
    private static final String TAG = "XLinkGatewayPairSubDeviceTask";

    /**
     * Target of the pairing, set once in the constructor and returned as the result on success.
     */
    private XDevice mSubDevice;

    protected XLinkGatewayPairSubDeviceTask(Builder builder) {
        super(builder);
        mSubDevice = builder.getTargetDevice();
    }

    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice coreDevice) {
        return XLinkGatewayLocalPairDeviceTask.newBuilder()
                .setCoreDevice(coreDevice)
                .setTargetDevice(mSubDevice)
                .setListener(new TaskListenerAdapter<XLinkCoreDevice>() {
                    @Override
                    public void onComplete(Task<XLinkCoreDevice> task, XLinkCoreDevice coreDevice) {
                        // Uses the requested sub-device rather than the core device that the
                        // pairing task reports.
                        setResult(mSubDevice);
                    }

                    @Override
                    public void onError(Task<XLinkCoreDevice> task, Throwable error) {
                        // Passing the error through lets its code decide whether the other path is
                        // tried next.
                        setError(error);
                    }
                })
                .build();
    }

    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice coreDevice) {
        // Cloud counterpart of doLocal, with the same target and the same result handling.
        return XLinkGatewayCloudPairDeviceTask.newBuilder()
                .setCoreDevice(coreDevice)
                .setTargetDevice(mSubDevice)
                .setListener(new TaskListenerAdapter<XLinkCoreDevice>() {
                    @Override
                    public void onComplete(Task<XLinkCoreDevice> task, XLinkCoreDevice coreDevice) {
                        setResult(mSubDevice);
                    }

                    @Override
                    public void onError(Task<XLinkCoreDevice> task, Throwable error) {
                        setError(error);
                    }
                })
                .build();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Only builds the task; the target device, gateway and policy are set through the inherited
     * setters.
     */
    public static final class Builder extends XLinkGatewaySendPolicyTask.Builder<XLinkGatewayPairSubDeviceTask, Builder, XDevice> {
        private Builder() {
        }

        @Override
        public XLinkGatewayPairSubDeviceTask build() {
            return new XLinkGatewayPairSubDeviceTask(this);
        }
    }

    @Override
    public String getTaskName() {
        return "XLinkGatewayPairSubDeviceTask";
    }
}
