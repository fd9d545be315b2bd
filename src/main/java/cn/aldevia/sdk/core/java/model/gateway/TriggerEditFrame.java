/*
 * Describes an edited trigger identified by triggerId, with enable flag, name, conditions, actions
 * and extra data. Its Builder writes straight into one TriggerEditFrame created in the Builder
 * constructor, and build runs buildFrame to fill the counts and lengths before returning that same
 * object.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;

import java.util.List;

public class TriggerEditFrame {
    public int triggerId;
    public byte enable;
    public short nameLen;
    public byte[] name;
    public byte conditionSize;
    public List<OptionFrame> conditions;
    public byte actionSize;
    public List<OptionFrame> actions;
    public short extendDataLen;
    public byte[] extendData;

    /**
     * Derives counts and lengths only from the current fields, treating null as zero; nothing is
     * computed for triggerId or enable.
     */
    private void buildFrame() {
        this.conditionSize = (byte) (conditions == null? 0 : conditions.size());
        this.actionSize = (byte) (actions == null? 0 : actions.size());
        this.nameLen = (short) (name == null? 0 : name.length);
        this.extendDataLen = (short) (extendData == null? 0 : extendData.length);
    }

    public static class Builder {
        private TriggerEditFrame mFrame;

        public Builder() {
            mFrame = new TriggerEditFrame();
        }

        public Builder setTriggerId(int triggerId) {
            mFrame.triggerId = triggerId;
            return this;
        }

        public Builder setEnable(byte enable) {
            mFrame.enable = enable;
            return this;
        }

        public Builder setName(byte[] name) {
            mFrame.name = name;
            return this;
        }

        public Builder setConditions(List<OptionFrame> frames) {
            mFrame.conditions = frames;
            return this;
        }

        public Builder setActions(List<OptionFrame> frames) {
            mFrame.actions = frames;
            return this;
        }

        public Builder setExtendData(byte[] data) {
            mFrame.extendData = data;
            return this;
        }

        /**
         * Returns the shared instance, so setters called after build change the returned frame
         * without refreshing its counts until build runs again.
         */
        public TriggerEditFrame build() {
            mFrame.buildFrame();
            return mFrame;
        }
    }
}
