/*
 * Wraps the XLink cloud SDK for the app. init builds one XLinkConfig holding the API and MQTT
 * endpoints and four listeners, and the static helpers build SDK tasks or REST calls for login,
 * registration, password reset, device scanning, data-point reads and writes, and gateway removal.
 * Results return in two ways. Some go to task listeners or Retrofit/OkHttp callbacks that callers
 * pass in. Others are posted on the default EventBus by the inner listener classes, covering
 * logout, data-point updates and gateway connection state. The SDK is configured only in init, so
 * it must run before start, login or any task.
 */
package com.draletro.mesh.smart;

import android.content.Context;
import android.util.Log;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.restful.api.app.UserAuthApi;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.v5.listener.XLinkCloudListener;
import cn.aldevia.sdk.v5.listener.XLinkDataListener;
import cn.aldevia.sdk.v5.listener.XLinkDeviceStateListener;
import cn.aldevia.sdk.v5.listener.XLinkScanDeviceListener;
import cn.aldevia.sdk.v5.listener.XLinkTaskListener;
import cn.aldevia.sdk.v5.listener.XLinkUserListener;
import cn.aldevia.sdk.v5.manager.CloudConnectionState;
import cn.aldevia.sdk.v5.model.EventNotify;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.connection.XLinkScanDeviceTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkGetDataPointTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkSetDataPointTask;
import cn.aldevia.sdk.v5.module.http.XLinkRemoveDeviceTask;
import cn.aldevia.sdk.v5.module.http.XLinkUserAuthorizeTask;
import cn.aldevia.sdk.v5.module.main.XLinkConfig;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.wrapper.XLinkAndroidSDK;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.draletro.mesh.smart.bean.event.EventAbs;
import com.draletro.mesh.smart.bean.event.gateway.EventGateway;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayDataPoint;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayLogin;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayState;
import com.draletro.mesh.smart.bean.gateway.Gateway;
import com.draletro.mesh.smart.bean.gateway.GatewayApi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/***********************
 * 描述：xlink sdk 初始化 连接 断开连接
 *      登入 登出
 *      设备任务的创建
 ***********************/
public class AppXLink {
    /** 正式环境 */
    private static final String CORPORATION_ID = "YOUR_CORPORATION_ID";
    /**
     * The API host is read from a JVM system property and falls back to the built-in host. It is
     * paired with API_PORT both in setApiServer and in getUrl.
     */
    private static final String API_SERVER = System.getProperty("mesh.cloud.api", "https://api2.aldevia.cn");
    /**
     * The MQTT cloud host, resolved the same way from a system property with a default.
     */
    private static final String CLOUD_SERVER = System.getProperty("mesh.cloud.mqtt", "mqtt.aldevia.cn");
    /**
     * The only product id that scanDevice filters on.
     */
    public static final String PID_GATEWAY = "YOUR_GATEWAY_PRODUCT_ID";//网关
    public static final String PID_DEVICE_SUB = "YOUR_SUB_DEVICE_PRODUCT_ID";//子设备

    /**
     * Integer.getInteger returns the default 443 when the property is absent or cannot be parsed
     * as an int. CLOUD_PORT below works the same way with a default of 1884.
     */
    private static final int API_PORT = Integer.getInteger("mesh.cloud.api.port", 443);
    private static final int CLOUD_PORT = Integer.getInteger("mesh.cloud.mqtt.port", 1884);
    /**
     * This 40 000 ms value is the total timeout of set-data-point and scan tasks and the timeout
     * of both login tasks. Get-data-point tasks do not use it.
     */
    public static final int TIME_OUT_TASK = 40 * 1000;//40s - 任务超时

