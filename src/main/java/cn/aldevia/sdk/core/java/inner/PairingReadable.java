package cn.aldevia.sdk.core.java.inner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read view of a pairing with a device: the pairing id the device gave and the pairing key, which
 * the app uploads so the user's other phones can open sessions too.
 */
public interface PairingReadable {

    short getPairingId();

    byte[] getPairingSignature();

    boolean isPairingSessionValid();

    /**
     * Puts the id (decimal text) and the key (hex) into json under the given names.
     */
    void getPairingInfoJson(JSONObject json, String idKey, String keyKey) throws JSONException;
}
