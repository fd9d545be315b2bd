/*
 * Describes a linkage action holding a list of integer ids; the constructor stores the list, its
 * size in one byte and packetLen as 1 byte plus 4 bytes per id.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import java.util.List;

public class TriggerLinkageAction extends TriggerAction {
    public byte idArraySize;
    public List<Integer> idArray;

    public TriggerLinkageAction() {
    }

    public TriggerLinkageAction(Builder builder) {
        super(builder);
        this.idArray = builder.idArray;
        // setIdArray must be called before build, as a null list throws here. Example: three ids
        // give packetLen 13.
        this.idArraySize = (byte) this.idArray.size();
        this.packetLen = (short) (1 + 4 * idArraySize);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TriggerAction.Builder<TriggerLinkageAction, Builder> {
        private List<Integer> idArray;

        private Builder() {
        }

        public Builder setIdArray(List<Integer> idArray) {
            this.idArray = idArray;
            return this;
        }

        @Override
        public TriggerLinkageAction build() {
            return new TriggerLinkageAction(this);
        }
    }
}
