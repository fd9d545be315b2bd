package cn.aldevia.sdk.v5.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One shared Gson for the SDK's JSON replies. Gson instances are thread safe, so every caller may
 * use the same one.
 */
public class GsonHelper {
    private static final Gson DEFAULT_GSON = new GsonBuilder().create();

    public static Gson getDefaultGson() {
        return DEFAULT_GSON;
    }
}
