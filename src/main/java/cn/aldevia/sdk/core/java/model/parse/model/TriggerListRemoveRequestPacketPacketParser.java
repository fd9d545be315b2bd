/*
 * Reads and writes a trigger-list removal request. The TLV header is handled by
 * TLVHeaderPacketPacketParser, and the body follows it: a four-byte timestamp, a two-byte message
 * id, a one-byte trigger count and four bytes for each trigger id. parse reads the header first
 * and continues from the offset it returns. toBytes writes the header bytes and then the body, in
 * the same order, into a buffer sized by parseLen.
 */
package cn.aldevia.sdk.core.java.model.parse.model;

import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;
import cn.aldevia.sdk.core.model.TriggerListRemoveRequestPacket;

import java.nio.ByteBuffer;

public class TriggerListRemoveRequestPacketPacketParser{

    public static final TriggerListRemoveRequestPacket parse(byte []data) throws Exception {
        TriggerListRemoveRequestPacket t = new TriggerListRemoveRequestPacket();
        parse(data , t);
        return t;
    }

    public static int parse(byte[] data , TriggerListRemoveRequestPacket  t) throws Exception{
        // The header parser returns where the body starts; wrapping at that offset keeps positions
        // absolute, so the value returned below is an index into data just past the last trigger
        // id.
        int position = TLVHeaderPacketPacketParser.parse(data , t);
        ByteBuffer buffer = ByteBuffer.wrap(data,position,data.length-position);
        t.timestamp = buffer.getInt();//时间戳
        t.msgId = buffer.getShort();//消息id
        t.triggerCount = buffer.get();//触发id个数
        // Each trigger id takes 4 bytes, e.g. a count of 3 reads 12 bytes. The count byte is read
        // as unsigned.
        byte[] triggerIds = new byte[4*(t.triggerCount & 0xFF)];//触发id
        // A count of zero leaves triggerIds as it was.
        if (triggerIds.length > 0){
            buffer.get(triggerIds);
            t.triggerIds = triggerIds;
        }
        return buffer.position();
    }

    public static byte []toBytes(TriggerListRemoveRequestPacket t)throws Exception{
        if(t == null) return null;
        ByteBuffer buffer = ByteBuffer.allocate(TriggerListRemoveRequestPacketPacketParser.parseLen(t));
        // If the header yields null, nothing is written for it, but parseLen still reserved its
        // length.
        byte []tlvHeadBytes = TLVHeaderPacketPacketParser.toBytes(t);
        if(tlvHeadBytes != null)buffer.put(tlvHeadBytes);
        buffer.putInt(t.timestamp);
        buffer.putShort(t.msgId);
        buffer.put(t.triggerCount);
        // Missing ids are written as zeros so the output size matches parseLen.
        if (t.triggerIds == null || t.triggerIds.length == 0){
            buffer.put(new byte[4*(t.triggerCount & 0xFF)]);
        }else{
            buffer.put(t.triggerIds);
        }
        return buffer.array();
    }

    public static int parseLen(TriggerListRemoveRequestPacket t){
        if(t == null) return 0;
        int len = 0;
        len += 4;
        len += 2;
        len += 1;
        // e.g. a count of 3 gives 4+2+1+12 = 19 body bytes plus the header length.
        len += 4*(t.triggerCount & 0xFF);
        len += TLVHeaderPacketPacketParser.parseLen(t);
        return len;
    }
}
