package cn.aldevia.sdk.common.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request of the direct HTTP layer, built by chained setters. The body is the post content
 * (JSON) when one is set, otherwise the post params form-encoded; a GET sends no body. Null
 * header, query and post values are left out.
 */
public class HttpRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private String mMethod = "GET";
    private String mUrl;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final Map<String, String> mQueryParams = new LinkedHashMap<>();
    private final Map<String, String> mPostParams = new LinkedHashMap<>();
    private String mPostContent;

    public HttpRequest setRequestMethod(String method) {
        mMethod = method;
        return this;
    }

    public HttpRequest setUrl(String url) {
        mUrl = url;
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public HttpRequest addQueryParam(String name, String value) {
        mQueryParams.put(name, value);
        return this;
    }

    public HttpRequest addPostParam(String name, String value) {
        mPostParams.put(name, value);
        return this;
    }

    public HttpRequest setPostContent(String content) {
        mPostContent = content;
        return this;
    }

    public HttpRequest setPostJson(JSONObject json) {
        mPostContent = json == null ? null : json.toString();
        return this;
    }

    public HttpRequest setPostJson(JSONArray json) {
        mPostContent = json == null ? null : json.toString();
        return this;
    }

    /**
     * A runnable for this request. Without a response converter, the body text is the result
     * when resultClass is String, is parsed by Gson for another class, and is dropped for null.
     */
    public <T> HttpRunnable createHttpRunnable(Class<T> resultClass) {
        return new OkHttpRunnable<T>(this, resultClass);
    }

    Request toOkHttpRequest() {
        HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
        for (Map.Entry<String, String> e : mQueryParams.entrySet()) {
            if (e.getValue() != null) {
                url.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(url.build());
        for (Map.Entry<String, String> e : mHeaders.entrySet()) {
            if (e.getValue() != null) {
                builder.addHeader(e.getKey(), e.getValue());
            }
        }
        RequestBody body = null;
        if (!"GET".equalsIgnoreCase(mMethod) && !"HEAD".equalsIgnoreCase(mMethod)) {
            if (mPostContent != null) {
                body = RequestBody.create(JSON, mPostContent);
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : mPostParams.entrySet()) {
                    if (e.getValue() != null) {
                        form.add(e.getKey(), e.getValue());
                    }
                }
                body = form.build();
            }
        }
        return builder.method(mMethod.toUpperCase(), body).build();
    }
}
