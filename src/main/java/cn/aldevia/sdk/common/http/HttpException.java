package cn.aldevia.sdk.common.http;

/**
 * A failed HTTP request: either the error body text of a non-2xx reply as the message, or the
 * cause that stopped the request.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
