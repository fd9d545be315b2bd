/*
 * Asks a gateway, over the local or cloud path picked by the send policy, for the ticket of one
 * sub-device and completes with that ticket as bytes. The target sub-device comes from the
 * builder's getTargetDevice and is sent as a one-element list on both paths. Both listeners hand
 * the reply to setTaskResult, which parses it, finds the target's entry and either sets the ticket
 * or fails with 400316. Transport errors are forwarded as they are.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudGetSubDeviceTicketTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalGetSubDeviceTicketTask;
import cn.aldevia.sdk.core.java.model.gateway.SubDeviceTicketInfo;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreSubDeviceTicketResult;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.XLinkGatewaySendPolicyTask;
import cn.aldevia.sdk.v5.util.XLinkGatewayDeviceHelper;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 获取网关下子设备的绑定授权码
 */
public class XLinkGatewayGetSubDeviceTicketTask extends XLinkGatewaySendPolicyTask<byte[]> {
    private static final String TAG = "XLinkGatewayGetSubDeviceTicketTask";

    /**
     * The sub-device whose ticket is requested; its MAC and product id also pick the right entry
     * out of the reply.
     */
    private XDevice mSubDevice;

    public XLinkGatewayGetSubDeviceTicketTask(Builder builder) {
        super(builder);
        mSubDevice = builder.getTargetDevice();
    }

    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice coreDevice) {
        // Only the target is requested, yet setTaskResult still filters the reply by MAC and
        // product id.
        return ((XLinkGatewayLocalGetSubDeviceTicketTask.Builder) XLinkGatewayLocalGetSubDeviceTicketTask.newBuilder()
                .setTargetDevices(Collections.singletonList(mSubDevice))
                .setCoreDevice(coreDevice))
                .setListener(new TaskListenerAdapter<List<SubDeviceTicketInfo>>() {
                    @Override
                    public void onComplete(Task<List<SubDeviceTicketInfo>> task, @NotNull List<SubDeviceTicketInfo> result) {
                        // 400316 is the code for a reply that holds no usable ticket; it is among
                        // the codes XLinkSendPolicyTask.onRetry lists as ending retries.
                        setTaskResult(result, 400316);
                    }

                    @Override
                    public void onError(Task<List<SubDeviceTicketInfo>> task, Throwable error) {
                        setError(error);
                    }
                })
                .build();
    }

    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice coreDevice) {
        return ((XLinkGatewayCloudGetSubDeviceTicketTask.Builder) XLinkGatewayCloudGetSubDeviceTicketTask.newBuilder()
                .setTargetDevices(Collections.singletonList(mSubDevice))
                .setCoreDevice(coreDevice))
                .setListener(new TaskListenerAdapter<List<SubDeviceTicketInfo>>() {
                    @Override
                    public void onComplete(Task<List<SubDeviceTicketInfo>> task, List<SubDeviceTicketInfo> result) {
                        // Same handling as the local reply, so both paths fail the same way on an
                        // empty or non-matching reply.
                        setTaskResult(result, 400316);
                    }

                    @Override
                    public void onError(Task<List<SubDeviceTicketInfo>> task, Throwable error) {
                        setError(error);
                    }
                })
                .build();
    }

    /**
     * An entry matches only when the MAC bytes are equal by content and the product id is equal.
     * The first match wins. A matching entry with an empty ticket sets the error below.
     */
    private void setTaskResult(List<SubDeviceTicketInfo> result, int emptyResultErrorCode) {
        // Parses the raw ticket infos first; the emptiness check below is on the raw list.
        // Example: with two entries where only the second has the target's MAC and product id, the
        // task gets that entry's ticket; if that ticket is empty, the loop breaks and the task
        // fails.
        List<XLinkCoreSubDeviceTicketResult> subDeviceTicketResults = XLinkGatewayDeviceHelper.parseSubDeviceTicketPacket(result);
        if (result.size() != 0) {
            for (XLinkCoreSubDeviceTicketResult coreSubDeviceTicketResult : subDeviceTicketResults) {
                if (Arrays.equals(coreSubDeviceTicketResult.getMac(), mSubDevice.getMac()) &&
                        coreSubDeviceTicketResult.getPid().equals(mSubDevice.getProductId())) {
                    if (!CommonUtil.isEmpty(coreSubDeviceTicketResult.getTicket())) {
                        setResult(coreSubDeviceTicketResult.getTicket());
                        return;
                    }
                    break;
                }
            }
        }
        // Reached when the reply list is empty, no entry matches the sub-device, or the match has
        // an empty ticket.
        setError(new XLinkCoreException("get ticket success but result is null", emptyResultErrorCode));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Only builds the task; the constructor reads the target sub-device from it through
     * getTargetDevice.
     */
    public static final class Builder extends XLinkGatewaySendPolicyTask.Builder<XLinkGatewayGetSubDeviceTicketTask, Builder, byte[]> {
        private Builder() {
        }

        @Override
        public XLinkGatewayGetSubDeviceTicketTask build() {
            return new XLinkGatewayGetSubDeviceTicketTask(this);
        }
    }
}
