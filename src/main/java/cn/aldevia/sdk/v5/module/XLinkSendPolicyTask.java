/*
 * Runs one request against a device over either the local link or the cloud, picked by a send
 * policy, and lets RetryUntilTimeoutTask repeat it until there is a result, a non-retryable error
 * or the total timeout. onStart checks the device and falls back to the SDK config policy when
 * none was given. Every execute call then runs selectTaskType, asks the subclass for an unstarted
 * child task through doLocal or doCloud, and starts it with XLinkSDK.startTask. The subclasses
 * shown give that child a listener that reports back through setResult or setError. taskType and
 * currentTask persist across attempts, so a retry can switch path and the previous child is
 * cancelled before the next one starts and again in onStop.
 */
package cn.aldevia.sdk.v5.module;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.manager.XLinkSendDataPolicy;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

public abstract class XLinkSendPolicyTask<T> extends RetryUntilTimeoutTask<T> {
    private static final String TAG = "XLinkSendPolicyTask";
    /**
     * Default retry interval, applied by the Builder's initializer in whatever unit
     * setRetryInterval uses.
     */
    private static final int DEFAULT_RETRY_INTERVAL = 1000;

    private XDevice device;
    private XLinkSendDataPolicy sendPolicy;
    /**
     * Child task of the running attempt, kept so it can be cancelled before the next attempt
     * starts one and when this task stops.
     */
    private Task currentTask;
    // 0: not chosen yet, 1: local, 2: cloud
    private int taskType = 0;

    public XLinkSendPolicyTask(Builder builder) {
        super(builder);
        device = builder.device;
        sendPolicy = builder.sendPolicy;
    }

    protected Task getCurrentTask() {
        return currentTask;
    }

    public int getCurrentTaskType() {
        return taskType;
    }

    public XDevice getDevice() {
        return device;
    }

    @Override
    public void onStart(Task<T> task) {
        super.onStart(task);
        // A missing device fails the task here, because the path helpers below read device without
        // a null check.
        if (device == null) {
            setError(new XLinkCoreException("device is null", 400405));
        }
        // A policy from the builder wins; otherwise the SDK-wide policy read at start time is used
        // for the remaining attempts.
        if (sendPolicy == null) {
            sendPolicy = XLinkSDK.getConfig().getSendDataPolicy();
        }
    }

    @Override
    public void execute() throws Exception {
        // The path is chosen again on every attempt, because selectTaskType depends on the type
        // used the last time.
        selectTaskType(sendPolicy);
        switch (taskType) {
            case 1:
                startLocalTask();
                break;
            case 2:
                startCloudTask();
                break;
            default:
                setError(new XLinkCoreException("unknown task executed way for trying", 400105));
                break;
        }
    }

    @Override
    public void onStop(Task<T> task, Result<T> result) {
        super.onStop(task, result);
        // Cancels any child still held when this task stops, whatever the outcome.
        cancelCurrentTask();
    }

    /**
     * The ONLY policies pin the path on every attempt. Otherwise the first attempt decides from
     * the policy: AUTO prefers a connected local link, then a connected cloud link, then the lower
     * round-trip time; CLOUD_FIRST picks cloud; any other policy, including null, picks local.
     * Each later attempt flips the previous choice. Example: with AUTO, both links down, localRTT
     * 40 and cloudRTT 120, the first attempt goes local, the retry goes cloud, and the next goes
     * local again.
     */
    private void selectTaskType(XLinkSendDataPolicy sendPolicy) {
        if (sendPolicy == XLinkSendDataPolicy.CLOUD_ONLY) {
            taskType = 2;
        } else if (sendPolicy == XLinkSendDataPolicy.LOCAL_ONLY) {
            taskType = 1;
        } else if (taskType == 0) {
            if (sendPolicy == XLinkSendDataPolicy.AUTO) {
                if (checkDeviceLocalStateValid()) {
                    taskType = 1;
                } else if (checkDeviceCloudStateValid()) {
                    taskType = 2;
                } else {
                    int cloudRTT = XLinkDeviceManager.getInstance().getCloudRTT();
                    int localRTT = XLinkDeviceManager.getInstance().getLocalRTT(device.getDeviceTag());
                    XLog.d(TAG, "localRTT:" + localRTT + " cloudRTT:" + cloudRTT);
                    // Equal RTTs go to local, so 50 against 50 picks local.
                    if (localRTT <= cloudRTT) {
                        taskType = 1;
                    } else {
                        taskType = 2;
                    }
                }
            } else if (sendPolicy == XLinkSendDataPolicy.CLOUD_FIRST) {
                taskType = 2;
            } else {
                taskType = 1;
            }
        } else if (taskType == 1) {
            taskType = 2;
        } else if (taskType == 2) {
            taskType = 1;
        }
    }

