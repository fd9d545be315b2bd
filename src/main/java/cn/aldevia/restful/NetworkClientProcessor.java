package cn.aldevia.restful;

import okhttp3.OkHttpClient;

/**
 * Hook set in XLinkConfig to adjust the REST client's OkHttp setup (timeouts, interceptors, ...)
 * before the client is built.
 */
public interface NetworkClientProcessor {
    void onCreateClient(OkHttpClient.Builder builder);
}
