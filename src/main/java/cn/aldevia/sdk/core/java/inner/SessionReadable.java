package cn.aldevia.sdk.core.java.inner;

/**
 * Read view of an open local session: its id (hex) and the key the device gave for it.
 */
public interface SessionReadable {

    String getSessionId();

    byte[] getDevSessionPubKey();
}
