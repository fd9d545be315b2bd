/*
 * Chains up to three inner tasks. Each one is started through XLinkSDK.startTask from the previous
 * step's onComplete, so the steps run strictly in order: pairing, then the ticket and subscription
 * when subscription is needed. mStepTask holds the latest started step, and stopping this task
 * cancels it. Any step error other than a cancellation becomes this task's error. The listeners
 * are anonymous classes inside the SDK package, so startTask leaves them on the task threads
 * instead of moving them to the main thread.
 */
package cn.aldevia.sdk.v5.module.subscription;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.task.exception.CancellationException;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayGetSubDeviceTicketTask;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayPairSubDeviceTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

/**
 * Adds a sub-device behind a gateway: the gateway pairs it (XLinkGatewayPairSubDeviceTask, local or
 * cloud by the send policy); with setNeedSubscription(true) the gateway then issues a ticket for it
 * (XLinkGatewayGetSubDeviceTicketTask) with which the user subscribes to it (XLinkAddDeviceTask,
 * local connection through the gateway requested); without, it is only put into
 * XLinkDeviceManager for a local connection. Completes with the sub-device.
 */
public class XLinkGatewayAddSubDeviceTask extends Task<XDevice> {
    private static final String TAG = "XLinkGatewayAddSubDeviceTask";

    private final XDevice mGateway;
    private final XDevice mSubDevice;
    private final boolean mNeedSubscription;
    /**
     * Volatile because it is written from a step's listener thread while onStop may read it on
     * another thread.
     */
    private volatile Task mStepTask;

    private XLinkGatewayAddSubDeviceTask(Builder builder) {
        super(builder);
        mGateway = builder.gateway;
        mSubDevice = builder.subDevice;
        mNeedSubscription = builder.needSubscription;
    }

    @Override
    public void execute() throws Exception {
        if (mGateway == null || mSubDevice == null) {
            setError(new XLinkCoreException("gateway or sub device is null", 400405));
            return;
        }
        // The pairing and ticket steps both get the config's task timeout as their total timeout.
        // The subscription step gets none and relies on its own wait for the cloud session.
        startStep(XLinkGatewayPairSubDeviceTask.newBuilder()
                .setXDevice(mGateway)
                .setTargetDevice(mSubDevice)
                .setTotalTimeout(XLinkSDK.getConfig().getTaskTimeout())
                .setListener(new TaskListenerAdapter<XDevice>() {
                    @Override
                    public void onComplete(Task<XDevice> task, XDevice subDevice) {
                        XLog.d(TAG, "sub device paired: " + mSubDevice.getDeviceTag());
                        // The device passed to onComplete is ignored; every later step keeps using
                        // mSubDevice.
                        onPaired();
                    }

                    @Override
                    public void onError(Task<XDevice> task, Throwable error) {
                        forwardError(error);
                    }
                })
                .build());
    }

    private void onPaired() {
        if (!mNeedSubscription) {
            // Without subscription the sub-device gets no cloud id, and only a local connection
            // through the gateway is requested.
            XLinkDeviceManager.getInstance().connectDeviceLocal(mSubDevice, null);
            XDevice managed = XLinkDeviceManager.getInstance().getDevice(mSubDevice.getDeviceTag());
            setResult(managed != null ? managed : mSubDevice);
            return;
        }
        startStep(XLinkGatewayGetSubDeviceTicketTask.newBuilder()
                .setXDevice(mGateway)
                .setTargetDevice(mSubDevice)
                .setTotalTimeout(XLinkSDK.getConfig().getTaskTimeout())
                .setListener(new TaskListenerAdapter<byte[]>() {
                    @Override
                    public void onComplete(Task<byte[]> task, byte[] ticket) {
                        // The ticket is stored on the sub-device itself. XLinkAddDeviceTask reads
                        // it from there through getPendingShareTicket and clears it once the
                        // subscription succeeds.
                        mSubDevice.setPendingShareTicket(ticket);
                        subscribe();
                    }

                    @Override
                    public void onError(Task<byte[]> task, Throwable error) {
                        forwardError(error);
                    }
                })
                .build());
    }

    private void subscribe() {
        startStep(XLinkAddDeviceTask.newBuilder()
                .setXDevice(mSubDevice)
                .setConnectLocal(true)
                .setListener(new TaskListenerAdapter<XDevice>() {
                    @Override
                    public void onComplete(Task<XDevice> task, XDevice subDevice) {
                        // Completes with the device XLinkAddDeviceTask returned, which is the
                        // manager's instance when it has one and may therefore differ from
                        // mSubDevice.
                        setResult(subDevice);
                    }

                    @Override
                    public void onError(Task<XDevice> task, Throwable error) {
                        forwardError(error);
                    }
                })
                .build());
    }

    private void startStep(Task task) {
        // If this task was cancelled or finished while the previous step was completing, the next
        // step is not started, so no step runs without an owner to cancel it.
        if (getState() != State.RUNNING) {
            return;
        }
        mStepTask = task;
        XLinkSDK.startTask(task);
    }

    private void forwardError(Throwable error) {
        // a step is only cancelled by this task itself
        if (!(error instanceof CancellationException)) {
            // Any other error, such as a step timeout, ends this task with the step's own
            // exception unchanged.
            setError(error);
        }
    }

    @Override
    public void onStop(Task<XDevice> task, Result<XDevice> result) {
        // Read once into a local because a listener may replace the field at the same time. The
        // step is cancelled before the base handling in super.onStop runs.
        Task step = mStepTask;
        if (step != null) {
            step.cancel();
        }
        super.onStop(task, result);
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends Task.Builder<XLinkGatewayAddSubDeviceTask, Builder, XDevice> {
        private XDevice gateway;
        private XDevice subDevice;
        private boolean needSubscription;

        private Builder() {
        }

        /**
         * The gateway.
         */
        public Builder setXDevice(XDevice gateway) {
            this.gateway = gateway;
            return this;
        }

        /**
         * The sub-device to add.
         */
        public Builder setTargetDevice(XDevice subDevice) {
            this.subDevice = subDevice;
            return this;
        }

        /**
         * False by default, in which case the sub-device is only paired and connected locally and
         * is never subscribed.
         */
        public Builder setNeedSubscription(boolean needSubscription) {
            this.needSubscription = needSubscription;
            return this;
        }

        @Override
        public XLinkGatewayAddSubDeviceTask build() {
            return new XLinkGatewayAddSubDeviceTask(this);
        }
    }
}
