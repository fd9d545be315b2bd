package cn.aldevia.sdk.common.http;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * {@link HttpRunnable} of the direct HTTP layer, on OkHttp. A 2xx reply gives the converted body;
 * any other reply gives an {@link HttpException} whose message is the error body text.
 */
class OkHttpRunnable<T> implements HttpRunnable<T> {

    private static OkHttpClient sClient;

    private final HttpRequest mRequest;
    private final Class<T> mResultClass;
    private HttpConvertable<T> mConverter;
    private volatile HttpCallback<T> mCallback;
    private Call mCall;
    private boolean mExecuted;
    private volatile boolean mCanceled;

    OkHttpRunnable(HttpRequest request, Class<T> resultClass) {
        mRequest = request;
        mResultClass = resultClass;
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    @Override
    public HttpRequest getRequest() {
        return mRequest;
    }

    @Override
    public HttpCallback<T> getCallback() {
        return mCallback;
    }

    @Override
    public HttpRunnable<T> setResponseConverter(HttpConvertable<T> converter) {
        mConverter = converter;
        return this;
    }

    /** The one call of this runnable; a second execute or enqueue throws IllegalStateException. */
    private synchronized Call newCall() {
        if (mExecuted) {
            throw new IllegalStateException("http runnable already executed");
        }
        mExecuted = true;
        mCall = client().newCall(mRequest.toOkHttpRequest());
        if (mCanceled) {
            mCall.cancel();
        }
        return mCall;
    }

    @Override
    public HttpResponse<T> execute() {
        HttpResponse<T> httpResponse = new HttpResponse<>(mRequest);
        try {
            Response response = newCall().execute();
            handleResponse(httpResponse, response);
        } catch (IOException e) {
            httpResponse.setError(mCanceled ? new HttpCancelException("http request canceled") : new HttpException(e));
        } catch (IllegalArgumentException e) {
            // A malformed URL or header.
            httpResponse.setError(new HttpException(e));
        }
        return httpResponse;
    }

    @Override
    public void enqueue(final HttpCallback<T> callback) {
        mCallback = callback;
        Call call;
        try {
            call = newCall();
        } catch (IllegalArgumentException e) {
            HttpResponse<T> httpResponse = new HttpResponse<>(mRequest);
            httpResponse.setError(new HttpException(e));
            if (callback != null) {
                callback.onError(this, httpResponse, httpResponse.getError());
            }
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // After cancel() the callback has had onCancel already.
                if (mCanceled || callback == null) {
                    return;
                }
                HttpResponse<T> httpResponse = new HttpResponse<>(mRequest);
                httpResponse.setError(new HttpException(e));
                callback.onError(OkHttpRunnable.this, httpResponse, httpResponse.getError());
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResponse<T> httpResponse = new HttpResponse<>(mRequest);
                try {
                    handleResponse(httpResponse, response);
                } catch (IOException e) {
                    httpResponse.setError(new HttpException(e));
                }
                if (mCanceled || callback == null) {
                    return;
                }
                if (httpResponse.getError() == null) {
                    callback.onSuccess(OkHttpRunnable.this, httpResponse);
                } else {
                    callback.onError(OkHttpRunnable.this, httpResponse, httpResponse.getError());
                }
            }
        });
    }

    private void handleResponse(HttpResponse<T> httpResponse, Response response) throws IOException {
        try {
            httpResponse.setCode(response.code());
            ResponseBody body = response.body();
            String raw = body != null ? body.string() : "";
            httpResponse.setRawStr(raw);
            if (!response.isSuccessful()) {
                httpResponse.setError(new HttpException(raw));
                return;
            }
            try {
                httpResponse.setBody(convert(httpResponse, raw));
            } catch (RuntimeException e) {
                // The body did not fit the result type.
                httpResponse.setError(new HttpException(e));
            }
        } finally {
            response.close();
        }
    }

    @SuppressWarnings("unchecked")
    private T convert(HttpResponse<T> httpResponse, String raw) {
        if (mConverter != null) {
            return mConverter.onResponseConvert(this, httpResponse, raw);
        }
        if (mResultClass == null) {
            return null;
        }
        if (mResultClass == String.class) {
            return (T) raw;
        }
        return new Gson().fromJson(raw, mResultClass);
    }

    /** Cancels the call; an enqueued callback gets onCancel once and nothing else. */
    @Override
    public void cancel() {
        Call call;
        synchronized (this) {
            if (mCanceled) {
                return;
            }
            mCanceled = true;
            call = mCall;
        }
        if (call != null) {
            call.cancel();
        }
        HttpCallback<T> callback = mCallback;
        if (callback != null) {
            callback.onCancel(this, mRequest);
        }
    }

    @Override
    public boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public synchronized boolean isExecuted() {
        return mExecuted;
    }
}
