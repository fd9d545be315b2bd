/*
 * Same shape as TriggerEditFrame without a trigger id: the Builder fills one TriggerFrame created
 * up front, and build calls buildFrame so the count and length fields match the lists and arrays
 * at that moment. No packet length is kept here.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;

import java.util.List;

public class TriggerFrame {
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
     * Null lists or arrays give zero; a list of 200 conditions stores -56 because the count is a
     * signed byte.
     */
    private void buildFrame() {
        this.conditionSize = (byte) (conditions == null? 0 : conditions.size());
        this.actionSize = (byte) (actions == null? 0 : actions.size());
        this.nameLen = (short) (name == null? 0 : name.length);
        this.extendDataLen = (short) (extendData == null? 0 : extendData.length);
    }

    public static class Builder {
        private TriggerFrame mFrame;

        public Builder() {
            mFrame = new TriggerFrame();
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
         * Calling build twice returns the same object, recomputed from its current fields.
         */
        public TriggerFrame build() {
            mFrame.buildFrame();
            return mFrame;
        }
    }
}
