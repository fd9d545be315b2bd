/*
 * Holds a cloud probe TLV: message id, a flag byte, a count of data-point indexes and one byte per
 * index. The flag carries the time-zone choice in bit 6 and the inverted template choice in bit 7.
 * getLength adds four fixed bytes plus the index array length to the header.
 */
package cn.aldevia.sdk.core.java.models.tlv;

import cn.aldevia.sdk.common.ByteUtil;

public class TlvProbeCloud extends TLVHeader<TlvProbeCloud> {

    /**
     * 扩展命令字
     */
    public short msgId;
    /**
     * 标志位
     */
    public byte flag;
    /**
     * 数据点索引个数
     */
    public byte count;
    /**
     * 数据点索引数组
     */
    public byte[] indexs;

    @Override
    public int getLength() {
        int length = super.getLength();
        length += 2;
        length += 1;
        length += 1;
        // e.g. two indexes give header length + 4 + 2.
        length += ByteUtil.getBytesLength(indexs);
        return length;
    }

    /**
     * 选择单位时区
     */
    public TlvProbeCloud setUnitTimeZone(boolean needUnitTimeZone) {
        // Bit 6 follows the argument directly, unlike the inverted bit 7 below.
        flag = ByteUtil.setBit(flag, 6,needUnitTimeZone);
        return this;
    }


    /**
     * 扩展命令字
     */
    public TlvProbeCloud setMsgId(short msgId) {
        this.msgId = msgId;
        return this;
    }

    /**
     * 是否需要模板 只有需要的时候指定
     */
    public TlvProbeCloud setDpTemplate(boolean isTemplate) {
        // Passing true clears bit 7; passing false sets it.
        flag = ByteUtil.setBit(flag, 7, !isTemplate);
        return this;
    }

    /**
     * 需要模板的ID
     */
    public TlvProbeCloud setDpIndexs(int... dpIndexs) {
        count = ByteUtil.intSubLastByte(dpIndexs != null ? dpIndexs.length : 0);
        // With a zero or null input, indexs is cleared so getLength does not count earlier values.
        int n = count & 0xFF;
        if (n > 0) {
            indexs = new byte[n];
            // Looping up to count keeps the indexs length equal to count.
            for (int i = 0; i < n; i++) {
                indexs[i] = ByteUtil.intSubLastByte(dpIndexs[i]);
            }
        } else {
            indexs = null;
        }
        return this;
    }

}
