/*
 * Holds session handshake authentication data: a timestamp, the DH prime and generator, and the
 * app session public key. Unlike the header packets, it extends no base class and computes no
 * packet length. build copies the builder values and derives the two length fields from the
 * arrays.
 */
package cn.aldevia.sdk.core.java.model.local;

public class SessionHandshakeAuthPacket {
    //客户端时间戳 4B
    public int timestamp;
    public short dhParamPLen;
    public byte[] dhParamP;
    public byte dhParamG;
    public short appSessionPubKeyLen;
    public byte[] appSessionPubKey;

    /**
     * Leaves both length fields at 0 whatever arrays are assigned later.
     */
    public SessionHandshakeAuthPacket() {
    }

    private SessionHandshakeAuthPacket(Builder builder) {
        this.timestamp = builder.timestamp;
        this.dhParamP = builder.dhParamP;
        // A null prime gives 0, and the cast to short keeps only the low 16 bits of the array
        // length.
        this.dhParamPLen = (short) (builder.dhParamP == null ? 0 : builder.dhParamP.length);
        this.dhParamG = builder.dhParamG;
        this.appSessionPubKey = builder.appSessionPubKey;
        // The same rule applies to the public key: a null key gives length 0.
        this.appSessionPubKeyLen = (short) (appSessionPubKey == null ? 0 : appSessionPubKey.length);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int timestamp;
        private byte[] dhParamP;
        private byte dhParamG;
        private byte[] appSessionPubKey;

        private Builder() {

        }

        public Builder setTimestamp(int val) {
            this.timestamp = val;
            return this;
        }

        public Builder setDHParamP(byte[] val) {
            this.dhParamP = val;
            return this;
        }

        public Builder setDHParamG(byte val) {
            this.dhParamG = val;
            return this;
        }

        public Builder setAppSessionPubKey(byte[] val) {
            this.appSessionPubKey = val;
            return this;
        }

        public SessionHandshakeAuthPacket build() {
            return new SessionHandshakeAuthPacket(this);
        }
    }

}
