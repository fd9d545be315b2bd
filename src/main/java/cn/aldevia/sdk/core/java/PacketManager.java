/*
 * Turns probe requests and device frames into byte arrays in ByteBuffer's default big-endian
 * order. packet() picks a packer by the object's runtime type. The probe packers allocate a buffer
 * sized by getLength(), write the TLV header and then the fields, and return the backing array.
 * The other packet* methods write into a caller-supplied buffer at its current position. They
 * nest: TLV header, TLV fields, then an optional frame with its own header. Both header packers
 * recompute their length field from getLength(), so payload fields must be set before packing.
 */
package cn.aldevia.sdk.core.java;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceDiscover;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceNotify;
import cn.aldevia.sdk.core.java.models.frame.FrameHeader;
import cn.aldevia.sdk.core.java.models.tlv.TLVHeader;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceConnect;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceDiscover;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceNotify;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbe;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeCloud;
import cn.aldevia.sdk.core.java.models.xlink.XLinkHeader;
import cn.aldevia.sdk.core.java.models.xlink.XLinkHeaderHolder;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 数据包管理器
 * 负责打包数据
 */
public enum PacketManager {

    INSTANCE;

    public static PacketManager getInstance() {
        return INSTANCE;
    }

    /**
     * TlvProbe is tested before TlvProbeCloud. Any other type, and null (isInstance is false for
     * null), returns ByteUtil.EMPTY_BYTES.
     */
    public byte[] packet(Object obj) {
        if (TlvProbe.class.isInstance(obj)) {
            return packetTlvProbe((TlvProbe) obj);
        } else if (TlvProbeCloud.class.isInstance(obj)) {
            return packetTlvProbeCloud((TlvProbeCloud) obj);
        }
        return ByteUtil.EMPTY_BYTES;
    }

    /**
     * A null array writes nothing, but callers still write its length field from the model, so
     * that field must agree with the array.
     */
    private void putBytes(ByteBuffer buffer, byte[] data) {
        if (data != null) {
            buffer.put(data);
        }
    }

    /**
     * The 3 subtracted is the 1-byte type plus the 2-byte length written here. For example,
     * getLength() 20 gives frameLen 17. The value passes through ByteUtil.intSubLastShort before
     * it is stored.
     */
    public void packetFrameHeader(ByteBuffer buffer, FrameHeader frameHeader) throws BufferUnderflowException {
        frameHeader.frameLen = ByteUtil.intSubLastShort(frameHeader.getLength() - 3);//实际内容长度
        buffer.put(frameHeader.frameType);
        buffer.putShort(frameHeader.frameLen);
    }

    /**
     * The 4 subtracted is the 2-byte type plus the 2-byte length. For example, getLength() 12
     * gives packetLen 8.
     */
    public void packetTlvHeader(ByteBuffer buffer, TLVHeader tlvHeader) throws BufferUnderflowException {
        tlvHeader.packetLen = ByteUtil.intSubLastShort(tlvHeader.getLength() - 4);//实际内容长度
        buffer.putShort(tlvHeader.packetType);
        buffer.putShort(tlvHeader.packetLen);
    }

    /**
     * Unlike the other two header packers, optionLen is written as stored, not derived, so the
     * caller must keep it in step with optionContent.
     */
    public void packetXlinkHeader(ByteBuffer buffer, XLinkHeader xlinkHeader) throws BufferUnderflowException {
        putBytes(buffer, xlinkHeader.xlinkTag);
        buffer.put(xlinkHeader.version);
        buffer.putShort(xlinkHeader.optionLen);
        putBytes(buffer, xlinkHeader.optionContent);
    }

    /**
     * pid and mac are each a 2-byte length followed by the bytes. The length comes from pidLen or
     * macLen, not from the array length.
     */
    public void packetFrameDeviceNotify(ByteBuffer buffer, FrameDeviceNotify deviceNotify) throws BufferUnderflowException {
        packetFrameHeader(buffer, deviceNotify);
        buffer.putShort(deviceNotify.pidLen);
        putBytes(buffer, deviceNotify.pid);
        buffer.putShort(deviceNotify.macLen);
        putBytes(buffer, deviceNotify.mac);
    }

