/*
 * Fetches a device's data points through XLinkSendPolicyTask. The base picks local or cloud and
 * calls doLocal or doCloud, each of which wraps the matching core probe call in a CoreCallTask.
 * The inner task's listener converts the core data points with PacketUtil and completes this task
 * with them, or passes its error on.
 */
package cn.aldevia.sdk.v5.module.datapoint;

import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.task.exception.CancellationException;
import cn.aldevia.sdk.v5.internal.protocol.PacketUtil;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.XLinkSendPolicyTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.List;

/**
 * Reads the current data points of a device, over its local session or the cloud as the send
 * policy picks, and completes with them.
 */
public class XLinkGetDataPointTask extends XLinkSendPolicyTask<List<XLinkDataPoint>> {

    private XLinkGetDataPointTask(Builder builder) {
        super(builder);
    }

    /**
     * Builds and returns the inner task without starting it.
     */
    @Override
    protected Task doLocal(final XLinkCoreDevice coreDevice) {
        return probe(new CoreCallTask.Call<List<XLinkCoreDataPoint>>() {
            @Override
            public void run(XLinkCoreSDK.Callback<List<XLinkCoreDataPoint>> callback) {
                XLinkCoreSDK.getInstance().probeDataPointLocal(coreDevice, callback);
            }
        });
    }

    @Override
    protected Task doCloud(final XLinkCoreDevice coreDevice) {
        return probe(new CoreCallTask.Call<List<XLinkCoreDataPoint>>() {
            @Override
            public void run(XLinkCoreSDK.Callback<List<XLinkCoreDataPoint>> callback) {
                XLinkCoreSDK.getInstance().probeDataPointCloud(coreDevice, callback);
            }
        });
    }

    /**
     * Shared by both routes, so local and cloud results are converted and reported the same way.
     */
    private Task probe(CoreCallTask.Call<List<XLinkCoreDataPoint>> call) {
        return CoreCallTask.newBuilder(call)
                .setListener(new TaskListenerAdapter<List<XLinkCoreDataPoint>>() {
                    @Override
                    public void onComplete(Task<List<XLinkCoreDataPoint>> task, List<XLinkCoreDataPoint> result) {
                        // The core list is turned into SDK data points before this outer task
                        // completes with them.
                        setResult(PacketUtil.toDataPoints(result));
                    }

                    @Override
                    public void onError(Task<List<XLinkCoreDataPoint>> task, Throwable error) {
                        // an inner call is only cancelled by this task itself
                        if (!(error instanceof CancellationException)) {
                            // Any other failure of the chosen route, such as a core error, ends
                            // this task with that error.
                            setError(error);
                        }
                    }
                })
                .build();
    }

    @Override
    public String getTaskName() {
        return "XLinkGetDataPointTask";
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends XLinkSendPolicyTask.Builder<XLinkGetDataPointTask, Builder, List<XLinkDataPoint>> {
        private Builder() {
            // The default total timeout is the SDK config's task timeout, read when the builder is
            // made; a later setTotalTimeout call replaces it.
            setTotalTimeout(XLinkSDK.getConfig().getTaskTimeout());
        }

        @Override
        public XLinkGetDataPointTask build() {
            return new XLinkGetDataPointTask(this);
        }
    }
}
