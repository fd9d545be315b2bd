/*
 * Models one device data point: an index, a value type, a boxed value and descriptive metadata. It
 * converts points to and from a compact byte encoding. Points are built from an index plus a wire
 * type index or a value type, and setValue checks that the value matches the type. toBytes and
 * packetDataPoints write each point as a one-byte index, a two-byte header (4-bit type index,
 * 12-bit value length) and the big-endian value bytes. parseDataPoints walks such a buffer and
 * calls parse for each entry. applyInfo later copies metadata from a definition point that has the
 * same index.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XLinkCoreDataPoint implements Serializable, Cloneable {
    private static final String TAG = "XLinkCoreDataPoint";

    /**
     * Maps each value type to its 4-bit wire type index. BOOL and BYTE share index 0, so a BOOL
     * point is encoded as type 0 and comes back from parse as BYTE until applyInfo upgrades it.
     */
    private static final Map<DataPointValueType, Integer> sDefaultTypeIndexMap = new HashMap<>();

    /**
     * Fixed value widths in bytes. STRING and BYTE_ARRAY are absent because resolveValueLen
     * measures them from the value itself.
     */
    private static final Map<DataPointValueType, Integer> sValueLengthMap = new HashMap<>();

    private static final Charset sCharsetUtf8 = Charset.forName("UTF-8");

    /**
     * Data point number, written as a single byte on the wire. It is the only field used by equals
     * and hashCode.
     */
    private int mIndex;
    private int mTypeIndex;

    private DataPointValueType  mType;
    private long                mMin;
    private long                mMax;
    private String              mSymbol;
    /**
     * Boxed value whose class depends on mType: Byte for BOOL/BYTE, Short, Integer or Long for the
     * signed and unsigned integer types, Float, Double, String or byte[]. It may be null only for
     * STRING and BYTE_ARRAY.
     */
    private Object              mValue;
    private String              mId;
    private String              mName;
    private String              mDescription;
    private boolean             mIsCollect;
    private boolean             mReadable;
    private boolean             mWritable;

    /**
     * Source marker: 1 means cloud, -1 means local, and the default 0 is treated as unknown by
     * parseDataPoints' logging.
     */
    private int                 mFrom;

    static {
        sDefaultTypeIndexMap.put(DataPointValueType.BOOL, 0);
        sDefaultTypeIndexMap.put(DataPointValueType.BYTE, 0);
        sDefaultTypeIndexMap.put(DataPointValueType.SHORT, 1);
        sDefaultTypeIndexMap.put(DataPointValueType.USHORT, 2);
        sDefaultTypeIndexMap.put(DataPointValueType.INT, 3);
        sDefaultTypeIndexMap.put(DataPointValueType.UINT, 4);
        sDefaultTypeIndexMap.put(DataPointValueType.LONG, 5);
        sDefaultTypeIndexMap.put(DataPointValueType.ULONG, 6);
        sDefaultTypeIndexMap.put(DataPointValueType.FLOAT, 7);
        sDefaultTypeIndexMap.put(DataPointValueType.DOUBLE, 8);
        sDefaultTypeIndexMap.put(DataPointValueType.STRING, 9);
        sDefaultTypeIndexMap.put(DataPointValueType.BYTE_ARRAY, 10);

        sValueLengthMap.put(DataPointValueType.BOOL, 1);
        sValueLengthMap.put(DataPointValueType.BYTE, 1);
        sValueLengthMap.put(DataPointValueType.SHORT, 2);
        sValueLengthMap.put(DataPointValueType.USHORT, 2);
        sValueLengthMap.put(DataPointValueType.INT, 4);
        sValueLengthMap.put(DataPointValueType.UINT, 4);
        sValueLengthMap.put(DataPointValueType.LONG, 8);
        sValueLengthMap.put(DataPointValueType.ULONG, 8);
        sValueLengthMap.put(DataPointValueType.FLOAT, 4);
        sValueLengthMap.put(DataPointValueType.DOUBLE, 8);
    }

    /**
     * 构建 datapoint
     *
     * @param index     编号
     * @param typeIndex 类型索引(0~10)
     */
    public XLinkCoreDataPoint(int index, int typeIndex) {
        mIndex = index;
        mTypeIndex = typeIndex;
        // Wire type index 0 always gives BYTE, never BOOL. Any index outside 0..10 throws, and
        // that includes the 11..15 a 4-bit header field can carry.
        switch (typeIndex) {
            case 0:
                mType = DataPointValueType.BYTE;
                break;
            case 1:
                mType = DataPointValueType.SHORT;
                break;
            case 2:
                mType = DataPointValueType.USHORT;
                break;
            case 3:
                mType = DataPointValueType.INT;
                break;
            case 4:
                mType = DataPointValueType.UINT;
                break;
            case 5:
                mType = DataPointValueType.LONG;
                break;
            case 6:
                mType = DataPointValueType.ULONG;
                break;
            case 7:
                mType = DataPointValueType.FLOAT;
                break;
            case 8:
                mType = DataPointValueType.DOUBLE;
                break;
            case 9:
                mType = DataPointValueType.STRING;
                break;
            case 10:
                mType = DataPointValueType.BYTE_ARRAY;
                break;
            default:
                throw new IllegalArgumentException("type index isn't supported");
        }

        // Starts the value at the type's default, e.g. (byte) 0 for BYTE and null for STRING.
        resetValue();
    }

    /**
     * 构建 datapoint
     *
     * @param index 编号
     * @param type  类型
     */
    public XLinkCoreDataPoint(int index, DataPointValueType type) {
        mIndex = index;
        mType = type;
        // The type index comes from the default map, so BOOL gets 0, the same as BYTE.
        mTypeIndex = sDefaultTypeIndexMap.get(type);

        resetValue();
    }

    /**
     * 构建 datapoint
     *
     * @param index 编号
     * @param type  类型
     * @param value 值
     */
    public XLinkCoreDataPoint(int index, DataPointValueType type, Object value) {
        mIndex = index;
        mType = type;
        mTypeIndex = sDefaultTypeIndexMap.get(type);

        // This can throw ClassCastException when the value's boxed class doesn't match the type,
        // e.g. an Integer given for SHORT. A null value resets to the default instead.
        setValue(value);
    }

    public int getIndex() {
        return mIndex;
    }

    public int getTypeIndex() {
        return mTypeIndex;
    }

    public DataPointValueType getType() {
        return mType;
    }

    public Object getValue() {
        // BOOL values are stored as a Byte, so they are exposed as a Boolean (non-zero is true).
        // Every other type returns the stored object unchanged.
        if (mType == DataPointValueType.BOOL && mValue instanceof Byte) {
            return getAsBoolean(false);
        }
        return mValue;
    }

    public Object getRawValue() {
        return mValue;
    }

    /**
     * Swallows the type and class errors of getAsBoolean() and returns defVal instead, e.g. defVal
     * for a point of type INT.
     */
    public boolean getAsBoolean(boolean defVal) {
        boolean result = defVal;
        try {
            result = getAsBoolean();
        } catch (Exception e) {
        }
        return result;
    }

    public byte getAsByte(byte defVal) {
        byte result = defVal;
        try {
            result = getAsByte();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * bool 值是否是 true
     *
     * @return 仅在 type == BOOL 或者 type == BYTE 时返回
     */
    public boolean getAsBoolean() throws UnsupportedOperationException, ClassCastException {
        if (mType != DataPointValueType.BYTE && mType != DataPointValueType.BOOL) {
            throw new UnsupportedOperationException("dataPoint type is not byte or bool");
        }
        // Any non-zero byte counts as true. The ClassCastException branch is reached only if
        // mValue holds something other than a Byte.
        if (mValue instanceof Byte) {
            return ((Byte) mValue).byteValue() != 0;
        } else {
            throw new ClassCastException("value is not match the type");
        }
    }

    /**
     * byte 值
     *
     * @return 仅在 type == BOOL 或者 type == BYTE 时返回
     */
    public byte getAsByte() throws UnsupportedOperationException {
        if (mType != DataPointValueType.BYTE && mType != DataPointValueType.BOOL) {
            throw new UnsupportedOperationException("dataPoint type is not byte or bool");
        }
        return (Byte) mValue;
    }

    public boolean isFromCloud() {
        // Compares against the markers stored by setFromWhere or parseDataPoints: 1 for cloud, -1
        // for local.
        return mFrom == 1;
    }

    public boolean isFromLocal() {
        return mFrom == -1;
    }

    public int getFromWhere() {
        return mFrom;
    }

    public void setFromWhere(int from) {
        mFrom = from;
    }

    /**
     * Re-validates the current value against the new type. BYTE to BOOL keeps the Byte and returns
     * true. INT to STRING fails the instanceof check, so the value is reset (here to null) and the
     * method returns false.
     */
    public boolean setType(DataPointValueType type) {
        mType = type;
        mTypeIndex = sDefaultTypeIndexMap.get(type);
        try {
            setValue(mValue);
        } catch (ClassCastException e) {
            resetValue();
            return false;
        }
        return true;
    }

    /**
     * 设置数据点值
     *
     * @param value 值
     */
    public void setValue(Object value) {
        // A null input means "reset to default" and never throws.
        if (value == null) {
            resetValue();
            return;
        }
        switch (mType) {
            case BOOL:
            case BYTE:
                if (value instanceof Byte) {
                    mValue = value;
                    return;
                } else if (value instanceof Boolean) {
                    // A Boolean is stored as byte 1 or 0, so BOOL and BYTE points share one
                    // representation and toBytes can write either as a single byte.
                    mValue = ((Boolean) value) ? (byte) 1 : (byte) 0;
                    return;
                }
                break;
            case USHORT:
            // Unsigned types accept the same signed boxed class as their signed partner. The
            // stored bits are kept as-is and are not range-checked against the unsigned meaning.
            case SHORT:
                if (value instanceof Short) {
                    mValue = value;
                    return;
                }
                break;
            case UINT:
            case INT:
                if (value instanceof Integer) {
                    mValue = value;
                    return;
                }
                break;
            case ULONG:
            case LONG:
                if (value instanceof Long) {
                    mValue = value;
                    return;
                }
                break;
            case FLOAT:
                if (value instanceof Float) {
                    mValue = value;
                    return;
                }
                break;
            case DOUBLE:
                if (value instanceof Double) {
                    mValue = value;
                    return;
                }
                break;
            case STRING:
                if (value instanceof String) {
                    mValue = value;
                    return;
                }
                break;
            case BYTE_ARRAY:
                if (value instanceof byte[]) {
                    mValue = value;
                    return;
                }
                break;
            default:
                break;
        }

        // It is reached only when no case accepted the value, and mValue stays as it was before
        // the call.
        throw new ClassCastException("set " + value.getClass().getSimpleName() + " with type " + mType);
    }

    public void resetValue() {
        // Numeric types get a zero of their own boxed class so later casts in toBytes succeed.
        // STRING and BYTE_ARRAY become null, which toBytes encodes with length 0.
        switch (mType) {
            case BYTE:
            case BOOL:
                mValue = (byte) 0;
                break;
            case SHORT:
                mValue = (short) 0;
                break;
            case USHORT:
                mValue = (short) 0;
                break;
            case INT:
                mValue = 0;
                break;
            case UINT:
                mValue = 0;
                break;
            case LONG:
                mValue = 0L;
                break;
            case ULONG:
                mValue = 0L;
                break;
            case FLOAT:
                mValue = 0F;
                break;
            case DOUBLE:
                mValue = 0.0;
                break;
            case STRING:
                mValue = null;
                break;
            case BYTE_ARRAY:
                mValue = null;
                break;
        }
    }

    /**
     * Requires the same index; equals looks only at mIndex. A null or different-index argument
     * throws ClassCastException rather than returning false. The other point's type picks how the
     * values are compared.
     */
    public boolean compareValue(XLinkCoreDataPoint otherDp) {
        if (equals(otherDp)) {
            switch (otherDp.getType()) {
                case BOOL:
                case BYTE:
                case SHORT:
                case USHORT:
                case INT:
                case UINT:
                case LONG:
                case ULONG:
                case FLOAT:
                case DOUBLE:
                    // Numeric types compare the raw boxed objects, so a BOOL stored as Byte 1
                    // matches another Byte 1.
                    return CommonUtil.isObjEquals(otherDp.getRawValue(), getRawValue());
                case STRING:
                    return CommonUtil.isObjEquals(otherDp.getValue(), getValue());
                case BYTE_ARRAY:
                    // Byte arrays are compared by content: two null arrays are equal, and one null
                    // against an empty array is not.
                    return Arrays.equals((byte[]) otherDp.getValue(), (byte[]) getValue());
                default:
                    throw new ClassCastException("invalid type:" + otherDp.getType());
            }
        } else {
            throw new ClassCastException("compare two data point with different type");
        }
    }

    /**
     * 将 datapoint 转换为字节数组
     *
     * @return 字节数组
     */
    public byte[] toBytes() {
        // A null value is reset first. For numeric types this restores the zero that the casts
        // below need; for STRING and BYTE_ARRAY it stays null and is written as zero length.
        if (mValue == null) {
            resetValue();
        }
        byte dpIndex = (byte) getIndex();
        int typeIndex = resolveTypeIndex(getTypeIndex(), getType());
        int valueLen = resolveValueLen(getType(), getValue());

        // The size is exact: 3 header bytes plus the value length. An INT value therefore takes 7
        // bytes and an empty string 3.
        ByteBuffer byteBuffer = ByteBuffer.allocate(3/*dpIndex+lenAndTypeIndex*/ + valueLen);
        byteBuffer.put(dpIndex);
        // Packs the type index into the top 4 bits and the length into the low 12 bits. Index 5,
        // INT, value 7 gives header (3 << 12) | 4 = 0x3004 and bytes 05 30 04 00 00 00 07.
        // parseDataPoints reads back only 12 length bits, so round-tripping needs a length of at
        // most 4095.
        byteBuffer.putShort((short) ((typeIndex << 12) | valueLen));
        switch (getType()) {
            case BOOL:
            case BYTE:
                byteBuffer.put((Byte) mValue);
                break;
            case SHORT:
            case USHORT:
                byteBuffer.putShort((Short) mValue);
                break;
            case INT:
            case UINT:
                byteBuffer.putInt((Integer) mValue);
                break;
            case LONG:
            case ULONG:
                byteBuffer.putLong((Long) mValue);
                break;
            case FLOAT:
                byteBuffer.putFloat((Float) mValue);
                break;
            case DOUBLE:
                byteBuffer.putDouble((Double) mValue);
                break;
            case STRING:
                if (mValue != null) {
                    // The header length was measured from the UTF-8 encoding in resolveValueLen,
                    // so the bytes written here must match that count for the buffer to fill
                    // exactly.
                    byteBuffer.put(StringUtil.getBytes((String) mValue));
                }
                break;
            case BYTE_ARRAY:
                if (mValue != null) {
                    byteBuffer.put((byte[]) mValue);
                }
                break;
            default:
                break;
        }
        return byteBuffer.array();
    }

    /**
     * Returns false and changes nothing when define is null or has another index.
     */
    public boolean applyInfo(XLinkCoreDataPoint define) {
        if (define != null && define.getIndex() == this.getIndex()) {
            // Only a BYTE point parsed from the wire (type index 0) is upgraded to BOOL when its
            // definition says BOOL. The stored Byte still passes setValue, so the value survives.
            if (this.getType() == DataPointValueType.BYTE && define.getType() == DataPointValueType.BOOL) {
                this.setType(DataPointValueType.BOOL);
            }

            // Copies metadata only. Index, value, type index and source marker stay those of this
            // point.
            this.setId(define.getId());
            this.setName(define.getName());
            this.setMax(define.getMax());
            this.setMin(define.getMin());
            this.setDescription(define.getDescription());
            this.setSymbol(define.getSymbol());
            this.setCollect(define.isCollect());
            this.setReadable(define.isReadable());
            this.setWritable(define.isWritable());

            return true;
        }

        return false;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public void setSymbol(String mSymbol) {
        this.mSymbol = mSymbol;
    }

    public boolean isCollect() {
        return mIsCollect;
    }

    public void setCollect(boolean collect) {
        this.mIsCollect = collect;
    }

    public long getMin() {
        return mMin;
    }

    public void setMin(long min) {
        this.mMin = min;
    }

    public long getMax() {
        return mMax;
    }

    public void setMax(long max) {
        this.mMax = max;
    }

    public boolean isReadable() {
        return mReadable;
    }

    public void setReadable(boolean readable) {
        this.mReadable = readable;
    }

    public boolean isWritable() {
        return mWritable;
    }

    public void setWritable(boolean writable) {
        this.mWritable = writable;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    @Override
    public XLinkCoreDataPoint clone() {
        try {
            // Object.clone makes a shallow copy, so a BYTE_ARRAY value is the same array in both
            // points.
            return (XLinkCoreDataPoint) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XLinkCoreDataPoint)) return false;

        XLinkCoreDataPoint that = (XLinkCoreDataPoint) o;

        // Identity is the index alone: points with the same index but different types or values
        // are equal, and a set keeps only one of them.
        return mIndex == that.mIndex;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the hash is the index.
        return mIndex;
    }

    @Override
    public String toString() {
        // Builds a JSON-like string. String fields are wrapped in quotes without escaping, so a
        // null name appears as "null".
        StringBuilder sb = new StringBuilder(250);
        sb.append("{")
                .append("\"index\"")
                .append(":")
                .append(mIndex)
                .append(",\"typeIndex\"")
                .append(":")
                .append(mTypeIndex)
                .append(",\"type\"")
                .append(":")
                .append("\"")
                .append(mType)
                .append("\"")
                .append(",\"value\"")
                .append(":")
                .append(mValue)
                .append(",\"symbol\"")
                .append(":")
                .append("\"")
                .append(mSymbol)
                .append("\"")
                .append(",\"min\"")
                .append(":")
                .append(mMin)
                .append(",\"max\"")
                .append(":")
                .append(mMax)
                .append(",\"name\"")
                .append(":")
                .append("\"")
                .append(mName)
                .append("\"")
                .append(",\"desc\"")
                .append(":")
                .append("\"")
                .append(mDescription)
                .append("\"")
                .append("}");
        return sb.toString();
    }

    /**
     * 打包 datapoints 成字节数组
     *
     * @param dataPoints datapoints
     * @return 字节数组
     */
    public static byte[] packetDataPoints(Collection<? extends XLinkCoreDataPoint> dataPoints) {
        // Null or empty input yields a zero-length array, not null.
        byte[] result = new byte[0];

        if (dataPoints == null || dataPoints.size() == 0) {
            return result;
        }

        int len = 0;
        List<byte[]> bytesList = new ArrayList<>(dataPoints.size());
        for (XLinkCoreDataPoint dataPoint : dataPoints) {
            // Null elements are skipped. The remaining points are concatenated in the collection's
            // iteration order.
            if (dataPoint != null) {
                byte[] dpData = dataPoint.toBytes();
                bytesList.add(dpData);
                len += dpData.length;
            }
        }

        // The first pass totalled the encoded lengths, so this buffer is filled exactly; e.g. an
        // INT point and a BOOL point give 7 + 4 = 11 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(len);
        for (byte[] data : bytesList) {
            byteBuffer.put(data);
        }

        result = byteBuffer.array();

        return result;
    }

    /**
     * 解析 datapoints
     *
     * @param data 字节数组
     * @param from 数据来源
     * @return 解析出的 datapoints
     */
    public static List<XLinkCoreDataPoint> parseDataPoints(byte[] data, int from) {
        // The returned list is always non-null. A null or empty input returns it empty.
        List<XLinkCoreDataPoint> list = new ArrayList<>();
        if (data == null || data.length == 0) {
            return list;
        }
        String msg = "parse dataPoint from = " + from;
        if (from == 1) {
            msg += "(FROM_CLOUD)";
        } else if (from == -1) {
            msg += "(FROM_LOCAL)";
        } else {
            msg += "(FROM_UNKNOWN)";
        }

        XLog.d(TAG, msg);

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        try {
            // Each loop reads one entry laid out as toBytes writes it, until the whole array has
            // been consumed.
            while (byteBuffer.position() < byteBuffer.capacity()) {
                byte index = byteBuffer.get();
                short typeAndLen = byteBuffer.getShort();
                // The low 12 bits are the value length (0..4095). A truncated value makes get
                // throw BufferUnderflowException.
                byte[] valueData = new byte[typeAndLen & 0xfff];
                byteBuffer.get(valueData);
                // The top 4 bits are the type index. Shifting the short sign-extends, so the & 0xf
                // mask is needed; e.g. header 0xA003 becomes -24573, and (-24573 >> 12) & 0xf = 10
                // (BYTE_ARRAY).
                XLinkCoreDataPoint result = parse(index, (typeAndLen >> 12) & 0xf, valueData);
                result.setFromWhere(from);
                list.add(result);
            }
            XLog.d(TAG, "dps:" + Arrays.toString(list.toArray()));
        } catch (Exception e) {
            e.printStackTrace();
            XLog.d("dataPoint", "parse dataPoint error data --> \n" + ByteUtil.bytesToHex(data));
        }
        return list;
    }

    public static XLinkCoreDataPoint parse(byte index, int typeIndex, byte[] data) {
        // index & 0xff restores indexes 128..255 that were stored as negative bytes, e.g. byte -56
        // becomes 200.
        XLinkCoreDataPoint result = new XLinkCoreDataPoint((index & 0xff), typeIndex);
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        switch (result.getType()) {
            case BOOL:
            case BYTE:
                // The value is set directly rather than through setValue, because the boxed class
                // produced by the buffer already matches the type. Extra bytes beyond the type's
                // width are ignored.
                result.mValue = byteBuffer.get();
                break;
            case SHORT:
            case USHORT:
                result.mValue = byteBuffer.getShort();
                break;
            case INT:
            case UINT:
                result.mValue = byteBuffer.getInt();
                break;
            case LONG:
            case ULONG:
                result.mValue = byteBuffer.getLong();
                break;
            case FLOAT:
                result.mValue = byteBuffer.getFloat();
                break;
            case DOUBLE:
                result.mValue = byteBuffer.getDouble();
                break;
            case STRING:
                // The full value slice is decoded as the string. A zero-length slice is decoded
                // through StringUtil's empty-default helper.
                result.mValue = StringUtil.getStringEmptyDefault(data);
                break;
            case BYTE_ARRAY:
                // The array is kept by reference, not copied. parseDataPoints passes a fresh slice
                // for each entry.
                result.mValue = data;
                break;
            default:
                break;
        }

        return result;
    }

    private static int resolveTypeIndex(int typeIndex, DataPointValueType type) {
        // A type index of -1 falls back to the default for the type. Any other value is used as
        // stored.
        if (typeIndex == -1) {
            typeIndex = sDefaultTypeIndexMap.get(type);
        }
        return typeIndex;
    }

    /**
     * STRING uses the UTF-8 byte count, so "é" is 2 bytes, not 1. BYTE_ARRAY uses the array
     * length, null counts as 0 for both, and every other type takes its fixed width from
     * sValueLengthMap.
     */
    private static int resolveValueLen(DataPointValueType type, Object value) {
        int len;
        if (type == DataPointValueType.STRING) {
            if (value != null) {
                len = ((String) value).getBytes(sCharsetUtf8).length;
            } else {
                len = 0;
            }
        } else if (type == DataPointValueType.BYTE_ARRAY) {
            if (value != null) {
                len = ((byte[]) value).length;
            } else {
                len = 0;
            }
        } else {
            len = sValueLengthMap.get(type);
        }
        return len;
    }

    public static boolean hasCloudDpTemplateFlag(byte localTemplateVersion) {
        // Tests bit 7 of the template version byte. The byte is widened with sign extension, but
        // the mask leaves 128 when the bit is set, so the > 0 check works; e.g. 0xA0 sets bits 7
        // and 5.
        return (localTemplateVersion & (1 << 7)) > 0;
    }

    public static boolean hasLocalDpFlag(byte localTemplateVersion) {
        // Tests bit 6 of the same byte; 0x40 gives true.
        return (localTemplateVersion & (1 << 6)) > 0;
    }

    public static boolean hasLocalDpTemplateFlag(byte localTemplateVersion) {
        // Tests bit 5 of the same byte; 0x20 gives true.
        return (localTemplateVersion & (1 << 5)) > 0;
    }

    /**
     * Tests bit 7 of the name version byte, in the same way as hasCloudDpTemplateFlag.
     */
    public static boolean hasLocalNameFlag(byte localNameVersion) {
        return (localNameVersion & (1 << 7)) > 0;
    }
}
