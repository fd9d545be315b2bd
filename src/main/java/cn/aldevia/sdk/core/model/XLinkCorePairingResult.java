package cn.aldevia.sdk.core.model;

/**
 * Outcome of a successful local pairing: the pairing id the device assigned and the 16-byte key
 * both sides keep for later session handshakes.
 */
public class XLinkCorePairingResult {
    private final short mPairingId;
    private final byte[] mPairingKey;

    public XLinkCorePairingResult(short pairingId, byte[] pairingKey) {
        mPairingId = pairingId;
        mPairingKey = pairingKey;
    }

    public short getPairingId() {
        return mPairingId;
    }

    public byte[] getPairingKey() {
        return mPairingKey;
    }
}
