/*
 * Converts a gateway-info response between bytes and a DeviceGatewayInfoResponsePacket. The layout
 * is a TLV header, msgId, bound, protocolVersion, length-prefixed mac and pid, three OptionFrame
 * records and, when model.hasExtendedInfo() holds, an ExtendedGatewayInfo. Each nested record is
 * decoded by its own parser from a copy of the remaining bytes. The outer buffer is then advanced
 * by the length that parser's parseLen reports for the result. toBytes and parseLen use the same
 * hasExtendedInfo() test, so the buffer they size and the bytes they write agree.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.DeviceGatewayInfoResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.ExtendedGatewayInfo;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class DeviceGatewayInfoResponsePacketPacketParser {

    /**
     * Rejects negative or overlong lengths; mac and pid lengths are signed bytes, so only 0 to 127
     * can pass.
     */
    private static void checkLength(ByteBuffer bb, int length) {
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static final DeviceGatewayInfoResponsePacket parse(byte[] data) throws Exception {
        DeviceGatewayInfoResponsePacket model = new DeviceGatewayInfoResponsePacket();
        parse(data, model);
        return model;
    }

    /**
     * Returns bb.position(), the absolute offset in data after the last record read, header
     * included.
     */
    public static int parse(byte[] data, DeviceGatewayInfoResponsePacket model) throws Exception {
        int currentPosition = 0;
        ByteBuffer bb;
        //parse TLVHeaderPacket
        currentPosition = TLVHeaderPacketPacketParser.parse(data, model);
        bb = ByteBuffer.wrap(data, currentPosition, data.length-currentPosition);

        //parse msgId
        model.msgId = bb.getShort();

        //parse bound
        model.bound = bb.get();

        //parse protocolVersion
        model.protocolVersion = bb.get();

        //parse macLen
        model.macLen = bb.get();

        //parse mac
        checkLength(bb, model.macLen);
        // A macLen byte of 0x80 reads as -128 and has already been rejected by checkLength, so the
        // array size here is never negative.
        byte[] byteMac = new byte[model.macLen];
        if (model.macLen > 0) {
            bb.get(byteMac);
            model.mac = byteMac;
        }

        //parse pidLen
        model.pidLen = bb.get();

        //parse pid
        checkLength(bb, model.pidLen);
        byte[] bytePid = new byte[model.pidLen];
        if (model.pidLen > 0) {
            bb.get(bytePid);
            model.pid = bytePid;
        }

        //parse keyExchangeMethod
        byte[] keyExchangeMethodBuffer = new byte[bb.remaining()];
        // slice() starts at the current position and leaves bb unmoved, so the OptionFrame parser
        // sees the frame's start at index 0; it gets all remaining bytes because the frame's size
        // is known only after parsing.
        bb.slice().get(keyExchangeMethodBuffer);
        OptionFrame keyExchangeMethodModel = OptionFramePacketParser.parse(keyExchangeMethodBuffer);
        model.keyExchangeMethod = keyExchangeMethodModel;
        int parseLength;
        // The consumed size is recomputed with parseLen from the parsed frame rather than taken
        // from parse, so it must equal what parse read for the next field to start at the right
        // byte.
        int keyExchangeMethodModelLength = OptionFramePacketParser.parseLen(keyExchangeMethodModel);
        // The cast below binds the call to Buffer.position(int); a position past the limit throws
        // IllegalArgumentException.
        parseLength = keyExchangeMethodModelLength;
        ((Buffer) bb).position(bb.position()+parseLength);

        //parse keyExchangeMaxPParamLength
        byte[] keyExchangeMaxPParamLengthBuffer = new byte[bb.remaining()];
        // Same copy, parse and advance steps as above, now for keyExchangeMaxPParamLength and then
        // encryptionMethod.
        bb.slice().get(keyExchangeMaxPParamLengthBuffer);
        OptionFrame keyExchangeMaxPParamLengthModel = OptionFramePacketParser.parse(keyExchangeMaxPParamLengthBuffer);
        model.keyExchangeMaxPParamLength = keyExchangeMaxPParamLengthModel;
        int keyExchangeMaxPParamLengthModelLength = OptionFramePacketParser.parseLen(keyExchangeMaxPParamLengthModel);
        parseLength = keyExchangeMaxPParamLengthModelLength;
        ((Buffer) bb).position(bb.position()+parseLength);

        //parse encryptionMethod
        byte[] encryptionMethodBuffer = new byte[bb.remaining()];
        bb.slice().get(encryptionMethodBuffer);
        OptionFrame encryptionMethodModel = OptionFramePacketParser.parse(encryptionMethodBuffer);
        model.encryptionMethod = encryptionMethodModel;
        int encryptionMethodModelLength = OptionFramePacketParser.parseLen(encryptionMethodModel);
        parseLength = encryptionMethodModelLength;
        ((Buffer) bb).position(bb.position()+parseLength);

        //parse extendedInfo
        if (model.hasExtendedInfo()) {
            // The test runs on the model after its earlier fields are filled in; when it fails
            // nothing more is read and any remaining bytes are ignored.
            byte[] extendedInfoBuffer = new byte[bb.remaining()];
            bb.slice().get(extendedInfoBuffer);
            ExtendedGatewayInfo extendedInfoModel = ExtendedGatewayInfoPacketParser.parse(extendedInfoBuffer);
            model.extendedInfo = extendedInfoModel;
            int extendedInfoModelLength = ExtendedGatewayInfoPacketParser.parseLen(extendedInfoModel);
            parseLength = extendedInfoModelLength;
            ((Buffer) bb).position(bb.position()+parseLength);
        }


        int length = bb.position();

        return length;
    }

    public static byte[] toBytes(DeviceGatewayInfoResponsePacket model) throws Exception {
        if (model == null) {
            return null;
        }
        // The buffer is exactly parseLen bytes, so each nested toBytes must return as many bytes
        // as its parseLen counted.
        int leastLength = parseLen(model);
        ByteBuffer bb = ByteBuffer.allocate(leastLength);
        byte[] b;
        //toBytes TLVHeaderPacket
        b = TLVHeaderPacketPacketParser.toBytes(model);
        if (b != null) {
            bb.put(b);
        }
        //toBytes msgId
        bb.putShort(model.msgId);
        //toBytes bound
        bb.put(model.bound);
        //toBytes protocolVersion
        bb.put(model.protocolVersion);
        //toBytes macLen
        bb.put(model.macLen);
        //toBytes mac
        if (model.mac != null && model.mac.length != 0) {
            bb.put(model.mac);
        } else {
            // A missing mac or pid is written as macLen or pidLen zero bytes to keep the declared
            // lengths.
            bb.put(new byte[model.macLen]);
        }
        //toBytes pidLen
        bb.put(model.pidLen);
        //toBytes pid
        if (model.pid != null && model.pid.length != 0) {
            bb.put(model.pid);
        } else {
            bb.put(new byte[model.pidLen]);
        }
        //toBytes keyExchangeMethod
        bb.put(OptionFramePacketParser.toBytes(model.keyExchangeMethod));
        //toBytes keyExchangeMaxPParamLength
        bb.put(OptionFramePacketParser.toBytes(model.keyExchangeMaxPParamLength));
        //toBytes encryptionMethod
        bb.put(OptionFramePacketParser.toBytes(model.encryptionMethod));
        //toBytes extendedInfo
        if (model.hasExtendedInfo()) {
            // Written only under the same hasExtendedInfo() test that parseLen uses, so the
            // allocated size matches.
            bb.put(ExtendedGatewayInfoPacketParser.toBytes(model.extendedInfo));
        }
        return bb.array();
    }

    /**
     * Adds the parts in a different order from the wire layout, which leaves the sum unchanged: 6
     * fixed bytes (msgId 2, then bound, protocolVersion, macLen and pidLen at 1 each), macLen,
     * pidLen, the three OptionFrame lengths, the extended info when present and the header.
     */
    public static int parseLen(DeviceGatewayInfoResponsePacket model) {
        if (model == null) {
            return 0;
        }
        int leastLength = 0;
        //toBytes extendedInfo
        if (model.hasExtendedInfo()) {
            if ((model.hasExtendedInfo())) {
                leastLength+=ExtendedGatewayInfoPacketParser.parseLen(model.extendedInfo);
            }
        }
        //toBytes mac

        leastLength+=model.macLen;
        //toBytes pidLen

        leastLength+=1;
        //toBytes pid

        leastLength+=model.pidLen;
        //toBytes keyExchangeMethod

        leastLength+=OptionFramePacketParser.parseLen(model.keyExchangeMethod);
        //toBytes msgId

        leastLength+=2;
        //toBytes bound

        leastLength+=1;
        //toBytes protocolVersion

        leastLength+=1;
        //toBytes macLen

        leastLength+=1;
        //toBytes keyExchangeMaxPParamLength

        leastLength+=OptionFramePacketParser.parseLen(model.keyExchangeMaxPParamLength);
        //toBytes encryptionMethod

        leastLength+=OptionFramePacketParser.parseLen(model.encryptionMethod);
        leastLength += TLVHeaderPacketPacketParser.parseLen(model);
        return leastLength;
    }
}
