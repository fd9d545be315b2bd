/*
 * Builds HttpRunnable tasks against the XLink server for user authorization, token refresh, user
 * properties, device subscriptions, pairing info and product data point definitions. Each method
 * reads XLinkSDK's config flag isUseJavaHttp when it is called. If the flag is set, the method
 * assembles the request with the HttpConfig builder: a URL under the configured server host, an
 * Access-Token header taken from XLinkUserManager, and a form, query or JSON body. It then
 * attaches a converter that turns the response text into the result type, using the shared Gson or
 * returning it as a plain string. If the flag is not set, the method wraps the matching call on
 * XLinkRestful's application API in a RestHttpRunnable.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.restful.api.app.ThirdPartyAuthApi;
import cn.aldevia.restful.api.app.UserApi;
import cn.aldevia.restful.api.app.UserAuthApi;
import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.http.HttpConfig;
import cn.aldevia.sdk.common.http.HttpConvertable;
import cn.aldevia.sdk.common.http.HttpResponse;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.common.http.def.StringConverter;
import cn.aldevia.sdk.core.java.inner.PairingReadable;
import cn.aldevia.sdk.v5.base.GsonHelper;
import cn.aldevia.sdk.v5.base.RestHttpRunnable;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public enum  XLinkHttpProxy {
    /**
     * Single enum constant, so the JVM creates exactly one instance, and getInstance returns it.
     */
    INSTANCE;
    public static final  String TAG = "XLinkHttpMananger" ;

    public static XLinkHttpProxy getInstance(){
        return INSTANCE;
    }

    /**
     * 授权用户
     * @param corpId org_id
     * @param phone 手机号
     * @param email 邮箱
     * @param password 密码
     * @param resource
     */
    public HttpRunnable<UserAuthApi.UserAuthResponse> authorizeUser(String corpId, String phone, String email, String password, String resource){
        // The transport is chosen from the config at each call, so a change to isUseJavaHttp only
        // affects tasks built after it.
        if(XLinkSDK.getConfig().isUseJavaHttp()){
            String host = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost();
            // The path is concatenated as-is onto the configured host string, with no separator
            // handling between them.
            String url = host.concat("/v2/user_auth");
            return HttpConfig.newPostRequest()
                    .setRequestMethod("POST")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .addPostParam("corp_id", corpId)
                    .addPostParam("phone", phone)
                    .addPostParam("password", password)
                    .addPostParam("email", email)
                    .addPostParam("resource", resource)
                    .createHttpRunnable(UserAuthApi.UserAuthResponse.class)
                    .setResponseConverter(new HttpConvertable<UserAuthApi.UserAuthResponse>() {
                        @Override
                        public UserAuthApi.UserAuthResponse onResponseConvert(
                                HttpRunnable<UserAuthApi.UserAuthResponse> task,
                                HttpResponse<UserAuthApi.UserAuthResponse> response,
                                String string) {
                            // Parses the raw response text into UserAuthResponse with the SDK's
                            // default Gson; the other typed methods below repeat this pattern with
                            // their own result classes.
                            Gson gson = GsonHelper.getDefaultGson();
                            return gson.fromJson(string, UserAuthApi.UserAuthResponse.class);
                        }
                    });
        }else {
            // The REST branch fills a request object field by field, and no Access-Token header is
            // added here.
            UserAuthApi.UserAuthRequest request = new UserAuthApi.UserAuthRequest();
            request.corpId = corpId;
            request.email = email;
            request.phone = phone;
            request.password = password;
            request.resource = resource;
            // The first constructor argument is null in every REST branch of this class.
            return new RestHttpRunnable(
                    null,
                    XLinkRestful.getApplicationApi()
                            .authorizeUser(request)
            );
        }
    }

    /**
     * 授权第三方用户
     * @param corpId org_id
     * @param openId
     * @param accessToken
     * @param name
     * @param source
     * @param resource
     */
    public HttpRunnable<ThirdPartyAuthApi.AuthResponse> authorizeThirdPartUser(String corpId, String openId, String accessToken, String name, int source, String resource){
        if(XLinkSDK.getConfig().isUseJavaHttp()){
            String host = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost();
            // Gives host + "/v2/user_auth_third", sent as a form POST.
            String url = host.concat("/v2/user_auth_third");
            return HttpConfig.newPostRequest()
                    .setRequestMethod("POST")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .addPostParam("corp_id", corpId)
                    .addPostParam("open_id", openId)
                    .addPostParam("access_token", accessToken)
                    .addPostParam("name", name == null ? "" :name)
                    .addPostParam("source", String.valueOf(source))
                    .addPostParam("resource", resource)
                    .createHttpRunnable(ThirdPartyAuthApi.AuthResponse.class)
                    .setResponseConverter(new HttpConvertable<ThirdPartyAuthApi.AuthResponse>() {
                        @Override
                        public ThirdPartyAuthApi.AuthResponse onResponseConvert(
                                HttpRunnable<ThirdPartyAuthApi.AuthResponse> task,
                                HttpResponse<ThirdPartyAuthApi.AuthResponse> response,
                                String string) {
                            Gson gson = GsonHelper.getDefaultGson();
                            return gson.fromJson(string, ThirdPartyAuthApi.AuthResponse.class);
                        }
                    });
        }else {
            // Maps the int source to the UserSource constant whose getValue equals it; the loop
            // never breaks, so if several constants shared a value the last one would win.
            XLinkRestfulEnum.UserSource s = null;
            for (XLinkRestfulEnum.UserSource source1 : XLinkRestfulEnum.UserSource.values()) {
                if (source1.getValue() == source) {
                    s = source1;
                }
            }
            // A value matching no constant, e.g. one outside every getValue result, falls back to
            // OTHER rather than failing.
            if (s == null) {
                s = XLinkRestfulEnum.UserSource.OTHER;
            }

            ThirdPartyAuthApi.AuthRequest aquest = new ThirdPartyAuthApi.AuthRequest();
            aquest.corpId = corpId;
            aquest.accessToken = accessToken;
            aquest.openId = openId;
            aquest.source = s;
            aquest.name = name;
            aquest.resource = resource;
            return new RestHttpRunnable(null, XLinkRestful.getApplicationApi().authorizeThirdPartyUser(aquest));
        }
    }

    /**
     * 取消订阅
     * @param userId
     * @param deviceId
     */
    public HttpRunnable<String> unsubscribeDevices(int userId, int deviceId){
        if(XLinkSDK.getConfig().isUseJavaHttp()){
            String host = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost();
            // For example, userId 12 gives host + "/v2/user/12/unsubscribe", and deviceId goes
            // into the form body as text.
            String url = host.concat("/v2/user/")
                    .concat(String.valueOf(userId))
                    .concat("/unsubscribe");
            return HttpConfig.newPostRequest()
                    .setRequestMethod("POST")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .addPostParam("device_id", String.valueOf(deviceId))
                    .createHttpRunnable(String.class)
                    .setResponseConverter(new HttpConvertable<String>() {
                        @Override
                        public String onResponseConvert(HttpRunnable<String> task, HttpResponse<String> response, String string) {
                            // The body text is returned unchanged as the result.
                            return string;
                        }
                    });
        }else {
            // The REST branch wraps the device id in an UnSubscribeRequest and passes userId
            // separately to the API call.
            DeviceApi.UnSubscribeRequest request = new DeviceApi.UnSubscribeRequest();
            request.deviceId = deviceId;
            return new RestHttpRunnable(null, XLinkRestful.getApplicationApi().unSubscribeDevice(userId, request));
        }
    }

    /**
     * 获取订阅信息
     * @param userId
     * @param version
     */
    public HttpRunnable<DeviceApi.SubscribeDevicesResponse> getSubseribedDevices(int userId, int version){
        if(XLinkSDK.getConfig().isUseJavaHttp()){
            String host = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost();
            // Lists the user's subscribed devices; version travels as a query parameter, e.g.
            // version 2 adds version=2 to the GET.
            String url = host.concat("/v2/user/")
                    .concat(String.valueOf(userId))
                    .concat("/subscribe/devices");
            return HttpConfig.newGetRequest()
                    .setRequestMethod("GET")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .addQueryParam("version", String.valueOf(version))
                    .createHttpRunnable(DeviceApi.SubscribeDevicesResponse.class)
                    .setResponseConverter(new HttpConvertable<DeviceApi.SubscribeDevicesResponse>() {
                        @Override
                        public DeviceApi.SubscribeDevicesResponse onResponseConvert(
                                HttpRunnable<DeviceApi.SubscribeDevicesResponse> task,
                                HttpResponse<DeviceApi.SubscribeDevicesResponse> response,
                                String string) {
                            Gson gson = GsonHelper.getDefaultGson();
                            return gson.fromJson(string, DeviceApi.SubscribeDevicesResponse.class);
                        }
                    });
        }else {
            return new RestHttpRunnable(null, XLinkRestful.getApplicationApi().getSubscribeDeviceList(userId, version));
        }
    }

    /**
     * 设置下用户property
     * @param userId
     * @param jsonContent
     */
    public HttpRunnable<String> setUserProperty(int userId, String jsonContent){
        if(XLinkSDK.getConfig().isUseJavaHttp()){
            String host = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost();
            String url = host.concat("/v2/user/")
                    .concat(String.valueOf(userId))
                    .concat("/property");
            // jsonContent is sent verbatim as the request body and is not parsed or checked here.
            return HttpConfig.newPostRequest()
                    .setRequestMethod("POST")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .setPostContent(jsonContent)
                    .createHttpRunnable(String.class)
                    .setResponseConverter(new StringConverter());
        }else {
            return new RestHttpRunnable(null, XLinkRestful.getApplicationApi().setUserProperty(userId, jsonContent));
        }
    }

    /**
     * 获取用户property
     * @param userId
     */
    public HttpRunnable<String> getUserProperty(int userId){
        if(XLinkSDK.getConfig().isUseJavaHttp()){
            String host = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost();
            String url = host.concat("/v2/user/")
                    .concat(String.valueOf(userId))
                    .concat("/property");
            // Uses the same URL as setUserProperty but with GET, and leaves the property JSON as
            // raw text for the caller to parse.
            return HttpConfig.newGetRequest()
                    .setRequestMethod("GET")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .createHttpRunnable(String.class)
                    .setResponseConverter(new StringConverter());
        }else {
           return new RestHttpRunnable(null, XLinkRestful.getApplicationApi().getUserProperty(userId));
        }
    }

    /**
     * 刷新token
     * @param refreshToken
     */
    public HttpRunnable<UserApi.TokenRefreshResponse> refreshToken(String refreshToken){
        if(XLinkSDK.getConfig().isUseJavaHttp()){
            String host = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost();
            String url = host.concat("/v2/user/token/refresh");
            // A token refresh still attaches the current access token header, with refresh_token
            // in the form body.
            return HttpConfig.newPostRequest()
                    .setRequestMethod("POST")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .addPostParam("refresh_token", refreshToken)
                    .createHttpRunnable(UserApi.TokenRefreshResponse.class)
                    .setResponseConverter(new HttpConvertable<UserApi.TokenRefreshResponse>() {
                        @Override
                        public UserApi.TokenRefreshResponse onResponseConvert(
                                HttpRunnable<UserApi.TokenRefreshResponse> task,
                                HttpResponse<UserApi.TokenRefreshResponse> response,
                                String string) {
                            Gson gson = GsonHelper.getDefaultGson();
                            return gson.fromJson(string, UserApi.TokenRefreshResponse.class);
                        }
                    });
        }else {
            UserApi.TokenRefreshRequest request = new UserApi.TokenRefreshRequest();
            request.refreshToken = refreshToken;
            return new RestHttpRunnable(null, XLinkRestful.getApplicationApi().refreshToken(request));
        }
    }

    /**
     * 获取用户基本信息
     * @param userId
     */
    public HttpRunnable<UserApi.UserInfoResponse> getUserInfo(int userId){
        if(XLinkSDK.getConfig().isUseJavaHttp()){
            String host = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost();
            // For example, userId 7 gives host + "/v2/user/7".
            String url = host.concat("/v2/user/")
                    .concat(String.valueOf(userId));
            return HttpConfig.newGetRequest()
                    .setRequestMethod("GET")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .createHttpRunnable(UserApi.UserInfoResponse.class)
                    .setResponseConverter(new HttpConvertable<UserApi.UserInfoResponse>() {
                        @Override
                        public UserApi.UserInfoResponse onResponseConvert(
                                HttpRunnable<UserApi.UserInfoResponse> task,
                                HttpResponse<UserApi.UserInfoResponse> response, String string) {
                            Gson gson = GsonHelper.getDefaultGson();
                            return gson.fromJson(string, UserApi.UserInfoResponse.class);
                        }
                    });
        }else {
            return new RestHttpRunnable(null, XLinkRestful.getApplicationApi().getUserInfo(userId));
        }
    }

    /**
     * 获取产品的datapoint定义
     * @param productId
     */
    public HttpRunnable<List<DeviceApi.DataPointsResponse>> getDataPointMetaInfo(String productId){
        if(XLinkSDK.getConfig().isUseJavaHttp()){
            String host = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost();
            // productId is appended without encoding, e.g. "p1" gives host +
            // "/v2/product/p1/datapoints".
            String url = host.concat("/v2/product/")
                    .concat(productId)
                    .concat("/datapoints");
            return HttpConfig.newGetRequest()
                    .setRequestMethod("GET")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .createHttpRunnable(null)
                    .setResponseConverter(new HttpConvertable<List<DeviceApi.DataPointsResponse>>() {
                        @Override
                        public List<DeviceApi.DataPointsResponse> onResponseConvert(
                                HttpRunnable<List<DeviceApi.DataPointsResponse>> task,
                                HttpResponse<List<DeviceApi.DataPointsResponse>> response,
                                String string) {
                            Gson gson = GsonHelper.getDefaultGson();
                            // The anonymous TypeToken subclass keeps the generic element type at
                            // runtime, so Gson builds DataPointsResponse elements for the list.
                            Type type = new TypeToken<List<DeviceApi.DataPointsResponse>>(){}.getType();
                            return gson.fromJson(string, type);
                        }
                    });
        }else {
            return new RestHttpRunnable(null, XLinkRestful.getApplicationApi().getDataPointList(productId));
        }
    }

    /**
     *  设置订阅关系信息 --> 主要是配对数据
     * @param userId 用户id
     * @param deviceId 设备id
     * @param pairingReadable  配对信息
     * @return  {@link DeviceApi.DeviceInfo}
     */
    @SneakyThrows
    public HttpRunnable<DeviceApi.DeviceInfo> setDeviceSubscribedInfo(int userId, int deviceId, PairingReadable pairingReadable){
        // @SneakyThrows lets any checked exception from the calls below propagate without a throws
        // clause.
        if(XLinkSDK.getConfig().isUseJavaHttp()){
            // For example, userId 12 and deviceId 34 give host + "/v2/user/12/subscribe/info/34".
            String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost()
                    .concat("/v2/user/")
                    .concat(String.valueOf(userId))
                    .concat("/subscribe/info/")
                    .concat(String.valueOf(deviceId));
            JSONObject pairingJson = new JSONObject();
            // pairingReadable writes its pairing data into pairingJson under the key names passed
            // here; a null pairingReadable fails at this call.
            pairingReadable.getPairingInfoJson(pairingJson, "id", "key");
            //构建请求体
            JSONObject jSONObject = new JSONObject();
            // The resulting body has the shape {"pairing": {...}}.
            jSONObject.put("pairing", pairingJson);
            return HttpConfig.newPostRequest()
                    .setRequestMethod("POST")
                    .setUrl(url)
                    .setPostJson(jSONObject)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .createHttpRunnable(DeviceApi.DeviceInfo.class)
                    .setResponseConverter(new HttpConvertable<DeviceApi.DeviceInfo>() {
                        @Override
                        public DeviceApi.DeviceInfo onResponseConvert(HttpRunnable<DeviceApi.DeviceInfo> task,
                                                                       HttpResponse<DeviceApi.DeviceInfo> response,
                                                                       String string) {
                            Gson gson = GsonHelper.getDefaultGson();
                            return gson.fromJson(string, DeviceApi.DeviceInfo.class);
                        }
                    });
        }
        // Reached only when isUseJavaHttp is false, because the branch above always returns.
        DeviceApi.SubscribedInfo info = new DeviceApi.SubscribedInfo();
        info.pairing = new DeviceApi.PairingInfo();
        // The REST body carries the pairing id as decimal text and the pairing signature bytes as
        // a hex string from ByteUtil.
        info.pairing.id = String.valueOf(pairingReadable.getPairingId());
        info.pairing.key = ByteUtil.bytesToHex(pairingReadable.getPairingSignature());
        return  new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().postDeviceSubscribedInfo(userId, deviceId, info));
    }

    /**
     * 获取订阅信息
     * @param userId
     * @param deviceId
     * @return {@link DeviceApi.DeviceInfo}
     */
    public HttpRunnable<DeviceApi.DeviceInfo> getDeviceSubscribedInfo(int userId, int deviceId){
        if(XLinkSDK.getConfig().isUseJavaHttp()){
            String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost()
                    .concat("/v2/user/")
                    .concat(String.valueOf(userId))
                    .concat("/subscribe/info/")
                    .concat(String.valueOf(deviceId));
            return HttpConfig.newGetRequest()
                    .setRequestMethod("GET")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .createHttpRunnable(DeviceApi.DeviceInfo.class)
                    .setResponseConverter(new HttpConvertable<DeviceApi.DeviceInfo>() {
                        @Override
                        public DeviceApi.DeviceInfo onResponseConvert(HttpRunnable<DeviceApi.DeviceInfo> task,
                                                                       HttpResponse<DeviceApi.DeviceInfo> response,
                                                                       String string) {
                            Gson gson = GsonHelper.getDefaultGson();
                            return gson.fromJson(string, DeviceApi.DeviceInfo.class);
                        }
                    });
        }
        // Reached only when the Java HTTP branch is off, since that branch returns.
        return  new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().getDeviceSubscribedInfo(userId, deviceId));
    }

    /**
     * 删除订阅信息 --> 删除配对信息
     * @param userId
     * @param deviceId
     */
    public HttpRunnable<String> deleteDeviceSubscribedInfo(int userId, int deviceId){
        if(XLinkSDK.getConfig().isUseJavaHttp()){
            String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost()
                    .concat("/v2/user/")
                    .concat(String.valueOf(userId))
                    .concat("/subscribe/info/")
                    .concat(String.valueOf(deviceId));
            // The body is a JSON array holding the field name "pairing", which names the part of
            // the subscription info to remove; the REST call below passes the same single-element
            // array.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("pairing");
            return HttpConfig.newGetRequest()
                    .setRequestMethod("DELETE")
                    .setUrl(url)
                    .setPostJson(jsonArray)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .createHttpRunnable(String.class)
                    .setResponseConverter(new StringConverter());
        }
        return  new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().deleteDeviceSubscribedInfo(userId, deviceId
                , new String[]{"pairing"}));
    }

    /**
     * 查询用户下订阅的设备列表信息
     * @param userId
     * @param deviceIds
     * @return {@link DeviceApi.DeviceInfo}
     */
    @SneakyThrows
    public HttpRunnable<DeviceApi.ListResponse<DeviceApi.DeviceInfo>> getDeviceSubscribedInfoList(int userId, int... deviceIds){
        if(XLinkSDK.getConfig().isUseJavaHttp()){
            String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost()
                    .concat("/v2/user/")
                    .concat(String.valueOf(userId))
                    .concat("/subscribe/infos");
            JSONArray jSONArray = new JSONArray();
            // A null or empty deviceIds yields an empty device_list array; for example, (5, 1, 2)
            // posts {"device_list":[1,2]} to host + "/v2/user/5/subscribe/infos".
            if (deviceIds != null) {
                for (int deviceId : deviceIds) {
                    jSONArray.put(deviceId);
                }
            }
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("device_list", jSONArray);
            return HttpConfig.newPostRequest()
                    .setRequestMethod("POST")
                    .setUrl(url)
                    .setPostJson(jSONObject)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .createHttpRunnable(null)
                    .setResponseConverter(new HttpConvertable<DeviceApi.ListResponse<DeviceApi.DeviceInfo>>() {
                        @Override
                        public DeviceApi.ListResponse<DeviceApi.DeviceInfo>
                        onResponseConvert(HttpRunnable<DeviceApi.ListResponse<DeviceApi.DeviceInfo>> task,
                                          HttpResponse<DeviceApi.ListResponse<DeviceApi.DeviceInfo>> response,
                                          String string) {
                            Gson gson = GsonHelper.getDefaultGson();
                            Type type = new TypeToken<DeviceApi.ListResponse<DeviceApi.DeviceInfo>>(){}.getType();
                            return gson.fromJson(string, type);
                        }
                    });
        }
        DeviceApi.QueryDeviceInfos queryDeviceInfos = new DeviceApi.QueryDeviceInfos();
        // The varargs array is assigned as it is, so a null deviceIds stays null here, unlike the
        // empty array built in the Java branch.
        queryDeviceInfos.deviceList = deviceIds;
        return new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().postQueryDeviceSubscribedInfos(userId, queryDeviceInfos));
    }
}
