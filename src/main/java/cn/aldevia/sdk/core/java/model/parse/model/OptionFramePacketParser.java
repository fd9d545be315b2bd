/*
 * Reads and writes an option frame in type-length-value form, in big-endian order: a one-byte
 * type, a two-byte length, then that many value bytes. parse fills an OptionFrame and returns the
 * number of bytes it consumed. toBytes sizes its buffer from parseLen and writes the fields in the
 * same order parse reads them.
 */
package cn.aldevia.sdk.core.java.model.parse.model;

import cn.aldevia.sdk.core.java.model.OptionFrame;

import java.nio.ByteBuffer;

public class OptionFramePacketParser {

    public static final OptionFrame parse(byte []data) throws Exception{
        OptionFrame t = new OptionFrame();
        parse(data , t);
        return t;
    }

    public static int parse(byte []data , OptionFrame t) throws Exception{
        // ByteBuffer is big-endian by default, so the length is read high byte first; data shorter
        // than the header or value makes the reads throw BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.wrap(data,0,data.length-0);
        t.packetType = buffer.get();//Option帧类型
        t.packetLen = buffer.getShort();//Option帧长度
        // packetLen is a signed short, so a length above 32767 reads as negative and this
        // allocation throws NegativeArraySizeException.
        byte[] pu1_packetValue = new byte[t.packetLen];//对应的数据
        // A zero length leaves packetValue untouched, so a reused frame keeps its earlier value.
        if (t.packetLen > 0){
            buffer.get(pu1_packetValue);
            t.packetValue = pu1_packetValue;
        }
        return buffer.position();
    }

    public static byte []toBytes(OptionFrame t)throws Exception{
        if(t == null) return null;
        ByteBuffer buffer = ByteBuffer.allocate(OptionFramePacketParser.parseLen(t));
        buffer.put(t.packetType);
        buffer.putShort(t.packetLen);
        // A missing value is written as packetLen zero bytes so the output still matches the size
        // from parseLen.
        if (t.packetValue == null || t.packetValue.length == 0){
            buffer.put(new byte[t.packetLen]);
        }else{
            buffer.put(t.packetValue);
        }
        return buffer.array();
    }

    public static int parseLen(OptionFrame t){
        if(t == null) return 0;
        int len = 0;
        // One byte for the type and two for the length, e.g. packetLen 5 gives 1+2+5 = 8.
        len += 1;
        len += 2;
        len += t.packetLen;
        return len;
    }
}
