/*
 * Models a pairing handshake request with a msgId, option bits, an optional ticket and PIN code, a
 * timestamp, DH parameters and the app public key. A Builder from newBuilder collects the values.
 * The private constructor derives each length field from its array, with null giving 0. It then
 * computes packetLen, counting the ticket and PIN only when their option bits are set.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class PairingHandshakeRequestPacket extends TLVHeaderPacket {
    public short msgId;
    // bit0-校验Ticket
    // bit1-校验PinCode
    public byte pairingOption;
    public byte ticketLen;
    public byte[] ticket;
    public short pinCodeLen;
    public byte[] pinCode;
    public int timestamp;

    public short dhParamPLen;
    public byte[] dhParamP;
    public byte dhParamG;
    public short appPairingHandshakePubKeyLen;
    public byte[] appPairingHandshakePubKey;


    public PairingHandshakeRequestPacket() {
        super();
    }

    private PairingHandshakeRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;

        this.pairingOption = builder.pairingOption;
        this.ticket = builder.ticket;
        // ticketLen is cast to byte and pinCodeLen to short, so each keeps only the low bits of
        // the array length.
        this.ticketLen = (byte)(this.ticket == null ? 0 : this.ticket.length);
        this.pinCode = builder.pinCode;
        this.pinCodeLen = (short)(pinCode == null ? 0 : pinCode.length);

        this.dhParamP = builder.dhParamP;
        this.dhParamPLen = (short) (builder.dhParamP == null ? 0 : builder.dhParamP.length);
        this.dhParamG = builder.dhParamG;
        this.appPairingHandshakePubKey = builder.appPairingHandshakePubKey;
        this.appPairingHandshakePubKeyLen = (short) (appPairingHandshakePubKey == null ? 0 : appPairingHandshakePubKey.length);

        // The ticket adds its 1-byte length plus its bytes only when bit0 is set. The PIN adds its
        // 2-byte length plus its bytes only when bit1 is set, so an array that is set but not
        // flagged adds nothing. ticketLen & 0xFF reads the byte as unsigned. Example: option 0x03,
        // a 4-byte ticket, a 6-byte PIN, a 128-byte P and a 128-byte key give 8+1+2+128+1+128+5+8
        // = 281.
        this.packetLen = (short) (8 + 1 + 2 + dhParamPLen + 1 + appPairingHandshakePubKeyLen + (ticketValidation() ? 1 + (ticketLen & 0xFF) : 0 ) + (pinCodeValidation() ? 2 + pinCodeLen : 0));


    }

    public boolean ticketValidation() {
        // Shift binds tighter than &, so this is 0x01 & (pairingOption >> 0), which is bit0.
        byte tmpV = (byte) (0x01 & pairingOption >> 0);
        return tmpV != 0;
    }

    public boolean pinCodeValidation() {
        // Reads bit1, so option 0x02 gives true here and false in ticketValidation.
        byte tmpV = (byte)(0x01 & pairingOption >> 1);
        return tmpV != 0;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<PairingHandshakeRequestPacket, Builder> {
        private short msgId;
        private byte pairingOption;
        private byte[] ticket;
        private byte[] pinCode;
        private byte[] dhParamP;
        private byte dhParamG;
        private byte[] appPairingHandshakePubKey;
        private int timestamp;


        /**
         * Private, so callers outside the class must start from newBuilder.
         */
        private Builder() {

        }


        public Builder setMsgId(short val) {
            msgId = val;
            return this;
        }

        public Builder setPairingOption(byte val) {
            pairingOption = val;
            return this;
        }

        public Builder setTicket(byte[] val) {
            ticket = val;
            return this;
        }

        public Builder setPinCode(byte[] val) {
            pinCode = val;
            return this;
        }

        public Builder setTimestamp(int val) {
            timestamp = val;
            return this;
        }

        public Builder setDHParamP(byte[] val) {
            dhParamP = val;
            return this;
        }

        public Builder setDHParamG(byte val) {
            dhParamG = val;
            return this;
        }

        public Builder setAppPairingHandshakePubKey(byte[] val) {
            appPairingHandshakePubKey = val;
            return this;
        }


        @Override
        public PairingHandshakeRequestPacket build() {
            return new PairingHandshakeRequestPacket(this);
        }

    }
}
