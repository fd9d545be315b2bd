package cn.aldevia.sdk.core.model;

/**
 * Payload of the cloud system event "kick off" (event type 5): why the cloud closed this app's
 * session. Reason 1 means the same user signed in elsewhere.
 */
public class KickOffPacket {
    public int reason;
}