    /**
     * The mac section exists only when frameType equals 1. parseFrameDeviceDiscover applies the
     * same test, so the two must change together.
     */
    public void packetFrameDeviceDiscover(ByteBuffer buffer, FrameDeviceDiscover deviceDiscover) throws BufferUnderflowException {
        packetFrameHeader(buffer, deviceDiscover);
        buffer.putShort(deviceDiscover.pidLen);
        putBytes(buffer, deviceDiscover.pid);
        if (deviceDiscover.frameType == 1) {
            buffer.putShort(deviceDiscover.macLen);
            putBytes(buffer, deviceDiscover.mac);
        }
    }

    /**
     * Capacity is the header length plus allocateLen. The buffer comes back positioned just after
     * the header, with exactly allocateLen bytes left for the body. optionLen is taken from
     * ByteUtil.getBytesLengthForShort(optionContent).
     */
    public ByteBuffer packetDefaultXlinkHeader(int allocateLen, byte[] optionContent) throws BufferUnderflowException {
        XLinkHeader xLinkHeaderHolder = new XLinkHeaderHolder();
        xLinkHeaderHolder.optionLen = ByteUtil.getBytesLengthForShort(optionContent);
        xLinkHeaderHolder.optionContent = optionContent;
        ByteBuffer buffer = ByteBuffer.allocate(xLinkHeaderHolder.getLength() + allocateLen);
        packetXlinkHeader(buffer, xLinkHeaderHolder);
        return buffer;
    }

    /**
     * The nested frame, with its own header, is appended after the fixed TLV fields only when
     * present.
     */
    public void packetTlvDeviceNotify(ByteBuffer buffer, TlvDeviceNotify deviceNotify) throws BufferUnderflowException {
        packetTlvHeader(buffer, deviceNotify);
        buffer.putShort(deviceNotify.msgId);
        buffer.put(deviceNotify.protocolVersion);
        buffer.put(deviceNotify.bound);
        buffer.putShort(deviceNotify.reserved);
        if (deviceNotify.deviceNotify != null) {
            packetFrameDeviceNotify(buffer, deviceNotify.deviceNotify);
        }
    }

    /**
     * Same layout as the notify packer but without the bound byte. The frame follows only when
     * present.
     */
    public void packetTlvDeviceDiscover(ByteBuffer buffer, TlvDeviceDiscover deviceDiscover) throws BufferUnderflowException {
        packetTlvHeader(buffer, deviceDiscover);
        buffer.putShort(deviceDiscover.msgId);
        buffer.put(deviceDiscover.protocolVersion);
        buffer.putShort(deviceDiscover.reserved);
        if (deviceDiscover.deviceDiscover != null) {
            packetFrameDeviceDiscover(buffer, deviceDiscover.deviceDiscover);
        }
    }

    /**
     * A fixed-layout body with no nested frame.
     */
    public void packetTlvDeviceConnect(ByteBuffer buffer, TlvDeviceConnect deviceConnect) throws BufferUnderflowException {
        packetTlvHeader(buffer, deviceConnect);
        buffer.putShort(deviceConnect.msgId);
        buffer.put(deviceConnect.protocolVersion);
        buffer.putShort(deviceConnect.connectedPort);
        buffer.put(deviceConnect.gatewayId);
    }

    /**
     * The buffer is sized to exactly getLength(), so array() returns the whole packet. The
     * timestamp precedes msgId here, unlike in the cloud variant.
     */
    public byte[] packetTlvProbe(TlvProbe tlvProbe) {
        try {
            ByteBuffer buffer = ByteBuffer.allocate(tlvProbe.getLength());
            packetTlvHeader(buffer, tlvProbe);
            buffer.putInt(tlvProbe.timestamp);
            buffer.putShort(tlvProbe.msgId);
            buffer.put(tlvProbe.flag);
            buffer.put(tlvProbe.count);
            putBytes(buffer, tlvProbe.indexs);
            return buffer.array();
        } catch (BufferUnderflowException e) {
            return ByteUtil.EMPTY_BYTES;
        }
    }

    /**
     * Same as packetTlvProbe but with no timestamp field.
     */
    public byte[] packetTlvProbeCloud(TlvProbeCloud tlvProbe) {
        try {
            ByteBuffer buffer = ByteBuffer.allocate(tlvProbe.getLength());
            packetTlvHeader(buffer, tlvProbe);
            buffer.putShort(tlvProbe.msgId);
            buffer.put(tlvProbe.flag);
            buffer.put(tlvProbe.count);
            putBytes(buffer, tlvProbe.indexs);
            return buffer.array();
        } catch (BufferUnderflowException e) {
            return ByteUtil.EMPTY_BYTES;
        }
    }
}
