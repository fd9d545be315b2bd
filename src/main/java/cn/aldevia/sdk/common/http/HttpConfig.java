package cn.aldevia.sdk.common.http;

/**
 * Entry to the SDK's direct HTTP layer (used when XLinkConfig's useJavaHttp is on).
 */
public class HttpConfig {

    public static HttpRequest newGetRequest() {
        return new HttpRequest().setRequestMethod("GET");
    }

    public static HttpRequest newPostRequest() {
        return new HttpRequest().setRequestMethod("POST");
    }
}
