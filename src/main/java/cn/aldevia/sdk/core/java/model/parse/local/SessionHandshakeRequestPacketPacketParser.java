/*
 * Encodes and decodes the session handshake request, which carries its auth data as an opaque
 * length-prefixed block. authToBytes and parseAuth convert that block to and from its plain
 * fields: timestamp, DH prime, generator and app session public key. The outer parse decides
 * whether a topic range frame is present from the header's packetLen. toBytes and parseLen decide
 * it from whether topicRange holds a TopicRangeFrame. Length-prefixed fields go through the
 * pairing handshake parser's read and write helpers, so a zero length gives a null field and a
 * missing value is written as zeros.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.SessionHandshakeAuthPacket;
import cn.aldevia.sdk.core.java.model.local.SessionHandshakeRequestPacket;
import cn.aldevia.sdk.core.java.model.local.TopicRangeFrame;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

/**
 * Session handshake: TLV header, msgId, pairingId, timestamp, the auth data with a 2-byte length,
 * then the topic range frame (type, length, first topic id, topic count) when packetLen leaves
 * room for it. Also the plain auth data: timestamp, DH prime (2-byte length), generator byte and
 * the app session public key (2-byte length).
 */
public class SessionHandshakeRequestPacketPacketParser {

    public static SessionHandshakeRequestPacket parse(byte[] data) throws Exception {
        SessionHandshakeRequestPacket model = new SessionHandshakeRequestPacket();
        parse(data, model);
        return model;
    }

    public static int parse(byte[] data, SessionHandshakeRequestPacket model) throws Exception {
        int position = TLVHeaderPacketPacketParser.parse(data, model);
        ByteBuffer bb = ByteBuffer.wrap(data, position, data.length - position);
        model.msgId = bb.getShort();
        model.pairingId = bb.getShort();
        model.timestamp = bb.getInt();
        model.authDataLen = bb.getShort();
        model.authData = PairingHandshakeRequestPacketPacketParser.read(bb, model.authDataLen);
        // The 10 is msgId 2 + pairingId 2 + timestamp 4 + authDataLen 2. Any bytes packetLen
        // declares beyond these and the auth data are read as the 8-byte topic range frame; for
        // example, packetLen 50 with 32 bytes of auth data leaves 8.
        if (model.packetLen > 10 + model.authDataLen) {
            TopicRangeFrame frame = new TopicRangeFrame();
            frame.frameType = bb.getShort();
            frame.frameLen = bb.getShort();
            frame.startTopicId = bb.getShort();
            frame.topicCount = bb.getShort();
            model.topicRange = frame;
        }
        // Returns the absolute index in data after the last field read, topic range included when
        // present.
        return bb.position();
    }

    public static byte[] toBytes(SessionHandshakeRequestPacket model) throws Exception {
        if (model == null) {
            return null;
        }
        ByteBuffer bb = ByteBuffer.allocate(parseLen(model));
        bb.put(TLVHeaderPacketPacketParser.toBytes(model));
        bb.putShort(model.msgId);
        bb.putShort(model.pairingId);
        bb.putInt(model.timestamp);
        bb.putShort(model.authDataLen);
        PairingHandshakeRequestPacketPacketParser.write(bb, model.authData, model.authDataLen);
        // The instanceof test is also false for null, so no frame bytes are written when
        // topicRange is unset.
        if (model.topicRange instanceof TopicRangeFrame) {
            TopicRangeFrame frame = (TopicRangeFrame) model.topicRange;
            bb.putShort(frame.frameType);
            bb.putShort(frame.frameLen);
            bb.putShort(frame.startTopicId);
            bb.putShort(frame.topicCount);
        }
        return bb.array();
    }

    public static int parseLen(SessionHandshakeRequestPacket model) {
        if (model == null) {
            return 0;
        }
        int len = 2 + 2 + 4 + 2 + model.authDataLen;
        if (model.topicRange instanceof TopicRangeFrame) {
            // The frame's size comes from its own getLength, which has to equal the four shorts
            // that toBytes writes for it, or the buffer is sized wrongly.
            len += model.topicRange.getLength();
        }
        return len + TLVHeaderPacketPacketParser.parseLen(model);
    }

    public static byte[] authToBytes(SessionHandshakeAuthPacket auth) {
        // Sized as timestamp 4 + prime length 2 + prime + generator 1 + key length 2 + key, the
        // same fields in the order they are written below.
        ByteBuffer bb = ByteBuffer.allocate(4 + 2 + auth.dhParamPLen + 1 + 2 + auth.appSessionPubKeyLen);
        bb.putInt(auth.timestamp);
        bb.putShort(auth.dhParamPLen);
        PairingHandshakeRequestPacketPacketParser.write(bb, auth.dhParamP, auth.dhParamPLen);
        bb.put(auth.dhParamG);
        bb.putShort(auth.appSessionPubKeyLen);
        PairingHandshakeRequestPacketPacketParser.write(bb, auth.appSessionPubKey, auth.appSessionPubKeyLen);
        return bb.array();
    }

    public static SessionHandshakeAuthPacket parseAuth(byte[] data) {
        // Reads from index 0 of the whole array. A block shorter than its own length prefixes
        // throws BufferUnderflowException, either from getInt or getShort or from read.
        ByteBuffer bb = ByteBuffer.wrap(data);
        SessionHandshakeAuthPacket auth = new SessionHandshakeAuthPacket();
        auth.timestamp = bb.getInt();
        auth.dhParamPLen = bb.getShort();
        auth.dhParamP = PairingHandshakeRequestPacketPacketParser.read(bb, auth.dhParamPLen);
        auth.dhParamG = bb.get();
        auth.appSessionPubKeyLen = bb.getShort();
        auth.appSessionPubKey = PairingHandshakeRequestPacketPacketParser.read(bb, auth.appSessionPubKeyLen);
        return auth;
    }
}
