package cn.aldevia.sdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON text that the SDK models print in toString. Null values keep their key.
 */
public class JsonBuilder {

    private final JSONObject mJson = new JSONObject();

    public JsonBuilder put(String key, Object value) {
        try {
            mJson.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // Thrown only for a null key or a NaN/infinite number; such an entry is left out.
        }
        return this;
    }

    public JsonBuilder putBytesToHex(String key, byte[] bytes) {
        return put(key, bytes == null ? null : ByteUtil.bytesToHex(bytes));
    }

    public JsonBuilder putBytesToString(String key, byte[] bytes) {
        return put(key, bytes == null ? null : StringUtil.getStringEmptyDefault(bytes));
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
