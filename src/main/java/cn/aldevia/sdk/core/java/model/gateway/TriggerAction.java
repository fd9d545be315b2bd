package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * Base of the trigger action packets. Each subclass sets packetLen from its own fields.
 */
public abstract class TriggerAction extends TLVHeaderPacket {

    public TriggerAction() {
    }

    protected TriggerAction(Builder builder) {
        super(builder);
    }

    public abstract static class Builder<P extends TriggerAction, B extends Builder>
            extends TLVHeaderPacket.Builder<P, B> {
        protected Builder() {
        }
    }
}
