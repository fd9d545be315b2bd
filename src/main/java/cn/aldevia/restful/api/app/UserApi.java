/*
 * Gson bodies for the token refresh and user info calls of ApplicationApi; a key missing from a
 * response leaves its field at the Java default.
 */
package cn.aldevia.restful.api.app;

import com.google.gson.annotations.SerializedName;

/**
 * Bodies of the calls on the signed-in user.
 */
public class UserApi {

    /** POST /v2/user/token/refresh */
    public static class TokenRefreshRequest {
        /**
         * The refresh token that came with a sign-in response; the provider's getRefreshToken also
         * holds one.
         */
        @SerializedName("refresh_token")
        public String refreshToken;
    }

    public static class TokenRefreshResponse {
        @SerializedName("access_token")
        public String accessToken;
        @SerializedName("refresh_token")
        public String refreshToken;
        @SerializedName("expire_in")
        public int expireIn;
    }

    /** GET /v2/user/{user_id} */
    public static class UserInfoResponse {
        /**
         * The user id, the same int that the {user_id} path parameters take.
         */
        @SerializedName("id")
        public int id;
        @SerializedName("corp_id")
        public String corpId;
        @SerializedName("email")
        public String email;
        @SerializedName("phone")
        public String phone;
        @SerializedName("nickname")
        public String nickname;
    }
}
