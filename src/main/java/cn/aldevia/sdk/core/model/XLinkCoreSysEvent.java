package cn.aldevia.sdk.core.model;

/**
 * A cloud system event (packet type 14): its type and its raw payload.
 */
public class XLinkCoreSysEvent {
    public int eventType;
    public byte[] eventPayload;

    public boolean matchEventType(int type) {
        return eventType == type;
    }
}
