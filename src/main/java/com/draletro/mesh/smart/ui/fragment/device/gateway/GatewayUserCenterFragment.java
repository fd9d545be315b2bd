/*
 * Shows gateway account actions and carries them out. onCreate reads the UserGateway parcelable,
 * and initView hides login and register for a logged-in user, showing logout and change password
 * instead. onClick2GatewayUserCenter dispatches by view id: login opens a page for a result,
 * register opens a page, change password sends a forgot-password request for the user's mail, and
 * logout asks for confirmation. A RESULT_OK from login, or a logout event with flag 1, finishes
 * the hosting activity.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import com.draletro.mesh.smart.AppXLink;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayLogin;
import com.draletro.mesh.smart.bean.gateway.UserGateway;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.widgets.SelectGuideView2;
import com.draletro.mesh.smart.utils.DialogHelp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GatewayUserCenterFragment extends BaseGatewayFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_user_center;
    }

    @Override
    public String getTitle() {
        return "";
    }

    SelectGuideView2 sgvLoginIn;
    SelectGuideView2 sgvRegister;
    SelectGuideView2 sgvLoginOut;
    SelectGuideView2 sgvModifyPassword;

    private UserGateway userGateway;

    /**
     * Request code matched in onActivityResult to recognise the return from the login page.
     */
    private static final int REQUEST_CODE1 = 21;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments userGateway stays null, which refresh treats as logged out.
        if (getArguments() != null) {
            userGateway = getArguments().getParcelable("UserGateway");
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE1) {
            if (resultCode == Activity.RESULT_OK)
            {
                // An empty intent with RESULT_OK passes the successful login on to whatever
                // started this page.
                Intent intent = new Intent();
                mBaseActivity.setResult(Activity.RESULT_OK, intent);
                mBaseActivity.finish();
            }
        }
    }

    private void refresh() {
        // Visibility is set once, from the arguments; for example, a UserGateway whose isLogin is
        // true shows only change password and logout.
        boolean logined = userGateway != null && userGateway.isLogin();

        sgvLoginIn.setVisibility(logined ? View.GONE : View.VISIBLE);
        sgvRegister.setVisibility(logined ? View.GONE : View.VISIBLE);
        sgvModifyPassword.setVisibility(logined ? View.VISIBLE : View.GONE);
        sgvLoginOut.setVisibility(logined ? View.VISIBLE : View.GONE);
    }

    public void onClick2GatewayUserCenter(View view) {
        switch (view.getId()) {
            case R.id.fragment_gateway_user_center_sgv_login:
                Bundle bundle = new Bundle();
                bundle.putParcelable("UserGateway", userGateway);
                SingleBackActivity.showSimpleBackForResult(this, REQUEST_CODE1, SingleBackPage.GATEWAY_USER_LOGIN, bundle);
                break;
            case R.id.fragment_gateway_user_center_sgv_register:
                SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.GATEWAY_USER_REGISTER);
                break;
            case R.id.fragment_gateway_user_center_sgv_modify_password:
                // This entry is shown only for a logged-in user, and a GONE view takes no clicks,
                // so userGateway is non-null here.
                forget(userGateway.getMail());
                break;
            case R.id.fragment_gateway_user_center_sgv_login_out:
                DialogHelp.getMessageDialog(getActivity(), getResources().getString(R.string.account_login_out) + "?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Only the positive button logs out; closing the page is left to
                            // onEventLogin when a GW_LOGIN_OUT event arrives.
                            XLinkSDK.logoutAndStop();
                        }
                    }
                }).show();
                break;
        }
    }

    private void forget(String mail) {
        mLoadingDialog.start();
        AppXLink.forgotPassword(mail, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideDiglog();
                showConfirmDialog(R.string.title_user_forgot_password, R.string.error_unknown, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status is needed, so the body is closed first; isSuccessful reads the
                // status code already received.
                response.close();
                hideDiglog();
                // A null activity means the fragment is detached, and then no dialog is shown.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isSuccessful is true for codes 200 to 299. On success the tip
                            // dialog's button finishes the page; any other code gets the generic
                            // error.
                            if (response.isSuccessful()) {
                                showConfirmDialog(R.string.title_user_forgot_password, R.string.forgot_password_tip, new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mBaseActivity.finish();
                                    }
                                });
                            } else {
                                showConfirmDialog(R.string.title_user_forgot_password, R.string.error_unknown, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Stops the loading dialog on the UI thread, so it can be called from the network callback.
     */
    private void hideDiglog() {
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
    public void onEventLogin(EventGatewayLogin event) {
        super.onEventLogin(event);
        switch (event.event) {
            case GW_LOGIN_OUT: {
                // Only flag 1 closes the page; the break after the braces keeps control from
                // running into any other case.
                if (event.flag == 1) {
                    mBaseActivity.finish();
                }
            }
            break;
        }
    }
}
