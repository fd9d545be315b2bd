/*
 * Declares one Retrofit call that POSTs a corp id, email and local language as JSON to
 * /v2/user/password/forgot; the Gson annotations map the fields to snake_case keys, and the reply
 * carries one error string.
 */
package com.draletro.mesh.smart.bean.gateway;

import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface GatewayApi {

    class EmailResetPasswordRequest {

        @SerializedName("corp_id")
        public String corpId;

        @SerializedName("email")
        public String email;

        @SerializedName("local_lang")
        public String localLang;
    }

    class EmailResetPasswordResponse {

        public String error;

    }


    @Headers("Content-Type: application/json")
    @POST("/v2/user/password/forgot")
    Call<EmailResetPasswordResponse> postResetPassword(@Body EmailResetPasswordRequest request);

}