    /** xlink sdk 初始化 */
    public void init(Context context) {
        // setAuthResource gets the current time in milliseconds, so each init call supplies a
        // different resource string. The four listeners are the inner classes below, which are
        // non-static, so they are bound to this AppXLink instance.
        XLinkConfig config = new XLinkConfig.Builder()
                .setLogConfig(XLinkAndroidSDK.defaultLogConfig(context))
                .setDebug(true)
                .setApiServer(API_SERVER, API_PORT)
                .setCloudServer(CLOUD_SERVER, CLOUD_PORT)
                .setAuthResource(String.valueOf(System.currentTimeMillis()))
                .setUserListener(new ListenerUser())
                .setDataListener(new ListenerLinkData())
                .setXLinkCloudListener(new ListenerLinkCloud())
                .setDeviceStateListener(new ListenerDeviceState())
                .build();
        // These debug switches on XLinkSDK are set before XLinkAndroidSDK.init receives the
        // config.
        XLinkSDK.debugMQTT(true);
        XLinkSDK.debugEncryption(true);
        XLinkSDK.debugGateway(true);
        XLinkAndroidSDK.init(config);
    }

    /** 开始 */
    synchronized public static void start() {
        // These methods are static synchronized, so start, stop, startTask and stopTask all lock
        // the AppXLink class object. login, scanDevice and scanStop call XLinkSDK directly,
        // outside that lock.
        XLinkSDK.start();
    }

    /** 停止 */
    synchronized public static void stop() {
        XLinkSDK.stop();
    }

    /** 发送任务 */
    synchronized public static void startTask(Task task) {
        XLinkSDK.startTask(task);
    }

    /** 停止任务 */
    synchronized public static void stopTask(Task task) {
        XLinkSDK.stopTask(task);
    }

    /** 删除网关 */
    public static void deleteGateway(Gateway gateway) {
        // Returns silently when the gateway or its device is null. Otherwise it starts the
        // data-point write, then the remove task. Both run as asynchronous tasks, and nothing here
        // waits for the first to finish before starting the second.
        if (null == gateway || null == gateway.getDevice()) return;
        clearGatewayChildDataPoints(gateway.getDevice());
        removeGatewaySubscribe(gateway.getDevice());
    }

    /** 清空网关子设备 */
    public static void clearGatewayChildDataPoints(XDevice device) {
        // Writes data point index 2 as a BYTE_ARRAY of 10 bytes. Java fills a new array with
        // zeros.
        XLinkDataPoint dp = new XLinkDataPoint(2, DataPointValueType.BYTE_ARRAY, new byte[10]);
        updateDataPoint(device, dp);
    }

    /** 删除网关订阅 */
    public static void removeGatewaySubscribe(XDevice device) {
        // The remove task has no listener, so its outcome is not reported back to the caller.
        XLinkRemoveDeviceTask task = XLinkRemoveDeviceTask
                .newBuilder()
                .setXDevice(device)
                .build();
        startTask(task);
    }

    /** 更新 datapoint */
    public static void updateDataPoint(XDevice device, XLinkDataPoint dataPoint) {
        // Arrays.asList wraps the single data point in a fixed-size list of one.
        List<XLinkDataPoint> dpList = Arrays.asList(dataPoint);
        // The task is tagged with the device MAC address. Its listener only logs each stage, so
        // callers receive no success or error result.
        XLinkSetDataPointTask dataPointTask = XLinkSetDataPointTask
                .newBuilder()
                .setXDevice(device)
                .setTag(device.getMacAddress())
                .setTotalTimeout(TIME_OUT_TASK)
                .setDataPoints(dpList)
                .setListener(new TaskListener<XDevice>() {
                    @Override
                    public void onStart(Task<XDevice> task) {
                        LogUtils.i("XLinkSetDataPointTask-onStart");
                    }

                    @Override
                    public void onRetry(Task<XDevice> task, XDevice xDevice) {
                        LogUtils.i("XLinkSetDataPointTask-onRetry");
                    }

                    @Override
                    public void onComplete(Task<XDevice> task, XDevice xDevice) {
                        LogUtils.i("XLinkSetDataPointTask-onComplete");
                    }

                    @Override
                    public void onError(Task<XDevice> task, Throwable throwable) {
                        LogUtils.i("XLinkSetDataPointTask-onError");
                    }
                })
                .build();
        startTask(dataPointTask);
    }

