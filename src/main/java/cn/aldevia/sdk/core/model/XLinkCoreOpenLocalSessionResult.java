/*
 * Carries the result of opening a local session: the session ID, the device's session public key
 * and a communication type byte. An instance can be built from a SessionReadable, from the two
 * values directly, or empty and then filled by setters.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.core.java.inner.SessionReadable;

public class XLinkCoreOpenLocalSessionResult {

    /**
     * No constructor sets this, so it reads 0 until setCommType is called.
     */
    private byte commType;
    private String mSessionId;
    private byte[] mDevSessionPubKey;

    public XLinkCoreOpenLocalSessionResult(SessionReadable sessionImpl) {
        this(sessionImpl.getSessionId(), sessionImpl.getDevSessionPubKey());
    }

    public XLinkCoreOpenLocalSessionResult() {
    }

    public XLinkCoreOpenLocalSessionResult(String sessionId, byte[] devSessionPubKey) {
        this.mSessionId = sessionId;
        this.mDevSessionPubKey = devSessionPubKey;
    }

    public byte getCommType() {
        return commType;
    }

    public void setCommType(byte commType) {
        this.commType = commType;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public byte[] getDevSessionPubKey() {
        return mDevSessionPubKey;
    }

    public void setDevSessionPubKey(byte[] devSessionPubKey) {
        mDevSessionPubKey = devSessionPubKey;
    }
}
