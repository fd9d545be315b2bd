/*
 * Keeps one lazily created AppHttpClient holding an OkHttpClient, and turns each app operation
 * into an HTTP call: login, logout, password change, gateway list/create/delete and version
 * checks. Each public operation fills a parameter map and hands it to the private post or get
 * helpers. Those helpers go through buildRequest and enqueue the call, so results reach the
 * caller's Callback asynchronously. Endpoint names become full URLs through getAbsoluteApiUrl,
 * whose templates come from system properties read once when the class loads. down streams a
 * response body into a file and reports through the same Callback interface.
 */
package com.draletro.mesh.smart;

import android.content.Context;

import com.draletro.utils.LeLogUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppHttpClient {
    /**
     * Double-checked locking field; volatile so a thread that reads it as non-null also sees the
     * fully constructed instance.
     */
    private static volatile AppHttpClient mInstance;
    /**
     * Created with OkHttp defaults; nothing in this class adds interceptors or other settings to
     * it.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    public OkHttpClient returnOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Makes sure the shared instance exists, then returns this object's own client field.
     */
    public OkHttpClient getOkHttpClient(Context context) {
        if (mInstance == null) {
            getInstance(context);
        }
        return mOkHttpClient;
    }

    /**
     * Private so instances come only through getInstance; the context is accepted but not stored.
     */
    private AppHttpClient(Context context) {
    }

    /**
     * 获取单例
     */
    public static AppHttpClient getInstance(Context context) {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each building one.
        if (mInstance == null) {
            synchronized (AppHttpClient.class) {
                if (mInstance == null) {
                    mInstance = new AppHttpClient(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Passes every call through unchanged and only logs cookie names from the response; as a
     * non-static inner class it needs an AppHttpClient instance to be created.
     */
    public class ReceivedCookiesInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());
            // Returns one entry per Set-Cookie header line, in the order received.
            List<String> headers = originalResponse.headers("Set-Cookie");
            if (headers != null) {
                // The split limit of 2 makes element 0 everything before the first '=', so a
                // header like sid=x; Path=/ logs sid.
                for (String header : headers) {
                    // only the cookie name is logged, never its value
                    LeLogUtils.i(header.split("=", 2)[0]);
                }
            }
            return originalResponse;
        }
    }

    public static final String DELETE = "DELETE";
    public static final String PUT = "PUT";
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String COOKIE = "Cookie";

    /**
     * Overridable through the mesh.vendor.host system property.
     */
    public static final String HOST = System.getProperty("mesh.vendor.host", "https://www.vendor.example/");
    private static final String HTTP = "http:";
    private static final String HTTPS = "https:";

    /**
     * Has one %s slot, which getAbsoluteApiUrl fills with an endpoint name such as loginPost.
     */
    private static final String URL_API = System.getProperty("mesh.vendor.api", "https://www.vendor.example/smart/index/%s");

    /**
     * Already absolute, so getAbsoluteApiUrl returns it unchanged.
     */
    private static final String URL_CHECK_VER = System.getProperty("mesh.vendor.checkver", "https://www.vendor.example/smartapp/iLUXMeshNew.json");

    /**
     * Relative endpoint names, substituted into URL_API's %s.
     */
    private static final String URL_LOGIN = "loginPost";
    private static final String URL_DEVICES_LIST = "deviceList";
    private static final String URL_DELETE_GATEWAY = "deleteDevice";
    private static final String URL_GATEWAY = "newDevice";
    private static final String URL_LOGIN_OUT = "logout";
    private static final String URL_UPDATE_PASSWORD = "changePost";

    /**
     * 注册
     */
    private static final String URL_REGISTER = "dh/app/register.do";
    /**
     * 重置密码
     */
    private static final String URL_RESET_PASSWORD = "dh/app/resetPwd.do";
    /**
     * 获取客户列表
     */
    private static final String URL_GET_CUSTOMERS = "dh/app/getMycustomers.do";

    /**
     * 添加客户资料
     */
    private static final String URL_PULL_CUSTOMER = "dh/app/addCustomer.do";
    /**
     * 放款
     */
    private static final String URL_PULL_LOAN = "dh/app/addLoan.do";

    /**
     * 获取公告列表
     */
    private static final String URL_GET_NOTICE = "dh/app/listNotice.do";

    /**
     * 查询客户放款列表
     */
    private static final String URL_QUERY_LOAN = "dh/app/queryMyLoans.do";
    /**
     * 查询客户搜索列表
     */
    private static final String URL_QUERY_CUSTOMERS = "dh/app/queryMyCustomers.do";

    /**
     * 根据ID查询客户信息
     */
    private static final String URL_QUERY_CUSTOMER_INFO = "dh/app/queryCustomerInfoById.do";
    /**
     * 获取产品类型
     */
    private static final String URL_GET_PRODUCTTYPES = "dh/app/getProductTypes.do";


    /**
     * The prefix test is case-sensitive, so only lowercase http: or https: counts as absolute. For
     * example, deviceList is formatted into URL_API, while URL_CHECK_VER passes through as is. A
     * null argument throws NullPointerException.
     */
    public static String getAbsoluteApiUrl(String pathPortion) {
        return pathPortion.startsWith(HTTP) || pathPortion.startsWith(HTTPS) ? pathPortion : String.format(URL_API, pathPortion);
    }

    /**
     * Blocking variant: execute() runs on the calling thread, so Android forbids calling it on the
     * main thread, and the caller owns the returned Response.
     */
    private Response get(String url) throws IOException {
        Request request = buildRequest(url);
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Asynchronous variant; the callback runs on an OkHttp dispatcher thread, not the UI thread.
     */
    private void get(String url, Callback callback) {
        Request request = buildRequest(url);
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * With a null or empty map, buildRequest makes this a GET rather than a POST.
     */
    private Response post(String url, HashMap<String, Object> params) throws IOException {
        Request request = buildRequest(url, params);
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Used by every public operation; the same empty-map fallback to GET applies here.
     */
    private void post(String url, HashMap<String, Object> params, Callback callback) {
        Request request = buildRequest(url, params);
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Saves the body of url to destFileDir/newFileName asynchronously. Network failures go
     * straight to callback.onFailure. A received response is copied in 2048-byte chunks, then
     * reported through onResponse, or through onFailure if any step throws. A null callback just
     * suppresses notification, and an existing file with that name is overwritten.
     */
    public void down(String url, final String newFileName, final String destFileDir, final Callback callback) {
        Request request = buildRequest(url);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    callback.onFailure(request, e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // Turns a non-2xx status into an IOException, so it takes the same onFailure
                    // path as I/O errors before any file is opened.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response.code());
                    }
                    // If destFileDir does not exist, FileOutputStream throws
                    // FileNotFoundException, an IOException, which is routed to onFailure.
                    File file = new File(destFileDir, newFileName);
                    fos = new FileOutputStream(file);
                    // read returns -1 at end of stream; only len bytes are written because the
                    // last read can fill the buffer partly.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // The copy loop has already consumed the body, so the callback can use only
                    // the status and headers.
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onFailure(response.request(), e);
                    }
                } finally {
                    // Both streams close on success and failure alike; an IOException from close
                    // propagates out of onResponse.
                    if (is != null)
                        is.close();
                    if (fos != null)
                        fos.close();
                }
            }
        });
    }

    /**
     * A non-empty map becomes a form-encoded POST body, and each value is sent through toString(),
     * so an Integer 1 goes out as "1". Field order follows HashMap iteration, not insertion order,
     * and a null value throws NullPointerException.
     */
    private Request buildRequest(String url, HashMap<String, Object> params) {
        if (params != null && !params.isEmpty()) {
            FormEncodingBuilder formBody = new FormEncodingBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                formBody.add(param.getKey(), param.getValue().toString());
            }
            RequestBody requestBody = formBody.build();
            return new Request.Builder().url(url).post(requestBody).build();
        } else {
            // A null or empty map yields a plain GET, not a POST with an empty body.
            return buildRequest(url);
        }
    }

    private Request buildRequest(String url) {
        // Request.Builder defaults to GET.
        return new Request.Builder().url(url).build();
    }

    public void logIn(String username, String password, Callback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("login[username]", username);
        params.put("login[password]", password);
        post(getAbsoluteApiUrl(URL_LOGIN), params, callback);
    }

    /**
     * The map is empty, so buildRequest sends this as a GET to the logout endpoint.
     */
    public void logOut(Callback callback) {
        HashMap<String, Object> params = new HashMap<>();
        post(getAbsoluteApiUrl(URL_LOGIN_OUT), params, callback);
    }

    public void updatePassword(String username
            , String current_password
            , String password
            , String confirmation
            , Callback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("current_password", current_password);
        params.put("password", password);
        params.put("confirmation", confirmation);
        // Becomes the string 1 through toString() in buildRequest.
        params.put("change_password", 1);

        post(getAbsoluteApiUrl(URL_UPDATE_PASSWORD), params, callback);
    }

    /**
     * Lists devices by sending the account credentials with the request itself; this class keeps
     * no session between calls.
     */
    public void findGatways(String username, String password, Callback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("login[username]", username);
        params.put("login[password]", password);
        post(getAbsoluteApiUrl(URL_DEVICES_LIST), params, callback);
    }

    public void deleteGateWay(String username, String password, String device_id, Callback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("login[username]", username);
        params.put("login[password]", password);
        params.put("device_id", device_id);
        post(getAbsoluteApiUrl(URL_DELETE_GATEWAY), params, callback);
    }

    /**
     * Sends account credentials under login[...] keys and the new device's credentials under
     * device[...] keys in one form.
     */
    public void createGateWay(String loginUsername
            , String loginPassword
            , String deviceUsername
            , String devicePassword
            , Callback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("login[username]", loginUsername);
        params.put("login[password]", loginPassword);
        params.put("device[username]", deviceUsername);
        params.put("device[password]", devicePassword);
        post(getAbsoluteApiUrl(URL_GATEWAY), params, callback);
    }

    /**
     * The empty map makes this a GET, and since URL_CHECK_VER is absolute it is requested
     * unchanged.
     */
    public void checkVer(Callback callback) {
        HashMap<String, Object> params = new HashMap<>();
        post(getAbsoluteApiUrl(URL_CHECK_VER), params, callback);
    }


    /**
     * The URL is read from a system property on every call, with a fixed default, and is passed
     * straight to get without going through getAbsoluteApiUrl.
     */
    public void checkVersion(Callback callback){
        HashMap<String, Object> params = new HashMap<>();
        get(System.getProperty("mesh.vendor.upgrade", "https://storage.vendor.example/app_upgrade.json"), callback);
    }

}