    // 更新设备名字
    public static void updateDeviceName(XDevice device, String name) {
        // Only the name is set on the request before updateDeviceInfo is called with the device's
        // product and device ids.
        DeviceApi.DeviceRequest request = new DeviceApi.DeviceRequest();
        request.name = name;
        // The call is enqueued asynchronously. Both the response and a failure are only logged, so
        // a rejected rename is not surfaced.
        XLinkRestful.getApplicationApi().updateDeviceInfo(device.getProductId(), device.getDeviceId(), request)
                .enqueue(new Callback<DeviceApi.DeviceResponse>() {
                    @Override
                    public void onResponse(Call<DeviceApi.DeviceResponse> call, Response<DeviceApi.DeviceResponse> response) {
                        LogUtils.i("updateDeviceInfo-onResponse");
                    }

                    @Override
                    public void onFailure(Call<DeviceApi.DeviceResponse> call, Throwable t) {
                        LogUtils.i("updateDeviceInfo-onFailure");
                    }
                });
    }

    /** 注册用户 */
    public static void register(String username ,String password,Callback<UserAuthApi.EmailRegisterResponse> response){
        // Registers an email account under the corporation id, with US English and Android as the
        // user source. The caller's callback receives the response or failure.
        UserAuthApi.EmailRegisterRequest request = new UserAuthApi.EmailRegisterRequest();
        request.email = username;
        request.corpId = CORPORATION_ID;
        request.password = password;
        request.localLang = XLinkRestfulEnum.LocalLang.EN_US;
        request.source = XLinkRestfulEnum.UserSource.ANDROID;
        XLinkRestful.getApplicationApi().registEmailAccount(request).enqueue(response);
    }

    /** login */
    public static void login(final String username, final String password, XLinkTaskListener<UserAuthApi.UserAuthResponse> listener){
        // Starts the SDK itself before queuing the authorize task, so callers need not call start
        // first. The casts restore the XLinkUserAuthorizeTask.Builder type after setEmail and
        // setCorpId, so that setTimeout, setListener and build can be chained. The caller's
        // listener receives the result.
        XLinkSDK.start();
        Log.i("login","username:"+username);
        XLinkSDK.startTask(
                ((XLinkUserAuthorizeTask.Builder) ((XLinkUserAuthorizeTask.Builder) XLinkUserAuthorizeTask
                        .newBuilder()
                        .setEmail(username, password))
                        .setCorpId(CORPORATION_ID))
                        .setTimeout(TIME_OUT_TASK)
                        .setListener(listener)
                        .build());
    }

    /**
     * Performs the same login as above, except that results go to ListenerLogin. ListenerLogin
     * turns them into EventGatewayLogin events on the EventBus.
     */
    public static void login(final String username, final String password){
        XLinkSDK.start();
        Log.i("login","username:"+username);
        XLinkSDK.startTask(
                ((XLinkUserAuthorizeTask.Builder)((XLinkUserAuthorizeTask.Builder)XLinkUserAuthorizeTask
                        .newBuilder()
                        .setEmail(username,password))
                        .setCorpId(CORPORATION_ID))
                        .setTimeout(TIME_OUT_TASK)
                        .setListener(new ListenerLogin())
                        .build());
    }

    public void resetPassword(String oldPwd,String newPwd,String rePwd){
    }

    /**
     * Joins the host, port and path. For example, the path "/v2/user/password/forgot" with the
     * default port gives API_SERVER + ":443/v2/user/password/forgot".
     */
    public static String getUrl(String url) {
        return String.format(Locale.getDefault(), "%s:%d%s", API_SERVER, API_PORT, url);
    }

    public static void resetPassword(String email, Callback<GatewayApi.EmailResetPasswordResponse> response){
        // The language here is the literal "en-us". The request goes through a GatewayApi created
        // on XLinkRestful's base Retrofit instance, not through the application API used by
        // register.
        GatewayApi.EmailResetPasswordRequest request = new GatewayApi.EmailResetPasswordRequest();
        request.corpId = CORPORATION_ID;
        request.email = email;
        request.localLang = "en-us";
        XLinkRestful.getBaseRetrofit().create(GatewayApi.class).postResetPassword(request).enqueue(response);
    }

