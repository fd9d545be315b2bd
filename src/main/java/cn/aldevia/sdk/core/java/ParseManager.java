/*
 * Decodes big-endian bytes into model objects in the same field order PacketManager writes.
 * getFrameType and getTlvType peek at a type, optionally restoring the position so a caller can
 * choose a parser and then re-read from the start. The ByteBuffer parsers consume from the current
 * position and propagate BufferUnderflowException. The byte[] probe-result entry points instead
 * wrap the array and return null when input runs short. Length-prefixed fields go through
 * getBytes, which yields null rather than an empty array for non-positive lengths.
 */
package cn.aldevia.sdk.core.java;

import cn.aldevia.sdk.core.java.models.frame.FrameDeviceDiscover;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceNotify;
import cn.aldevia.sdk.core.java.models.frame.FrameHeader;
import cn.aldevia.sdk.core.java.models.tlv.TLVHeader;
import cn.aldevia.sdk.core.java.models.tlv.TLVResultHeader;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceNotify;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeCloudResult;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeResult;
import cn.aldevia.sdk.core.java.models.xlink.XLinkHeader;
import cn.aldevia.sdk.core.java.models.xlink.XLinkHeaderHolder;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 解析器
 */
public enum ParseManager {

    INSTANCE;

    public static ParseManager getInstance() {
        return INSTANCE;
    }

    /**
     * When length is zero or negative, nothing is consumed and null is returned. Lengths are read
     * as signed shorts, so a prefix above 32767 arrives negative and takes this path. Otherwise it
     * throws if fewer than length bytes remain.
     */
    private byte[] getBytes(ByteBuffer buffer, int length) {
        if (length > 0) {
            byte[] content = new byte[length];
            buffer.get(content);
            return content;
        }
        return null;
    }

    /**
     * @param reset  是否重置
     */
    public byte getFrameType(ByteBuffer buffer, boolean reset) throws BufferUnderflowException {
        // If reset is true, the position returns to the type byte so a full parse reads it again;
        // if false, the byte stays consumed. An empty buffer returns -1 and moves nothing.
        byte frameType;
        if (buffer.remaining() >= 1) {
            int position = buffer.position();
            frameType = buffer.get();
            if (reset) {
                ((Buffer) buffer).position(position);
            }
        } else {
            frameType = -1;
        }
        return frameType;
    }

    /**
     * @param reset  是否重置
     */
    public short getTlvType(ByteBuffer buffer, boolean reset) throws BufferUnderflowException {
        // Behaves like getFrameType but reads 2 bytes. With fewer than 2 bytes remaining it
        // returns -1.
        short tlvType;
        if (buffer.remaining() >= 2) {
            int position = buffer.position();
            tlvType = buffer.getShort();
            if (reset) {
                ((Buffer) buffer).position(position);
            }
        } else {
            tlvType = -1;
        }
        return tlvType;
    }

    /**
     * 尝试解析xlink头，返回xlink头部的位置，buffer的位置并会还原
     *
     * @return xlink头部的位置，-1失败
     */
    public int tryParseXlinkHeader(ByteBuffer buffer) {
        // Parses a whole header into a throwaway holder and compares its tag. On success it
        // returns the offset just past the option content. For example, starting at 0 with a
        // 4-byte tag and 2 option bytes, it returns 4+1+2+2 = 9. The finally block restores the
        // start position even on underflow.
        int defPosition = buffer.position();
        XLinkHeader xLinkHeader = new XLinkHeaderHolder();
        int position;
        try {
            parseXlinkHeader(buffer, xLinkHeader);
            if (Arrays.equals(xLinkHeader.xlinkTag, XLinkHeader.XLINK_HEADER_TAG_BYTES)) {
                position = buffer.position();
            } else {
                position = -1;
            }
        } catch (BufferUnderflowException e) {
            position = -1;
        } finally {
            ((Buffer) buffer).position(defPosition);
        }
        return position;
    }

    /**
     * frameLen is read but not checked against remaining().
     */
    public void parseFrameHeader(ByteBuffer buffer, FrameHeader frameHeader) throws BufferUnderflowException {
        frameHeader.frameType = buffer.get();
        frameHeader.frameLen = buffer.getShort();
    }

