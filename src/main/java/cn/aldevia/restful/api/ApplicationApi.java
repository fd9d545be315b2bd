/*
 * Declares the calls that XLinkRestful.getApplicationApi turns into a Retrofit service on the
 * configured server host. Every call goes through the client's interceptor, which adds the auth
 * provider's access token as the "Access-Token" header when one is set. Results are delivered on
 * the main looper. Each path begins with "/", so Retrofit resolves it from the host root whatever
 * path the base URL carries. A non-String result whose body is empty comes back as null.
 */
package cn.aldevia.restful.api;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.restful.api.app.ThirdPartyAuthApi;
import cn.aldevia.restful.api.app.UserApi;
import cn.aldevia.restful.api.app.UserAuthApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The application REST API. Paths and bodies match the direct HTTP branch of XLinkHttpProxy.
 * A String body goes out as it is, and a String result is the body text.
 */
public interface ApplicationApi {

    /**
     * The enum fields of the request are written as their wire forms: LocalLang as its tag, e.g.
     * "en-us", and UserSource as its number through UserSourceAdapter.
     */
    @POST("/v2/user_register")
    Call<UserAuthApi.EmailRegisterResponse> registEmailAccount(@Body UserAuthApi.EmailRegisterRequest request);

    /**
     * The interceptor reads the provider's token on each request, so a token stored from this
     * response is used by the next call without rebuilding the client.
     */
    @POST("/v2/user_auth")
    Call<UserAuthApi.UserAuthResponse> authorizeUser(@Body UserAuthApi.UserAuthRequest request);

    @POST("/v2/user_auth_third")
    Call<ThirdPartyAuthApi.AuthResponse> authorizeThirdPartyUser(@Body ThirdPartyAuthApi.AuthRequest request);

    @POST("/v2/user/token/refresh")
    Call<UserApi.TokenRefreshResponse> refreshToken(@Body UserApi.TokenRefreshRequest request);

    @GET("/v2/user/{user_id}")
    Call<UserApi.UserInfoResponse> getUserInfo(@Path("user_id") int userId);

    /**
     * A String result bypasses Gson, so the caller gets the body text unparsed, and an empty body
     * gives "".
     */
    @GET("/v2/user/{user_id}/property")
    Call<String> getUserProperty(@Path("user_id") int userId);

    /**
     * The string is sent unchanged as an application/json body, so it must already be valid JSON.
     */
    @POST("/v2/user/{user_id}/property")
    Call<String> setUserProperty(@Path("user_id") int userId, @Body String jsonContent);

    @GET("/v2/user/{user_id}/subscribe/devices")
    Call<DeviceApi.SubscribeDevicesResponse> getSubscribeDeviceList(@Path("user_id") int userId,
                                                                   @Query("version") int version);

    @POST("/v2/user/{user_id}/unsubscribe")
    Call<String> unSubscribeDevice(@Path("user_id") int userId, @Body DeviceApi.UnSubscribeRequest request);

    /**
     * Gson reads the body as a JSON array; an empty body gives null rather than an empty list.
     */
    @GET("/v2/product/{product_id}/datapoints")
    Call<List<DeviceApi.DataPointsResponse>> getDataPointList(@Path("product_id") String productId);

    @PUT("/v2/product/{product_id}/device/{device_id}")
    Call<DeviceApi.DeviceResponse> updateDeviceInfo(@Path("product_id") String productId,
                                                    @Path("device_id") int deviceId,
                                                    @Body DeviceApi.DeviceRequest request);

    @GET("/v2/user/{user_id}/subscribe/info/{device_id}")
    Call<DeviceApi.DeviceInfo> getDeviceSubscribedInfo(@Path("user_id") int userId, @Path("device_id") int deviceId);

    @POST("/v2/user/{user_id}/subscribe/info/{device_id}")
    Call<DeviceApi.DeviceInfo> postDeviceSubscribedInfo(@Path("user_id") int userId, @Path("device_id") int deviceId,
                                                        @Body DeviceApi.SubscribedInfo info);

    /** Removes the named fields (e.g. "pairing") of the subscription info. */
    @HTTP(method = "DELETE", path = "/v2/user/{user_id}/subscribe/info/{device_id}", hasBody = true)
    Call<String> deleteDeviceSubscribedInfo(@Path("user_id") int userId, @Path("device_id") int deviceId,
                                            @Body String[] fields);

    /**
     * The element type of ListResponse comes from this declared return type, so Gson fills its
     * list with DeviceInfo objects.
     */
    @POST("/v2/user/{user_id}/subscribe/infos")
    Call<DeviceApi.ListResponse<DeviceApi.DeviceInfo>> postQueryDeviceSubscribedInfos(@Path("user_id") int userId,
                                                                                    @Body DeviceApi.QueryDeviceInfos query);
}
