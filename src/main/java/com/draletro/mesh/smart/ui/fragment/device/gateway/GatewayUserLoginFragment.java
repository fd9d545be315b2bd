/*
 * Logs a user into the gateway account service and stores that login. Arguments may carry an
 * existing UserGateway, whose mail is put into the form. A login tap validates the mail and then
 * the password, calls AppXLink.login, and on success either saves a new UserGateway or updates the
 * stored one. It then marks the user logged in, hands it to meshBle, and ends the activity with
 * RESULT_OK once the loading dialog is dismissed. EventGatewayLogin events drive the same dialog
 * and result path.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.aldevia.restful.api.app.UserAuthApi;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.listener.XLinkTaskListener;

import com.draletro.mesh.smart.AppXLink;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayLogin;
import com.draletro.mesh.smart.bean.gateway.UserGateway;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;

public class GatewayUserLoginFragment extends BaseGatewayFragment{

    EditText ettAccountMail;
    EditText ettAccountPassword;
    TextView tvForgotPassword;
    Button btnLogin;

    /**
     * Null unless the arguments carried one; onComplete tests it to choose between inserting a new
     * record and updating the stored one.
     */
    private UserGateway userGateway = null;

    public GatewayUserLoginFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Parcelable is read under the key "UserGateway"; if that key is absent, the field
        // stays null.
        if(getArguments() != null){
            userGateway = getArguments().getParcelable("UserGateway");
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Prefills only the mail; the password field is left for the user to type.
        if(userGateway != null){
            ettAccountMail.setText(userGateway.getMail());
        }
    }

    /**
     * Forgot-password opens the reset page in a SingleBackActivity; login runs progressLogin.
     */
    public void onClickFragmentGatewayUserLogin(View view) {
        switch (view.getId()) {
            case R.id.fragment_gateway_user_login_forgot_password: {
                SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.GATEWAY_USER_FORGOT_PASSWORD);
                break;
            }
            case R.id.fragment_gateway_user_login_login:
                progressLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order, mail first and then password. The first failure shows its toast and
     * stops before any request is made.
     */
    private void progressLogin(){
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
        // onStart raises the loading dialog, and onError and onComplete are the paths that take it
        // down again.
        AppXLink.login( account, password, new XLinkTaskListener<UserAuthApi.UserAuthResponse>() {
            @Override
            public void onError(XLinkCoreException e) {
                mLoadingDialog.stop();
                showConfirmDialog(R.string.title_user_center, getErrorMessage(e), null);
            }

            @Override
            public void onStart() {
                mLoadingDialog.start();
            }

            @Override
            public void onComplete(UserAuthApi.UserAuthResponse user) {
                // A first login creates and inserts a record. A known user gets the new password,
                // and only the password and timestamp columns are rewritten in appDb.
                if(GatewayUserLoginFragment.this.userGateway == null) {
                    GatewayUserLoginFragment.this.userGateway = new UserGateway(account,password);
                    appDb.saveUserGateway(userGateway);
                }else{
                    userGateway.setPwd(password);
                    userGateway.update();
                    appDb.update(userGateway,"password","timestamp");
                }

                // The logged-in flag is set after the database write, on the same object that is
                // passed to meshBle.
                userGateway.setLogin(true);
                meshBle.setUserGateway(userGateway,false);

                GatewayUserLoginFragment.this.mBaseActivity.showShortToast(R.string.login_success);
                // The listener is attached before stop, so the dismissal that stop triggers
                // returns RESULT_OK and closes the activity.
                mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent();
                        GatewayUserLoginFragment.this.mBaseActivity.setResult(Activity.RESULT_OK, intent);
                        GatewayUserLoginFragment.this.mBaseActivity.finish();
                    }
                });
                mLoadingDialog.stop();
            }
        });
    }

    @Override
    public void onEventLogin(EventGatewayLogin event) {
        super.onEventLogin(event);
        // Only GW_LOGIN_IN events are handled; other event types fall through untouched.
        switch (event.event) {
            case GW_LOGIN_IN:
                // flag: 0 = started, 1 = completed, 2 = failed
                switch (event.flag) {
                    case 0:
                        mLoadingDialog.start();
                        break;
                    case 1:
                        mLoadingDialog.stop();
                        // Saves through saveUserGateway rather than the column update used in
                        // onComplete.
                        userGateway.setLogin(true);
                        appDb.saveUserGateway(userGateway);
                        mBaseActivity.showShortToast(R.string.login_success);
                        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent intent = new Intent();
                                mBaseActivity.setResult(Activity.RESULT_OK, intent);
                                mBaseActivity.finish();
                            }
                        });
                        break;
                    case 2:
                        mLoadingDialog.stop();
                        // A failure event's tag is cast to XLinkCoreException, so flag 2 events
                        // must carry that type or the cast throws.
                        showConfirmDialog(R.string.title_user_center, getErrorMessage((XLinkCoreException) event.tag), null);
                        break;
                }
                break;
        }
    }



    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_user_login;
    }
}
