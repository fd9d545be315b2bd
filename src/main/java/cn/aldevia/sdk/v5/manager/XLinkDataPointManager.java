/*
 * Keeps each product's data point template and passes data point updates on to the config's data
 * listener. getDataPointMetaInfo starts a MetaInfoTask through XLinkSDK.startTask. The task's
 * execute sends an HTTP request through XLinkHttpProxy; on success it turns the reply into an
 * unmodifiable template, stores it in the singleton's mTemplates and sets it as the task result.
 * updateDataPoints reads that map by product id, so points that arrive before a product's template
 * is fetched are passed on without template info.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.http.HttpCallback;
import cn.aldevia.sdk.common.http.HttpException;
import cn.aldevia.sdk.common.http.HttpRequest;
import cn.aldevia.sdk.common.http.HttpResponse;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.v5.listener.XLinkDataListener;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Data point definitions per product (the template from the cloud) and the dispatch of data point
 * updates from the cloud or the LAN to the config's data listener.
 */
class XLinkDataPointManager {
    private static final String TAG = "XLinkDataPointManager";

    /** source of an update, as XLinkCoreDataPoint.getFromWhere reads it */
    static final int SOURCE_CLOUD = 1;
    static final int SOURCE_LOCAL = -1;

    /**
     * Product id to template. A later fetch for the same product replaces the earlier entry.
     * Writes happen in the task's HTTP callback and reads in updateDataPoints, which may run on
     * different threads.
     */
    private final Map<String, List<XLinkDataPoint>> mTemplates = new ConcurrentHashMap<>();

    private static class LazyHolder {
        private static final XLinkDataPointManager INSTANCE = new XLinkDataPointManager();
    }

    static XLinkDataPointManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    boolean hasTemplate(String productId) {
        // The null check is needed because ConcurrentHashMap.containsKey throws on a null key.
        return productId != null && mTemplates.containsKey(productId);
    }

    /**
     * Reads the product's data point definitions from the cloud, keeps them as its template and
     * hands them to the listener.
     */
    void getDataPointMetaInfo(String productId, TaskListener<List<XLinkDataPoint>> listener) {
        XLinkSDK.startTask(new MetaInfoBuilder(productId).setListener(listener).build());
    }

    /**
     * The points are copied, given the names and types of the product's template when there is
     * one, marked with their source, and passed on to the data listener of the config.
     */
    void updateDataPoints(XDevice device, int source, List<? extends XLinkCoreDataPoint> dataPoints) {
        // Null or empty input returns early, so the listener never receives an empty list.
        if (device == null || dataPoints == null || dataPoints.isEmpty()) {
            return;
        }
        List<XLinkDataPoint> template = mTemplates.get(device.getProductId());
        List<XLinkDataPoint> result = new ArrayList<>(dataPoints.size());
        for (XLinkCoreDataPoint dp : dataPoints) {
            XLinkDataPoint copy = new XLinkDataPoint(dp);
            if (template != null) {
                // Only the first template entry whose applyInfo returns true is used for a point;
                // the rest of the template is skipped for it.
                for (XLinkDataPoint define : template) {
                    if (copy.applyInfo(define)) {
                        break;
                    }
                }
            }
            copy.setFromWhere(source);
            result.add(copy);
        }
        // Any source other than SOURCE_CLOUD is logged as local, e.g. 0 as well as SOURCE_LOCAL.
        XLog.d(TAG, "data points of " + device.getDeviceTag() + " from " + (source == SOURCE_CLOUD ? "cloud" : "local")
                + ": " + result);
        // The listener is read from the config on every call. When it is null, the copies are only
        // logged.
        XLinkDataListener listener = XLinkSDK.getConfig().getDataListener();
        if (listener != null) {
            listener.onDataPointUpdate(device, result);
        }
    }

    private static List<XLinkDataPoint> toTemplate(List<DeviceApi.DataPointsResponse> defines) {
        List<XLinkDataPoint> template = new ArrayList<>();
        for (DeviceApi.DataPointsResponse define : defines) {
            // A definition that the constructor rejects is logged and left out. For example, 5
            // definitions with one unsupported type give a template of 4 entries.
            try {
                XLinkDataPoint dp = new XLinkDataPoint(define.index, define.type);
                dp.setName(define.name);
                dp.setDescription(define.description);
                template.add(dp);
            } catch (IllegalArgumentException e) {
                XLog.w(TAG, "unsupported data point type " + define.type + " at index " + define.index);
            }
        }
        // The same list is stored in mTemplates and handed to the listener as the task result, so
        // neither holder can change it for the other.
        return Collections.unmodifiableList(template);
    }

    private static class MetaInfoTask extends Task<List<XLinkDataPoint>> {
        private final String mProductId;
        /**
         * Written in execute on a pool thread and read by cancel from any thread.
         */
        private volatile HttpRunnable<List<DeviceApi.DataPointsResponse>> mRunnable;

        MetaInfoTask(MetaInfoBuilder builder) {
            super(builder);
            mProductId = builder.productId;
        }

        @Override
        public void execute() throws Exception {
            mRunnable = XLinkHttpProxy.getInstance().getDataPointMetaInfo(mProductId);
            mRunnable.enqueue(new HttpCallback<List<DeviceApi.DataPointsResponse>>() {
                @Override
                public void onSuccess(HttpRunnable<List<DeviceApi.DataPointsResponse>> runnable,
                                      HttpResponse<List<DeviceApi.DataPointsResponse>> response) {
                    List<DeviceApi.DataPointsResponse> body = response.getBody();
                    // A missing body fails the run and leaves any earlier template in place.
                    if (body == null) {
                        setError(new HttpException("empty data point definitions of " + mProductId));
                        return;
                    }
                    List<XLinkDataPoint> template = toTemplate(body);
                    // The template is stored before setResult, so the listener sees it already
                    // cached. It is stored even if the task already stopped, because put does not
                    // depend on the task's state.
                    getInstance().mTemplates.put(mProductId, template);
                    setResult(template);
                }

                @Override
                public void onError(HttpRunnable<List<DeviceApi.DataPointsResponse>> runnable,
                                    HttpResponse<List<DeviceApi.DataPointsResponse>> response, Throwable t) {
                    setError(t != null ? t : new HttpException("request failed, http code " + response.getCode()));
                }

                // When cancel() cancels the request, the task has already stopped, so no outcome
                // is given here.
                @Override
                public void onCancel(HttpRunnable<List<DeviceApi.DataPointsResponse>> runnable, HttpRequest request) {
                }
            });
        }

        @Override
        public void cancel() {
            // The task stops first, so any callback from the request canceled next finds it
            // stopped and is ignored.
            super.cancel();
            HttpRunnable<List<DeviceApi.DataPointsResponse>> runnable = mRunnable;
            // Null when cancel comes before execute has created the request.
            if (runnable != null) {
                runnable.cancel();
            }
        }
    }

    private static class MetaInfoBuilder extends Task.Builder<MetaInfoTask, MetaInfoBuilder, List<XLinkDataPoint>> {
        private final String productId;

        MetaInfoBuilder(String productId) {
            this.productId = productId;
        }

        @Override
        public MetaInfoTask build() {
            return new MetaInfoTask(this);
        }
    }
}