    public void parseTlvHeader(ByteBuffer buffer, TLVHeader tlvHeader) throws BufferUnderflowException {
        tlvHeader.packetType = buffer.getShort();
        tlvHeader.packetLen = buffer.getShort();
    }

    /**
     * After the TLV header it reads a 4-byte timestamp, 2-byte msgId and 1-byte ret.
     */
    public void parseTlvResultHeader(ByteBuffer buffer, TLVResultHeader tlvResultHeader) throws BufferUnderflowException {
        parseTlvHeader(buffer, tlvResultHeader);
        tlvResultHeader.timestamp = buffer.getInt();
        tlvResultHeader.msgId = buffer.getShort();
        tlvResultHeader.ret = buffer.get();
    }

    /**
     * optionContent is null when optionLen is zero or negative, and then no option bytes are
     * consumed.
     */
    public void parseXlinkHeader(ByteBuffer buffer, XLinkHeader xLinkHeader) throws BufferUnderflowException {
        xLinkHeader.xlinkTag = getBytes(buffer, XLinkHeader.XLINK_HEADER_TAG_BYTES.length);
        xLinkHeader.version = buffer.get();
        xLinkHeader.optionLen = buffer.getShort();
        xLinkHeader.optionContent = getBytes(buffer, xLinkHeader.optionLen);
    }

    public FrameDeviceNotify parseFrameDeviceNotify(ByteBuffer buffer) throws BufferUnderflowException {
        FrameDeviceNotify data = new FrameDeviceNotify();
        parseFrameHeader(buffer, data);
        data.pidLen = buffer.getShort();
        data.pid = getBytes(buffer, data.pidLen);
        data.macLen = buffer.getShort();
        data.mac = getBytes(buffer, data.macLen);
        return data;
    }

    /**
     * mac is read only when frameType equals 1, matching packetFrameDeviceDiscover.
     */
    public FrameDeviceDiscover parseFrameDeviceDiscover(ByteBuffer buffer) throws BufferUnderflowException {
        FrameDeviceDiscover data = new FrameDeviceDiscover();
        parseFrameHeader(buffer, data);
        data.pidLen = buffer.getShort();
        data.pid = getBytes(buffer, data.pidLen);
        if (data.frameType == 1) {
            data.macLen = buffer.getShort();
            data.mac = getBytes(buffer, data.macLen);
        }
        return data;
    }

    /**
     * The nested frame is always parsed, so a notify with no frame after the fixed fields throws
     * underflow.
     */
    public TlvDeviceNotify parseTlvDeviceNotify(ByteBuffer buffer) throws BufferUnderflowException {
        TlvDeviceNotify data = new TlvDeviceNotify();
        parseTlvHeader(buffer, data);
        data.msgId = buffer.getShort();
        data.protocolVersion = buffer.get();
        data.bound = buffer.get();
        data.reserved = buffer.getShort();
        data.deviceNotify = parseFrameDeviceNotify(buffer);
        return data;
    }

    /**
     * flag and datapoints are read only when ret is 0; otherwise they keep their defaults.
     * datapoints takes everything left and is null if nothing remains. Short input returns null.
     */
    public TlvProbeResult parseTlvProbeResult(byte[] buffer) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
            TlvProbeResult data = new TlvProbeResult();
            parseTlvResultHeader(byteBuffer, data);
            if (data.ret == 0) {
                data.flag = byteBuffer.get();
                data.datapoints = getBytes(byteBuffer, byteBuffer.remaining());
            }
            return data;
        } catch (BufferUnderflowException e) {
            return null;
        }
    }

    /**
     * There is no result header or ret here. The timestamp comes after flag, unlike
     * TlvProbeResult, and everything remaining becomes datapoints.
     */
    public TlvProbeCloudResult parseTlvProbeCloudResult(byte[] buffer) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
            TlvProbeCloudResult data = new TlvProbeCloudResult();
            parseTlvHeader(byteBuffer, data);
            data.msgId = byteBuffer.getShort();
            data.flag = byteBuffer.get();
            data.timestamp = byteBuffer.getInt();
            data.datapoints = getBytes(byteBuffer, byteBuffer.remaining());
            return data;
        } catch (BufferUnderflowException e) {
            return null;
        }
    }
}
