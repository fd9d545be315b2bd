/*
 * Registers a new gateway account by mail. A register tap trims the three inputs and checks, in
 * order, the mail format, the password format, the repeated password's format, and that both
 * passwords match. If all pass, it calls AppXLink.register. A successful response shows a dialog
 * that closes the activity. An error response has its JSON body parsed into a GatewayErrorResponse
 * for the message, and a transport failure shows the unknown-error text.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.aldevia.restful.api.app.UserAuthApi;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.draletro.mesh.smart.AppXLink;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.gateway.GatewayErrorResponse;

public class GatewayUserRegisterFragment extends BaseGatewayFragment {

    EditText ettAccountMail;
    EditText ettAccountPassword;
    EditText ettAccountPasswordAgain;
    Button btnRegister;

    public GatewayUserRegisterFragment(){}

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }



    private void enableLogin(){
        String mail, password, again;
        mail = ettAccountMail.getText().toString().trim();
        password = ettAccountPassword.getText().toString().trim();
        again = ettAccountPasswordAgain.getText().toString().trim();
    }

    /**
     * Each check returns after its own toast, so only the first failed rule is reported per tap.
     */
    public void onClickGatewayUserRegister(View view) {
        switch (view.getId()) {
            case R.id.fragment_gateway_user_register:
                final String account = ettAccountMail.getText().toString().trim();
                if(!checkEmail(account)){
                    mBaseActivity.showShortToast(R.string.account_mail_format_error);
                    return;
                }

                final String password = ettAccountPassword.getText().toString().trim();
                if(!checkPassword(password)){
                    mBaseActivity.showShortToast(R.string.account_password_format_error);
                    return;
                }

                final String passwordAgain = ettAccountPasswordAgain.getText().toString().trim();
                if(!checkPassword(passwordAgain)){
                    mBaseActivity.showShortToast(R.string.account_password_again_format_error);
                    return;
                }

                // The two passwords are compared after trimming, so " abc1" and "abc1" count as
                // equal.
                if(!passwordAgain.equals(password)){
                    mBaseActivity.showShortToast(R.string.account_password_again_differ_from_password);
                    return;
                }
                AppXLink.register(account, password, new retrofit2.Callback<UserAuthApi.EmailRegisterResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<UserAuthApi.EmailRegisterResponse> call, retrofit2.Response<UserAuthApi.EmailRegisterResponse> response) {
                        // isSuccessful means a 2xx status; any other status goes to error-body
                        // parsing.
                        if(response.isSuccessful()){
                            showConfirmDialog(R.string.register_success, R.string.register_success_tip, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mBaseActivity.finish();
                                }
                            });
                        }else{
                            Gson gson = new Gson();
                            GatewayErrorResponse error = null;
                            try {
                                // If the error body is not valid JSON, the catch leaves error
                                // null, and getErrorMessage receives null.
                                error = gson.fromJson(response.errorBody().charStream(), GatewayErrorResponse.class);
                            } catch (JsonParseException e) {
                                error = null;
                            }
                            showConfirmDialog(R.string.register_fail,getErrorMessage(error),null);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<UserAuthApi.EmailRegisterResponse> call, Throwable t) {
                        // Called when no HTTP response arrives at all, so there is no error body
                        // to read and a fixed message is shown.
                        showConfirmDialog(R.string.register_fail, R.string.error_unknown,null);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_user_register;
    }


}
