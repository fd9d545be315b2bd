/*
 * Serves as the SDK-level data point: it reuses the core data point's constructors, adds a copy
 * constructor from any core data point and narrows clone to return this type.
 */
package cn.aldevia.sdk.v5.model;

import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;

/**
 * 通用数据体
 */
public class XLinkDataPoint extends XLinkCoreDataPoint {

    public XLinkDataPoint(int index, int type) {
        super(index, type);
    }

    public XLinkDataPoint(int index, DataPointValueType type) {
        super(index, type);
    }

    public XLinkDataPoint(int index, DataPointValueType type, Object value) {
        super(index, type, value);
    }

    /**
     * Copies index, type and value, then the remaining info and the source marker, so a converted
     * core point keeps track of where it came from.
     */
    public XLinkDataPoint(XLinkCoreDataPoint dp) {
        super(dp.getIndex(), dp.getType(), dp.getValue());
        applyInfo(dp);
        setFromWhere(dp.getFromWhere());
    }

    @Override
    public XLinkDataPoint clone() {
        return (XLinkDataPoint) super.clone();
    }

}
