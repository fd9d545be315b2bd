/*
 * Writes data points to a device through XLinkSendPolicyTask. execute rejects an empty list;
 * otherwise the base picks local or cloud and calls doLocal or doCloud, which wrap the matching
 * core set call in a CoreCallTask. When the inner task succeeds, this task completes with the
 * device it was built for, not the core device the call returned. Inner errors other than
 * cancellation are passed on.
 */
package cn.aldevia.sdk.v5.module.datapoint;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.task.exception.CancellationException;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.XLinkSendPolicyTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets data points of a device, over its local session or the cloud as the send policy picks,
 * and completes with the device once the device accepted them.
 */
public class XLinkSetDataPointTask extends XLinkSendPolicyTask<XDevice> {

    /**
     * Copied from the builder at build time, so later builder calls do not change a task already
     * built.
     */
    private final List<XLinkCoreDataPoint> mDataPoints;

    private XLinkSetDataPointTask(Builder builder) {
        super(builder);
        mDataPoints = new ArrayList<>(builder.dataPoints);
    }

    @Override
    public void execute() throws Exception {
        // Checked before the base runs, so no route is chosen and nothing is sent for an empty
        // set.
        if (mDataPoints.isEmpty()) {
            setError(new XLinkCoreException("no data point to set", 400601));
            return;
        }
        super.execute();
    }

    @Override
    protected Task doLocal(final XLinkCoreDevice coreDevice) {
        return send(new CoreCallTask.Call<XLinkCoreDevice>() {
            @Override
            public void run(XLinkCoreSDK.Callback<XLinkCoreDevice> callback) {
                // mDataPoints is read when the call runs, after the empty check in execute.
                XLinkCoreSDK.getInstance().setDataPointLocal(coreDevice, mDataPoints, callback);
            }
        });
    }

    @Override
    protected Task doCloud(final XLinkCoreDevice coreDevice) {
        return send(new CoreCallTask.Call<XLinkCoreDevice>() {
            @Override
            public void run(XLinkCoreSDK.Callback<XLinkCoreDevice> callback) {
                XLinkCoreSDK.getInstance().setDataPointCloud(coreDevice, mDataPoints, callback);
            }
        });
    }

    private Task send(CoreCallTask.Call<XLinkCoreDevice> call) {
        return CoreCallTask.newBuilder(call)
                .setListener(new TaskListenerAdapter<XLinkCoreDevice>() {
                    @Override
                    public void onComplete(Task<XLinkCoreDevice> task, XLinkCoreDevice result) {
                        // The core device in the result is dropped; the result is getDevice(), the
                        // device this task was built for.
                        setResult(getDevice());
                    }

                    @Override
                    public void onError(Task<XLinkCoreDevice> task, Throwable error) {
                        // an inner call is only cancelled by this task itself
                        if (!(error instanceof CancellationException)) {
                            // Any other failure of the chosen route ends this task with that
                            // error.
                            setError(error);
                        }
                    }
                })
                .build();
    }

    @Override
    public String getTaskName() {
        return "XLinkSetDataPointTask";
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends XLinkSendPolicyTask.Builder<XLinkSetDataPointTask, Builder, XDevice> {
        private final List<XLinkCoreDataPoint> dataPoints = new ArrayList<>();

        private Builder() {
            // The default timeout is the SDK config's task timeout; a later setTotalTimeout call
            // replaces it.
            setTotalTimeout(XLinkSDK.getConfig().getTaskTimeout());
        }

        public Builder setDataPoints(List<XLinkDataPoint> dataPoints) {
            // Each call replaces the earlier list rather than adding to it; passing null leaves
            // the list empty, which makes execute fail with 400601.
            this.dataPoints.clear();
            if (dataPoints != null) {
                this.dataPoints.addAll(dataPoints);
            }
            return this;
        }

        @Override
        public XLinkSetDataPointTask build() {
            return new XLinkSetDataPointTask(this);
        }
    }
}