    /**
     * Drops any previous child, asks the subclass for a new one and starts it. A null from doLocal
     * fails the task with 400105, one of the codes onRetry treats as final.
     */
    private void startLocalTask() {
        XLog.d(TAG, "do local request for " + device.getDeviceTag());
        cancelCurrentTask();
        currentTask = doLocal(device);
        if (currentTask != null) {
            taskType = 1;
            XLinkSDK.startTask(currentTask);
        } else {
            setError(new XLinkCoreException("can't handle local task",
                    400105));
        }
    }

    private void startCloudTask() {
        XLog.d(TAG, "do cloud request for " + device.getDeviceTag());
        cancelCurrentTask();
        currentTask = doCloud(device);
        if (currentTask != null) {
            taskType = 2;
            XLinkSDK.startTask(currentTask);
        } else {
            setError(new XLinkCoreException("can't handle cloud task",
                    400105));
        }
    }

    private void cancelCurrentTask() {
        if (currentTask != null) {
            currentTask.cancel();
            // Clearing the field makes repeated calls, such as the one in onStop, do nothing.
            currentTask = null;
        }
    }

    /**
     * Read only by the AUTO branch, and protected so subclasses can change what counts as a usable
     * link.
     */
    protected boolean checkDeviceLocalStateValid() {
        return device.getLocalConnectionState() == XDevice.State.CONNECTED;
    }

    protected boolean checkDeviceCloudStateValid() {
        return device.getCloudConnectionState() == XDevice.State.CONNECTED;
    }

    /**
     * Returns an unstarted child for the local path, or null when the request can't go that way;
     * the caller starts it. The XDevice is passed in here, so it must be an XLinkCoreDevice.
     */
    protected abstract Task doLocal(XLinkCoreDevice
                                            coreDevice);

    protected abstract Task doCloud(XLinkCoreDevice
                                            coreDevice);

    /**
     * 有结果的时候不要重试了
     */
    @Override
    public boolean onRetry(Result<T> result) {
        if (result.result != null) {
            return false;
        } else if (result.error != null) {
            // Each listed code ends retrying at once, including 400105 from the start helpers and
            // 400316 from the ticket task's empty reply. Any other code, or a result with neither
            // value set, falls through to the base rule.
            int errorCode = XLinkErrorCodeHelper.getErrorCodeFromException(result.error);
            switch (errorCode) {
                case 400101:
                case 400103:
                case 400105:
                case 400301:
                case 400316:
                    return false;
                default:
                    break;
            }

            switch (errorCode) {
                case 400201:
                case 400202:
                case 400203:
                case 400204:
                case 400205:
                case 400206:
                case 400207:
                case 400208:
                    return false;
                default:
                    break;
            }

            switch (errorCode) {
                case 400401:
                case 400402:
                case 400601:
                case 400602:
                    return false;
                default:
                    break;
            }
        }
        return super.onRetry(result);
    }

    public abstract static class Builder<T extends XLinkSendPolicyTask<V>, B extends XLinkSendPolicyTask.Builder, V> extends RetryUntilTimeoutTask.Builder<T, B, V> {
        private XDevice device;
        private XLinkSendDataPolicy sendPolicy;

        {
            // Defaults for every subclass builder: a per-attempt timeout of 0 and the default
            // retry interval. It calls super.setTimeout because this class's setTimeout ignores
            // its argument.
            super.setTimeout(0);
            setRetryInterval(DEFAULT_RETRY_INTERVAL);
        }

        protected Builder() {
        }

        /**
         * Swaps in the instance the device manager holds under the same tag, so connection states
         * read later come from that object. It falls back to the given device, and null stays
         * null.
         */
        protected XDevice getRealDevice(XDevice device) {
            if (device != null) {
                XDevice realDevice = XLinkDeviceManager.getInstance().getDevice(device.getDeviceTag());
                return realDevice != null ? realDevice : device;
            }
            return null;
        }

        @Override
        public B setTotalTimeout(int timeout) {
            // Sets the per-attempt timeout to the same value as the total, for example 10000 for
            // both, so a single attempt may use the whole budget.
            super.setTimeout(timeout);
            return (B) super.setTotalTimeout(timeout);
        }

        public B setXDevice(XDevice device) {
            this.device = getRealDevice(device);
            return (B) this;
        }

        public B setSendPolicy(XLinkSendDataPolicy sendPolicy) {
            this.sendPolicy = sendPolicy;
            return (B) this;
        }

        /**
         * 无用 应使用setTotalTimeout
         */
        @Override
        @Deprecated
        public B setTimeout(int timeout) {
            return (B) this;
        }
    }
}
