/*
 * Holds a trigger action aimed at one device, named by MAC and product ID, together with the data
 * points to apply. The setters return the same object so calls can be chained. update takes all
 * three fields from another action of this exact class, cloning it first when isDeep is true.
 * clone builds a new list of cloned data points, so editing the clone's points leaves this
 * object's points alone.
 */
package cn.aldevia.sdk.core.model;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 联动数据点操作实体类
 */
public class XLinkTriggerDataPointAction implements XLinkTriggerAction {
    /**
     * 设备MAC
     */
    private String mDeviceMac;
    /**
     * 设备产品ID
     */
    private String mDevicePid;
    /**
     * 数据点列表
     */
    private List<XLinkCoreDataPoint> mDataPoints;

    /**
     * 联动数据点操作实体类构造方法
     * @param deviceMac 设备MAC
     * @param devicePid 设备产品ID
     * @param dataPoints 数据点列表
     */
    public XLinkTriggerDataPointAction(String deviceMac, String devicePid, List<XLinkCoreDataPoint> dataPoints) {
        mDeviceMac = deviceMac;
        mDevicePid = devicePid;
        mDataPoints = dataPoints;
    }

    /**
     * 设置设备MAC
     * @param deviceMac 设备MAC
     * @return 数据点操作类
     */
    public XLinkTriggerDataPointAction setDeviceMac(String deviceMac) {
        mDeviceMac = deviceMac;
        return this;
    }

    /**
     * 设置设备产品ID
     * @param devicePid 设备产品ID
     * @return 数据点操作类
     */
    public XLinkTriggerDataPointAction setDevicePid(String devicePid) {
        mDevicePid = devicePid;

        return this;
    }

    /**
     * 设置数据点列表
     * @param dataPoints 数据点列表
     * @return 数据点操作类
     */
    public XLinkTriggerDataPointAction setDataPoints(List<XLinkCoreDataPoint> dataPoints) {
        mDataPoints = dataPoints;
        return this;
    }

    /**
     * 获取设备产品ID
     * @return 设备产品ID
     */
    public String getDevicePid() {
        return mDevicePid;
    }

    /**
     * 获取数据点列表
     * @return 数据点列表
     */
    public List<XLinkCoreDataPoint> getDataPoints() {
        return mDataPoints;
    }

    /**
     * 获取设备MAC
     * @return 设备MAC
     */
    public String getDeviceMac() {
        return mDeviceMac;
    }

    @Override
    public int getActionType() {
        // Type code this class reports; XLinkTriggerLinkageAction reports 3, so the two kinds of
        // action can be told apart by this value alone.
        return 1;
    }

    @Override
    public boolean update(XLinkTriggerAction action, boolean isDeep) {
        // isInstance is false for null and for any other action class, so such input leaves all
        // fields unchanged and returns false.
        if (XLinkTriggerDataPointAction.class.isInstance(action)) {
            XLinkTriggerDataPointAction dataPointAction = (XLinkTriggerDataPointAction)action;
            if (isDeep) {
                dataPointAction = dataPointAction.clone();
            }

            // With isDeep false these take the other action's references, so both objects then
            // share one data point list and see each other's changes to it.
            mDeviceMac = dataPointAction.mDeviceMac;
            mDevicePid = dataPointAction.mDevicePid;
            mDataPoints = dataPointAction.mDataPoints;
            return true;
        }

        return false;
    }

    @NotNull
    @Override
    public XLinkTriggerDataPointAction clone() {
        XLinkTriggerDataPointAction dataPointAction = new XLinkTriggerDataPointAction(mDeviceMac, mDevicePid, null);
        // A null or empty list leaves the clone's list null, so an empty list comes back as null;
        // null entries are dropped, e.g. [a, null, b] clones to a two-point list.
        if (mDataPoints != null && mDataPoints.size() > 0) {
            List<XLinkCoreDataPoint> dataPoints = new ArrayList<>(mDataPoints.size());
            for (int i = 0; i < mDataPoints.size(); i++) {
                XLinkCoreDataPoint dataPoint = mDataPoints.get(i);
                if (dataPoint != null) {
                    dataPoints.add(dataPoint.clone());
                }
            }
            dataPointAction.mDataPoints = dataPoints;
        }

        return dataPointAction;
    }

    @Override
    public String toString() {
        return "{" +
                "deviceMac:" + mDeviceMac + "," +
                "devicePid:" + mDevicePid + "," +
                "dps:" + (mDataPoints != null ? Arrays.toString(mDataPoints.toArray()) : "null") +
            "}";
    }
}
