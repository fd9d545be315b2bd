package cn.aldevia.restful;

import android.os.Handler;
import android.os.Looper;

import cn.aldevia.restful.api.ApplicationApi;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The SDK's REST client. The API base URL is the server host of the {@link XLinkApiConfig} given
 * to {@link #init} (the shared default config until then); every request carries the auth
 * provider's access token in the "Access-Token" header when there is one. Bodies are JSON by Gson;
 * a String body or result is the raw text.
 */
public class XLinkRestful {

    private static final String HEADER_ACCESS_TOKEN = "Access-Token";
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    private static XLinkApiConfig sApiConfig = XLinkApiConfig.defaultConfig();
    private static volatile XLinkAuthProvider sAuthProvider;
    private static NetworkClientProcessor sClientProcessor;

    private static OkHttpClient sHttpClient;
    private static Retrofit sRetrofit;
    private static String sRetrofitHost;
    private static ApplicationApi sApplicationApi;

    /**
     * Posts to the main looper, in order. Retrofit's callbacks run there, as Retrofit itself does
     * on Android (the app's pages show dialogs from them), set here so that it holds on any JVM;
     * XLinkSDK hands the app's task listeners to it too.
     */
    public static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Sets the API config, the token source and the optional client hook (each may be null; a null
     * config keeps the current one). The client and Retrofit are rebuilt on next use.
     */
    public static synchronized void init(XLinkApiConfig apiConfig, XLinkAuthProvider authProvider,
                                         NetworkClientProcessor clientProcessor) {
        if (apiConfig != null) {
            sApiConfig = apiConfig;
        }
        sAuthProvider = authProvider;
        sClientProcessor = clientProcessor;
        sHttpClient = null;
        sRetrofit = null;
        sApplicationApi = null;
    }

    public static synchronized OkHttpClient getApiHttpClient() {
        if (sHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .addInterceptor(new AccessTokenInterceptor());
            if (sClientProcessor != null) {
                sClientProcessor.onCreateClient(builder);
            }
            sHttpClient = builder.build();
        }
        return sHttpClient;
    }

    /**
     * Retrofit on the API base URL; rebuilt when the config's server host has changed. Throws
     * IllegalStateException while no server host is set.
     */
    public static synchronized Retrofit getBaseRetrofit() {
        String host = sApiConfig.getServerHost();
        if (host == null || host.length() == 0) {
            throw new IllegalStateException("no API server host: initialise the SDK first");
        }
        if (sRetrofit == null || !host.equals(sRetrofitHost)) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(host.endsWith("/") ? host : host + "/")
                    .client(getApiHttpClient())
                    .callbackExecutor(MAIN_THREAD)
                    .addConverterFactory(new GsonConverterFactory(new Gson()))
                    .build();
            sRetrofitHost = host;
            sApplicationApi = null;
        }
        return sRetrofit;
    }

    public static synchronized ApplicationApi getApplicationApi() {
        Retrofit retrofit = getBaseRetrofit();
        if (sApplicationApi == null) {
            sApplicationApi = retrofit.create(ApplicationApi.class);
        }
        return sApplicationApi;
    }

    private static class AccessTokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            XLinkAuthProvider provider = sAuthProvider;
            String token = provider != null ? provider.getAccessToken() : null;
            if (token != null && token.length() > 0 && request.header(HEADER_ACCESS_TOKEN) == null) {
                request = request.newBuilder().header(HEADER_ACCESS_TOKEN, token).build();
            }
            return chain.proceed(request);
        }
    }

    /**
     * JSON bodies by Gson. An empty response body gives null.
     */
    private static class GsonConverterFactory extends Converter.Factory {
        private final Gson mGson;

        GsonConverterFactory(Gson gson) {
            mGson = gson;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            final boolean raw = type == String.class;
            final TypeAdapter<?> adapter = raw ? null : mGson.getAdapter(TypeToken.get(type));
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    String text;
                    try {
                        text = value.string();
                    } finally {
                        value.close();
                    }
                    if (raw) {
                        return text;
                    }
                    return text.length() == 0 ? null : adapter.fromJson(text);
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(final Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            return new Converter<Object, RequestBody>() {
                @Override
                public RequestBody convert(Object value) {
                    String text = value instanceof String ? (String) value : mGson.toJson(value, type);
                    return RequestBody.create(JSON, text);
                }
            };
        }
    }
}
