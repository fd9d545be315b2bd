/*
 * Holds a probe TLV: timestamp, message id, flag byte, a count of data-point indexes and one byte
 * per index. getLength adds eight fixed bytes and the index array length to the header.
 * setDpTemplate changes bit 7 of flag, and setDpIndexs keeps count and indexs in step.
 */
package cn.aldevia.sdk.core.java.models.tlv;

import cn.aldevia.sdk.common.ByteUtil;

public class TlvProbe extends TLVHeader<TlvProbe>{



    /** 时间戳 */
    public int timestamp;
    /** 扩展命令字 */
    public short msgId;
    /** 标志位 */
    public byte flag;
    /** 数据点索引个数 */
    public byte count;
    /** 数据点索引数组 */
    public byte[] indexs;


    @Override
    public int getLength() {
        int length = super.getLength();
        length += 4;
        length += 2;
        length += 1;
        length += 1;
        // indexs is counted by its real size, not by count; e.g. three indexes give header+8+3.
        length+=ByteUtil.getBytesLength(indexs);
        return length;
    }

    public TlvProbe setTimeStamp(int time){
        this.timestamp = time;
        return this;
    }
    /**
     * 扩展命令字
     */
    public TlvProbe setMsgId(short msgId){
        this.msgId = msgId;
        return this;
    }

    /**
     * 是否需要模板 只有需要的时候指定
     */
    public TlvProbe setDpTemplate(boolean isTemplate){
        // The argument is inverted, so passing true clears bit 7 and false sets it.
        flag = ByteUtil.setBit(flag, 7, !isTemplate);
        return this;
    }

    /**
     * 需要模板的ID
     */
    public TlvProbe setDpIndexs(int... dpIndexs){
        count = ByteUtil.intSubLastByte(dpIndexs != null ? dpIndexs.length : 0);
        // When count is not positive, indexs is cleared so getLength does not count it.
        int n = count & 0xFF;
        if(n > 0){
            indexs = new byte[n];
            // The loop runs to count, so indexs always has exactly count entries.
            for (int i=0;i<n;i++){
                indexs[i] = ByteUtil.intSubLastByte(dpIndexs[i]);
            }
        } else {
            indexs = null;
        }
        return this;
    }


}
