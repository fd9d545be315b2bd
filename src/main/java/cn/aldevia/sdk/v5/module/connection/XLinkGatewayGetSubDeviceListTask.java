/*
 * Reads the list of sub-devices under a gateway over the local or cloud path that
 * XLinkSendPolicyTask picks. doLocal and doCloud each build an unstarted core task for the
 * gateway. That task's listener logs the outcome and forwards the list or the error to this task.
 * A returned list ends retrying, and an error goes through the error-code rules inherited from
 * XLinkSendPolicyTask.onRetry.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudGetDeviceListTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalGetDeviceListTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.module.XLinkSendPolicyTask;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.List;

/**
 * 获取网关下所有子设备信息
 */
public class XLinkGatewayGetSubDeviceListTask extends XLinkSendPolicyTask<List<XLinkCoreDevice>> {
    private static final String TAG = "XLinkGatewayGetSubDeviceListTask";

    protected XLinkGatewayGetSubDeviceListTask(Builder builder) {
        super(builder);
    }

    @NotNull
    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice coreDevice) {
        // The cast restores the concrete builder type after setCoreDevice, so the listener and
        // build calls chain on it.
        Task result = ((XLinkGatewayLocalGetDeviceListTask.Builder) XLinkGatewayLocalGetDeviceListTask.newBuilder()
                .setCoreDevice(coreDevice))
                .setListener(new TaskListenerAdapter<List<XLinkCoreDevice>>() {
                    @Override
                    public void onComplete(Task<List<XLinkCoreDevice>> task, @NotNull List<XLinkCoreDevice> result) {
                        XLog.d(TAG, "getSubDevicesLocal success: result = [" + Arrays.toString(result.toArray()) + "]");
                        // Completing the parent with the list makes onRetry stop any further
                        // attempts.
                        setResult(result);
                    }

                    @Override
                    public void onError(Task<List<XLinkCoreDevice>> task, Throwable error) {
                        XLog.d(TAG, "getSubDevicesLocal onFail:" + error.getMessage());
                        // Errors are passed on unchanged, so their code decides in onRetry whether
                        // the other path is tried next.
                        setError(error);
                    }
                })
                .build();
        return result;
    }

    @NotNull
    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice coreDevice) {
        // Same as doLocal but builds the cloud core task; both listeners feed the same setResult
        // and setError.
        Task result = ((XLinkGatewayCloudGetDeviceListTask.Builder) XLinkGatewayCloudGetDeviceListTask.newBuilder()
                .setCoreDevice(coreDevice))
                .setListener(new TaskListenerAdapter<List<XLinkCoreDevice>>() {
                    @Override
                    public void onComplete(Task<List<XLinkCoreDevice>> task, List<XLinkCoreDevice> result) {
                        XLog.d(TAG, "getSubDevicesCloud success: result = [" + Arrays.toString(result.toArray()) + "]");
                        setResult(result);
                    }

                    @Override
                    public void onError(Task<List<XLinkCoreDevice>> task, Throwable error) {
                        XLog.d(TAG, "getSubDevicesCloud onFail:" + error.getMessage());
                        setError(error);
                    }
                })
                .build();
        return result;
    }

    /**
     * 有结果的时候不要重试了
     */
    @Override
    public boolean onRetry(Result<List<XLinkCoreDevice>> result) {
        if (result.result != null) {
            return false;
        }
        // Without a result, XLinkSendPolicyTask.onRetry applies its error-code list and then the
        // base retry rule.
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Inherits the default timeout and retry interval from the parent builder; the gateway is set
     * with setXDevice, and a send policy can be set too.
     */
    public static final class Builder extends XLinkSendPolicyTask.Builder<XLinkGatewayGetSubDeviceListTask, Builder, List<XLinkCoreDevice>> {
        private Builder() {
        }

        @Override
        public XLinkGatewayGetSubDeviceListTask build() {
            return new XLinkGatewayGetSubDeviceListTask(this);
        }
    }

    @Override
    public String getTaskName() {
        return "XLinkGatewayGetSubDeviceListTask";
    }
}
