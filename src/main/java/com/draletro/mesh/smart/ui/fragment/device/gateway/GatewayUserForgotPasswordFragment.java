/*
 * Lets a user ask for a gateway account password reset by mail. A confirm tap trims the typed
 * address and rejects it with a toast if checkEmail fails. Otherwise forget starts the loading
 * dialog and sends the request through AppXLink.forgotPassword. The OkHttp callbacks run off the
 * UI thread, so dialog work is posted back through the host activity while it is still attached.
 * On success, a dialog closes the activity once its button is pressed.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.util.LogUtils;
import com.draletro.mesh.smart.AppXLink;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.gateway.GatewayApi;

import java.io.IOException;

public class GatewayUserForgotPasswordFragment extends BaseGatewayFragment{

    EditText ettMail;

    public GatewayUserForgotPasswordFragment(){}

    /**
     * The binder calls this for the confirm button; it switches on the view id, and any other id
     * does nothing.
     */
    public void onClickFragmentGatewayForgotPasswordConfirm(View view){
        switch (view.getId()){
            case R.id.fragment_gateway_forgot_password_confirm:
                String mail = ettMail.getText().toString().trim();
                if(!checkEmail(mail)){
                    mBaseActivity.showShortToast(R.string.account_mail_format_error);
                    return;
                }
                forget(mail);
                break;
            default:
                break;

        }
    }

    /**
     * Sends a reset request through AppXLink.resetPassword and only logs which Retrofit callback
     * ran; the response content is never read.
     */
    private void reset(String account) {
        AppXLink.resetPassword(account, new retrofit2.Callback<GatewayApi.EmailResetPasswordResponse>() {
            @Override
            public void onResponse(retrofit2.Call<GatewayApi.EmailResetPasswordResponse> call, retrofit2.Response<GatewayApi.EmailResetPasswordResponse> response) {
                LogUtils.i("1111111111111");
            }

            @Override
            public void onFailure(retrofit2.Call<GatewayApi.EmailResetPasswordResponse> call, Throwable t) {
                LogUtils.i("222222222222222");
            }
        });
    }

    private void forget(String account){
        // Started before the request, so the dialog stays up until a callback calls hideDiglog.
        mLoadingDialog.start();
        AppXLink.forgotPassword(account, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                hideDiglog();
                showConfirmDialog(R.string.title_user_forgot_password,R.string.error_unknown,null);
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
                // The body is never read, so it is released at once; isSuccessful in the posted
                // runnable needs only the status code, which is still available after close.
                response.close();
                hideDiglog();
                // When the fragment is no longer attached, getActivity is null and no result
                // dialog is shown.
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isSuccessful is true only for status codes 200 to 299; for example,
                            // a 404 shows the unknown-error dialog.
                            if(response.isSuccessful()){
                                showConfirmDialog(R.string.title_user_forgot_password, R.string.forgot_password_tip, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mBaseActivity.finish();
                                    }
                                });
                            }else{
                                showConfirmDialog(R.string.title_user_forgot_password,R.string.error_unknown,null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the loading-dialog stop to the UI thread. Nothing happens if the fragment is detached.
     */
    private void hideDiglog(){
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.stop();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_user_forgot_password;
    }


}