    public static void forgotPassword(String email, okhttp3.Callback responseCallback){
        // Gson serializes the map into a flat JSON object with the keys corp_id, email and
        // local_lang.
        HashMap<String, String> requestParam = new HashMap<>();
        requestParam.put("corp_id", CORPORATION_ID);
        requestParam.put("email", email);
        requestParam.put("local_lang", "en-us");

        Gson gson = new Gson();
        String json = gson.toJson(requestParam);
        // The body carries the JSON string with a JSON media type. It is posted to the path built
        // by getUrl on XLinkRestful's API OkHttp client, and the caller's callback receives the
        // raw response.
        RequestBody body = FormBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Request httpRequest = new Request.Builder()
                .method("POST", body)
                .url(getUrl("/v2/user/password/forgot"))
                .build();

        XLinkRestful.getApiHttpClient().newCall(httpRequest).enqueue(responseCallback);
    }

    public void loginOut(){
        // Delegates to the SDK's combined logout-and-stop. Any later login restarts the SDK
        // through XLinkSDK.start.
        XLinkSDK.logoutAndStop();
    }

    /**
     * An annotation type serves only as a holder for constants. Its members are implicitly public,
     * static and final.
     */
    public static @interface XLinkErrorCode {
        int TASK_CANCELED = 300102;
    }

    /**
     * Builds the read task but does not start it, so the caller must pass it to startTask. The
     * task is tagged with the device MAC address, like the write task.
     */
    public static XLinkGetDataPointTask taskDataPoint(XDevice xDevice, TaskListener<List<XLinkDataPoint>>  taskDataPointListener) {
        XLinkGetDataPointTask task = XLinkGetDataPointTask
                .newBuilder()
                .setXDevice(xDevice)
                .setTag(xDevice.getMacAddress())
                .setListener(taskDataPointListener)
                .build();
        return task;
    }

    public static void scanStop(Task scanTask) {
        XLinkSDK.stopTask(scanTask);
    }

    /**
     * Filters on the gateway product id and retries every 3000 ms within the 40 s total timeout.
     * The task is started here and returned, so the caller can cancel it through scanStop.
     */
    public static XLinkScanDeviceTask scanDevice(XLinkScanDeviceListener taskScan) {
        XLinkScanDeviceTask scanDevice = XLinkScanDeviceTask.newBuilder()
                .setProductIds(PID_GATEWAY)
                .setRetryInterval(3000)
                .setTotalTimeout(TIME_OUT_TASK)
                .setScanDeviceListener(taskScan)
                .build();
        XLinkSDK.startTask(scanDevice);
        return scanDevice;
    }

    final class ListenerUser implements XLinkUserListener {
        @Override
        public void onUserLogout(LogoutReason logoutReason) {
            //用户退出
            LogUtils.i(String.format(Locale.getDefault(), "onUserLogout[%d]", logoutReason.ordinal()));
            // Every logout reason produces the same GW_LOGIN_OUT event with code 1. The reason is
            // only logged, as its ordinal.
            EventBus.getDefault().post(new EventGatewayLogin(EventAbs.EVENT.GW_LOGIN_OUT, 1));
        }
    }

    final class ListenerLinkData implements XLinkDataListener {
        @Override
        public void onDataPointUpdate(XDevice xDevice, List<XLinkDataPoint> list) {
            LogUtils.i(String.format(Locale.getDefault(), "onDataPointUpdate[%s]", list.toString()));
            // The event is keyed by the device MAC address and marked COMPLETE, and it carries the
            // updated data-point list.
            EventGatewayDataPoint gwDataPointMsgEvent = new EventGatewayDataPoint(xDevice.getMacAddress(), EventGateway.EVEN_GATEWAY.COMPLETE);
            gwDataPointMsgEvent.list = list;
            EventBus.getDefault().post(gwDataPointMsgEvent);
        }
    }

