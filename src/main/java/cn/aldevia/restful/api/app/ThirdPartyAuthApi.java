/*
 * Gson request and response bodies for POST /v2/user_auth_third; the response has the same keys as
 * a sign-in by password.
 */
package cn.aldevia.restful.api.app;

import cn.aldevia.restful.XLinkRestfulEnum;

import com.google.gson.annotations.SerializedName;

/**
 * Bodies of the sign-in with a third-party account.
 */
public class ThirdPartyAuthApi {

    /** POST /v2/user_auth_third */
    public static class AuthRequest {
        @SerializedName("corp_id")
        public String corpId;
        @SerializedName("open_id")
        public String openId;
        @SerializedName("access_token")
        public String accessToken;
        @SerializedName("name")
        public String name;
        /**
         * Written as its number through UserSourceAdapter; a number that no constant has is read
         * back as OTHER.
         */
        @SerializedName("source")
        public XLinkRestfulEnum.UserSource source;
        @SerializedName("resource")
        public String resource;
    }

    /** Same content as {@link UserAuthApi.UserAuthResponse}. */
    public static class AuthResponse {
        @SerializedName("user_id")
        public int userId;
        @SerializedName("access_token")
        public String accessToken;
        @SerializedName("refresh_token")
        public String refreshToken;
        @SerializedName("expire_in")
        public int expireIn;
        @SerializedName("authorize")
        public String authorize;
    }
}
