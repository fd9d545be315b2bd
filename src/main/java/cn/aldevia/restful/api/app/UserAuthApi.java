package cn.aldevia.restful.api.app;

import cn.aldevia.restful.XLinkRestfulEnum;

import com.google.gson.annotations.SerializedName;

/**
 * Bodies of the account calls: register by email and sign in.
 */
public class UserAuthApi {

    /** POST /v2/user_register */
    public static class EmailRegisterRequest {
        @SerializedName("email")
        public String email;
        @SerializedName("corp_id")
        public String corpId;
        @SerializedName("password")
        public String password;
        @SerializedName("local_lang")
        public XLinkRestfulEnum.LocalLang localLang;
        @SerializedName("source")
        public XLinkRestfulEnum.UserSource source;
    }

    public static class EmailRegisterResponse {
        @SerializedName("user_id")
        public int userId;
        @SerializedName("email")
        public String email;
    }

    /** POST /v2/user_auth, by email or by phone. */
    public static class UserAuthRequest {
        @SerializedName("corp_id")
        public String corpId;
        @SerializedName("email")
        public String email;
        @SerializedName("phone")
        public String phone;
        @SerializedName("password")
        public String password;
        @SerializedName("resource")
        public String resource;
    }

    /** The user id, the API tokens (access token valid for expireIn seconds) and the cloud auth string. */
    public static class UserAuthResponse {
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
