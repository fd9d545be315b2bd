/*
 * Reads and writes a TLV packet in big-endian order: a two-byte type, a two-byte length, then that
 * many value bytes. parse fills a TLVPacket and returns the bytes consumed, and toBytes writes the
 * same fields into a buffer sized by parseLen. The layout matches the option frame except that the
 * type here is two bytes wide.
 */
package cn.aldevia.sdk.core.java.model.parse.model;

import cn.aldevia.sdk.core.java.model.TLVPacket;

import java.nio.ByteBuffer;

public class TLVPacketPacketParser {

    public static final TLVPacket parse(byte []data) throws Exception{
        TLVPacket t = new TLVPacket();
        parse(data , t);
        return t;
    }

    public static int parse(byte []data , TLVPacket t) throws Exception{
        // Reads past the end of data throw BufferUnderflowException, and the returned position
        // equals the header plus value length.
        ByteBuffer buffer = ByteBuffer.wrap(data,0,data.length-0);
        t.packetType = buffer.getShort();//TLV帧类型
        t.packetLen = buffer.getShort();//TLV帧长度
        // A negative packetLen, which is any wire value above 32767, makes this allocation throw
        // NegativeArraySizeException.
        byte[] pu1_packetValue = new byte[t.packetLen];//只解析指定长度的数据
        // With length zero, packetValue keeps whatever it held before.
        if (t.packetLen > 0){
            buffer.get(pu1_packetValue);
            t.packetValue = pu1_packetValue;//只解析当前长度所需的数据
        }
        return buffer.position();
    }

    public static byte []toBytes(TLVPacket t)throws Exception{
        if(t == null) return null;
        ByteBuffer buffer = ByteBuffer.allocate(TLVPacketPacketParser.parseLen(t));
        buffer.putShort(t.packetType);
        buffer.putShort(t.packetLen);
        // Zero padding keeps the written size equal to parseLen when no value is set.
        if (t.packetValue == null || t.packetValue.length == 0){
            buffer.put(new byte[t.packetLen]);
        }else{
            buffer.put(t.packetValue);
        }
        return buffer.array();
    }

    public static int parseLen(TLVPacket t){
        if(t == null) return 0;
        int len = 0;
        // e.g. packetLen 10 gives 2+2+10 = 14 bytes.
        len += 2;
        len += 2;
        len += t.packetLen;
        return len;
    }
}
