package cn.aldevia.sdk.core.model;

/**
 * Value type of a data point. XLinkCoreDataPoint maps each to its wire type index (0..10) and
 * value size.
 */
public enum DataPointValueType {
    BOOL, BYTE, SHORT, USHORT, INT, UINT, LONG, ULONG, FLOAT, DOUBLE, STRING, BYTE_ARRAY
}
