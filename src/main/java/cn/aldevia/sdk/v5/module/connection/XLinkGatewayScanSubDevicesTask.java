package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks for sub-devices of the given products behind a gateway: each run reads the gateway's
 * sub-device list (XLinkGatewayGetSubDeviceListTask, local or cloud by the send policy) and keeps
 * those of the products asked for. With flag FLAG_NEW (0) only sub-devices the user has not
 * subscribed yet (none held by XLinkDeviceManager with a cloud id) count; any other flag takes all
 * of them. A non-empty find goes to the SearchSubDevicesListener and completes the task; an empty
 * one is retried until the total timeout, when the task completes with an empty list.
 */
public class XLinkGatewayScanSubDevicesTask extends RetryUntilTimeoutTask<List<XDevice>> {
    private static final String TAG = "XLinkGatewayScanSubDevicesTask";

    public static final int FLAG_NEW = 0;
    /** Limit of one read of the gateway's list, in ms. */
    private static final int LIST_TIMEOUT = 10000;

    private final XDevice mGateway;
    private final List<String> mProductIds;
    private final int mFlag;
    private final SearchSubDevicesListener mSearchListener;
    private volatile Task mListTask;

    private XLinkGatewayScanSubDevicesTask(Builder builder) {
        super(builder);
        mGateway = builder.gateway;
        mProductIds = builder.productIds;
        mFlag = builder.flag;
        mSearchListener = builder.searchListener;
    }

    @Override
    public void execute() throws Exception {
        if (mGateway == null) {
            setError(new XLinkCoreException("gateway device is null", 400405));
            return;
        }
        mListTask = XLinkGatewayGetSubDeviceListTask.newBuilder()
                .setXDevice(mGateway)
                .setTotalTimeout(LIST_TIMEOUT)
                .setListener(new TaskListenerAdapter<List<XLinkCoreDevice>>() {
                    @Override
                    public void onComplete(Task<List<XLinkCoreDevice>> task, List<XLinkCoreDevice> result) {
                        final List<XDevice> found = filter(result);
                        XLog.d(TAG, "gateway " + mGateway.getDeviceTag() + " has " + found.size() + " matching sub devices");
                        if (!found.isEmpty() && getState() == State.RUNNING && mSearchListener != null) {
                            // told as the task's other news, before its completion
                            tellListener(new Runnable() {
                                @Override
                                public void run() {
                                    mSearchListener.onSearchResult(found);
                                }
                            });
                        }
                        setResult(found);
                    }

                    @Override
                    public void onError(Task<List<XLinkCoreDevice>> task, Throwable error) {
                        setError(error);
                    }
                })
                .build();
        XLinkSDK.startTask(mListTask);
    }

    private List<XDevice> filter(List<XLinkCoreDevice> subDevices) {
        List<XDevice> found = new ArrayList<>();
        if (subDevices == null) {
            return found;
        }
        for (XLinkCoreDevice coreDevice : subDevices) {
            if (mProductIds != null && !mProductIds.isEmpty() && !mProductIds.contains(coreDevice.getProductId())) {
                continue;
            }
            if (mFlag == FLAG_NEW) {
                XDevice known = XLinkDeviceManager.getInstance().getDevice(coreDevice.getDeviceTag());
                if (known != null && known.getDeviceId() != 0) {
                    continue;
                }
            }
            found.add(new XDevice(coreDevice));
        }
        return found;
    }

    /**
     * An empty find is tried again while time is left; a non-empty one ends the task.
     */
    @Override
    public boolean onRetry(Result<List<XDevice>> result) {
        if (result.result != null && !result.result.isEmpty()) {
            return false;
        }
        return super.onRetry(result);
    }

    @Override
    public void onStop(Task<List<XDevice>> task, Result<List<XDevice>> result) {
        Task listTask = mListTask;
        if (listTask != null) {
            listTask.cancel();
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

    public static class Builder extends RetryUntilTimeoutTask.Builder<XLinkGatewayScanSubDevicesTask, Builder, List<XDevice>> {
        private XDevice gateway;
        private List<String> productIds;
        private int flag = FLAG_NEW;
        private SearchSubDevicesListener searchListener;

        private Builder() {
            setRetryInterval(1000);
        }

        public Builder setXDevice(XDevice gateway) {
            this.gateway = gateway;
            return this;
        }

        /**
         * Products of the sub-devices to look for; none means all.
         */
        public Builder setProductIds(List<String> productIds) {
            this.productIds = productIds;
            return this;
        }

        public Builder setFlag(int flag) {
            this.flag = flag;
            return this;
        }

        public Builder setSearchSubDevicesListener(SearchSubDevicesListener listener) {
            this.searchListener = listener;
            return this;
        }

        @Override
        public XLinkGatewayScanSubDevicesTask build() {
            return new XLinkGatewayScanSubDevicesTask(this);
        }
    }
}
