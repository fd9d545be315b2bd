package cn.aldevia.sdk.common.http;

/**
 * What came back for an {@link HttpRequest}: the status code, the body text, the converted body
 * and the error, if any.
 */
public class HttpResponse<T> {

    private final HttpRequest mRequest;
    private int mCode;
    private String mRawStr;
    private T mBody;
    private HttpException mError;

    public HttpResponse(HttpRequest request) {
        mRequest = request;
    }

    public HttpRequest getRequest() {
        return mRequest;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public String getRawStr() {
        return mRawStr;
    }

    public void setRawStr(String rawStr) {
        mRawStr = rawStr;
    }

    public T getBody() {
        return mBody;
    }

    public void setBody(T body) {
        mBody = body;
    }

    public HttpException getError() {
        return mError;
    }

    public void setError(HttpException error) {
        mError = error;
    }
}