    /**
     * Cloud state changes and event notifications are only logged. Neither is forwarded to the
     * EventBus.
     */
    final class ListenerLinkCloud implements XLinkCloudListener {
        @Override
        public void onCloudStateChanged(CloudConnectionState cloudConnectionState) {
            //用户云链接状态
            LogUtils.i(String.format(Locale.getDefault(), "onCloudStateChanged[%d]", cloudConnectionState.ordinal()));
        }

        @Override
        public void onEventNotify(EventNotify eventNotify) {
            //事件
            LogUtils.i(String.format(Locale.getDefault(), "onEventNotify[%s]", eventNotify.toString()));
        }
    }

    final class ListenerDeviceState implements XLinkDeviceStateListener {
        @Override
        public void onDeviceStateChanged(XDevice xDevice, XDevice.State state) {
            // Only CONNECTED and DISCONNECTED can post an EventGatewayState. DETACHED and
            // CONNECTING are only logged, and any other state matches no case and does nothing.
            switch (state) {
                case DETACHED:
                    LogUtils.d(String.format(Locale.getDefault(), "XDevice[%s]-设备未连接", xDevice.getMacAddress()));

                    break;
                case CONNECTED:
                    LogUtils.d(String.format(Locale.getDefault(), "XDevice[%s]-设备连接成功", xDevice.getMacAddress()));
                    // 只有 12 位 MAC 的设备发送状态事件
                    if (xDevice.getMacAddress().length() == 12) {
                        EventBus.getDefault().post(new EventGatewayState(xDevice, state));
                    }
                    break;
                case CONNECTING:
                    LogUtils.d(String.format(Locale.getDefault(), "XDevice[%s]-设备连接中", xDevice.getMacAddress()));
                    break;
                case DISCONNECTED:
                    LogUtils.d(String.format(Locale.getDefault(), "XDevice[%s]-设备已断开", xDevice.getMacAddress()));
                    // 只有 12 位 MAC 的设备发送状态事件
                    if (xDevice.getMacAddress().length() == 12) {
                        EventBus.getDefault().post(new EventGatewayState(xDevice, state));
                    }
                    break;
            }
        }

        @Override
        public void onDeviceChanged(XDevice xDevice, XDevice.Event event) {
            // Every device change event is only logged.
            switch (event) {
                case INFO:
                    LogUtils.d(String.format(Locale.getDefault(), "XDevice[%s]-INFO", xDevice.getMacAddress()));
                    break;
                case SUBSCRIBE:
                    LogUtils.d(String.format(Locale.getDefault(), "XDevice[%s]-SUBSCRIBE", xDevice.getMacAddress()));
                    break;
                case UNSUBSCRIBE:
                    LogUtils.d(String.format(Locale.getDefault(), "XDevice[%s]-UNSUBSCRIBE", xDevice.getMacAddress()));
                    break;
                case PROPERTY:
                    LogUtils.d(String.format(Locale.getDefault(), "XDevice[%s]-PROPERTY", xDevice.getMacAddress()));
                    break;
            }
        }
    }

    /**
     * This class is static, so the static login method can create it without an AppXLink instance.
     */
    static final class ListenerLogin extends XLinkTaskListener<UserAuthApi.UserAuthResponse> {

        @Override
        public void onComplete(UserAuthApi.UserAuthResponse object) {
            // Success posts GW_LOGIN_IN with code 1 and attaches the auth response.
            EventGatewayLogin eventMessage = new EventGatewayLogin(EventAbs.EVENT.GW_LOGIN_IN, 1);
            eventMessage.userAuthResponse = object;
            EventBus.getDefault().post(eventMessage);
        }

        @Override
        public void onError(XLinkCoreException e) {
            // Failure posts GW_LOGIN_IN with the exception and code 2. onStart posts one with
            // neither, so subscribers can tell start, success and failure apart.
            EventBus.getDefault().post(new EventGatewayLogin(EventAbs.EVENT.GW_LOGIN_IN, e, 2));
        }

        @Override
        public void onStart() {
            EventBus.getDefault().post(new EventGatewayLogin(EventAbs.EVENT.GW_LOGIN_IN));
        }
    }
}
