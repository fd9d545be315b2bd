/*
 * Reads and writes the pairing handshake request on one buffer whose optional parts are chosen by
 * the pairingOption byte, through ticketValidation and pinCodeValidation. parse, toBytes and
 * parseLen test the same two checks in the same order, so a model written by toBytes reads back
 * with the same layout. The package-level read and write helpers are also used by the session
 * handshake and set request parsers for every length-prefixed field.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.PairingHandshakeRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Pairing handshake: TLV header, timestamp, msgId, pairingOption, then the ticket (1-byte length)
 * only with bit0 and the pin code (2-byte length) only with bit1, then the DH prime (2-byte
 * length), the generator byte and the app public key (2-byte length).
 */
public class PairingHandshakeRequestPacketPacketParser {

    public static PairingHandshakeRequestPacket parse(byte[] data) throws Exception {
        PairingHandshakeRequestPacket model = new PairingHandshakeRequestPacket();
        parse(data, model);
        return model;
    }

    public static int parse(byte[] data, PairingHandshakeRequestPacket model) throws Exception {
        int position = TLVHeaderPacketPacketParser.parse(data, model);
        ByteBuffer bb = ByteBuffer.wrap(data, position, data.length - position);
        model.timestamp = bb.getInt();
        model.msgId = bb.getShort();
        model.pairingOption = bb.get();
        // The ticket length is a single byte, masked with 0xff so that lengths 128 to 255 stay
        // positive; for example, a stored byte of -56 reads as 200.
        if (model.ticketValidation()) {
            model.ticketLen = bb.get();
            model.ticket = read(bb, model.ticketLen & 0xff);
        }
        if (model.pinCodeValidation()) {
            model.pinCodeLen = bb.getShort();
            // pinCodeLen is a signed short, so a length above 32767 arrives negative and read
            // rejects it with BufferUnderflowException before allocating anything.
            model.pinCode = read(bb, model.pinCodeLen);
        }
        model.dhParamPLen = bb.getShort();
        model.dhParamP = read(bb, model.dhParamPLen);
        model.dhParamG = bb.get();
        model.appPairingHandshakePubKeyLen = bb.getShort();
        model.appPairingHandshakePubKey = read(bb, model.appPairingHandshakePubKeyLen);
        // Returns the absolute index in data just past the public key, since the buffer was
        // wrapped at the offset where the header ends.
        return bb.position();
    }

    public static byte[] toBytes(PairingHandshakeRequestPacket model) throws Exception {
        if (model == null) {
            return null;
        }
        // parseLen must count exactly what the steps below put. A short count makes a later put
        // throw BufferOverflowException, and a long one leaves trailing zero bytes.
        ByteBuffer bb = ByteBuffer.allocate(parseLen(model));
        bb.put(TLVHeaderPacketPacketParser.toBytes(model));
        bb.putInt(model.timestamp);
        bb.putShort(model.msgId);
        bb.put(model.pairingOption);
        if (model.ticketValidation()) {
            bb.put(model.ticketLen);
            write(bb, model.ticket, model.ticketLen & 0xff);
        }
        if (model.pinCodeValidation()) {
            bb.putShort(model.pinCodeLen);
            write(bb, model.pinCode, model.pinCodeLen);
        }
        bb.putShort(model.dhParamPLen);
        write(bb, model.dhParamP, model.dhParamPLen);
        bb.put(model.dhParamG);
        bb.putShort(model.appPairingHandshakePubKeyLen);
        write(bb, model.appPairingHandshakePubKey, model.appPairingHandshakePubKeyLen);
        return bb.array();
    }

    public static int parseLen(PairingHandshakeRequestPacket model) {
        if (model == null) {
            return 0;
        }
        // Counts timestamp 4 + msgId 2 + pairingOption 1 before any optional field. For example, a
        // 16-byte ticket with no pin, a 128-byte prime and a 65-byte key give 7 + 17 + 130 + 1 +
        // 67 = 222, plus the header.
        int len = 4 + 2 + 1;
        if (model.ticketValidation()) {
            len += 1 + (model.ticketLen & 0xff);
        }
        if (model.pinCodeValidation()) {
            len += 2 + model.pinCodeLen;
        }
        len += 2 + model.dhParamPLen + 1 + 2 + model.appPairingHandshakePubKeyLen;
        return len + TLVHeaderPacketPacketParser.parseLen(model);
    }

    static byte[] read(ByteBuffer bb, int length) {
        // A negative length and a length larger than what is left both fail before any byte is
        // taken, so the buffer's position stays where it was.
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        // A zero length gives null rather than an empty array, so an absent value shows as a null
        // model field.
        if (length == 0) {
            return null;
        }
        byte[] value = new byte[length];
        bb.get(value);
        return value;
    }

    /**
     * Writes exactly length bytes: the value, or zeros where it is missing.
     */
    static void write(ByteBuffer bb, byte[] value, int length) {
        // Zero or negative lengths write nothing, so a null field with length 0 adds no bytes.
        if (length <= 0) {
            return;
        }
        // A value whose size differs from length is neither truncated nor padded. The whole slot
        // is zero-filled instead, which keeps the written size equal to the count.
        if (value != null && value.length == length) {
            bb.put(value);
        } else {
            bb.put(new byte[length]);
        }
    }
}
