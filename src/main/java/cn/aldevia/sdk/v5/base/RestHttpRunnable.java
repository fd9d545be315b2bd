/*
 * Adapts a Retrofit Call to the SDK's HttpRunnable contract, turning each Retrofit outcome into an
 * HttpResponse that carries the status code and either the body or an HttpException. execute runs
 * the call on the caller's thread and never throws. enqueue stores the callback and routes the
 * asynchronous result to onSuccess or onError, while cancel reports through onCancel. Both paths
 * share handleResponse, so synchronous and asynchronous results are filled in the same way. Only
 * enqueue sets the callback field, so cancel notifies nobody for a call that was only executed.
 */
package cn.aldevia.sdk.v5.base;

import cn.aldevia.sdk.common.http.HttpCallback;
import cn.aldevia.sdk.common.http.HttpConvertable;
import cn.aldevia.sdk.common.http.HttpException;
import cn.aldevia.sdk.common.http.HttpRequest;
import cn.aldevia.sdk.common.http.HttpResponse;
import cn.aldevia.sdk.common.http.HttpRunnable;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RestHttpRunnable<T> implements HttpRunnable<T> {

    Call<T> mCall;
    private HttpRequest mRequest;
    private HttpCallback<T> mCallback;

    public RestHttpRunnable(HttpRequest request, Call<T> call) {
        mRequest = request;
        mCall = call;
    }

    /**
     * The status code is copied first so it is present even on failure. A successful response
     * stores the body; otherwise the error body text becomes the HttpException. When there is no
     * error body, no error is set at all. Reading the error body can throw IOException, which both
     * callers catch.
     */
    private void handleResponse(HttpResponse<T> httpResponse, Response<T> response) throws IOException {
        httpResponse.setCode(response.code());
        if (response.isSuccessful()){
            httpResponse.setBody(response.body());
        } else {
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                HttpException error = new HttpException(errorBody.string());
                httpResponse.setError(error);
            }
        }
    }

    @Override
    @Deprecated
    public HttpRequest getRequest() {
        return mRequest;
    }

    @Override
    public HttpResponse<T> execute() {
        HttpResponse<T> httpResponse = new HttpResponse<T>(mRequest);
        try{
            // Any exception, including the IOException from reading an error body, is folded into
            // the response's error instead of escaping to the caller.
            Response<T> response = mCall.execute();
            handleResponse(httpResponse, response);
        }catch(Exception e){
            HttpException error = new HttpException(e);
            httpResponse.setError(error);
        }
        return httpResponse;
    }

    @Override
    public HttpCallback<T> getCallback() {
        return mCallback;
    }

    @Override
    public boolean isCanceled() {
        return mCall != null && mCall.isCanceled();
    }

    @Override
    public boolean isExecuted() {
        return mCall != null && mCall.isExecuted();
    }

    @Override
    public void cancel() {
        // The isCanceled check keeps onCancel from firing again when cancel is called repeatedly.
        if (mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
            if (mCallback != null) {
                mCallback.onCancel(this, mRequest);
            }
        }
    }

    @Override
    public void enqueue(HttpCallback<T> callback) {
        mCallback = callback;
        mCall.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (mCallback != null) {
                    HttpResponse<T> httpResponse = new HttpResponse<T>(mRequest);
                    try{
                        handleResponse(httpResponse, response);
                    }catch(Exception e){
                        HttpException error = new HttpException(e);
                        httpResponse.setError(error);
                    }

                    // Success or error is chosen from the HTTP status, not from whether
                    // handleResponse threw.
                    if (response.isSuccessful()) {
                        mCallback.onSuccess(RestHttpRunnable.this, httpResponse);
                    } else {
                        mCallback.onError(RestHttpRunnable.this, httpResponse, httpResponse.getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Canceled calls are skipped here because cancel already reported them through
                // onCancel.
                if (mCallback != null && !call.isCanceled()) {
                    HttpResponse<T> httpResponse = new HttpResponse<T>(mRequest);
                    httpResponse.setError(new HttpException(t));
                    mCallback.onError(RestHttpRunnable.this, httpResponse, httpResponse.getError());
                }
            }
        });
    }

    @Override
    @Deprecated
    public HttpRunnable<T> setResponseConverter(HttpConvertable<T> converter) {
        return null;
    }

}
