/*
 * Base for frames, with a one-byte type and a two-byte length. Its setters return the subclass
 * type for chaining. getLength starts at three bytes and subclasses add to it. toString builds
 * JSON through putJson, which subclasses extend.
 */
package cn.aldevia.sdk.core.java.models.frame;

import cn.aldevia.sdk.common.JsonBuilder;

public abstract class FrameHeader<T extends FrameHeader> {

    public byte frameType;

    public short frameLen;

    public T setFrameType(byte frameType) {
        this.frameType = frameType;
        // The unchecked cast holds only when T is the subclass itself, as in FrameDeviceDiscover
        // extends FrameHeader<FrameDeviceDiscover>.
        return (T) this;
    }

    public T setFrameLen(short frameLen) {
        this.frameLen = frameLen;
        return (T) this;
    }

    public int getLength() {
        // frameLen is not used here; the size comes from the field widths alone.
        return 1 + 2;
    }

    protected void putJson(JsonBuilder jsonBuilder) {
        jsonBuilder.put("frameType", frameType)
                .put("frameLen",frameLen);
    }

    @Override
    public String toString() {
        JsonBuilder jsonBuilder = new JsonBuilder();
        putJson(jsonBuilder);
        return jsonBuilder.toString();
    }


    public T build() {
        return (T) this;
    }
}
