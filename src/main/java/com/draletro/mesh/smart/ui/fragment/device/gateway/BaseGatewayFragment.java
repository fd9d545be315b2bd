package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.event.gateway.EventGateway;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayLogin;
import com.draletro.mesh.smart.bean.event.gateway.EventGatewayState;
import com.draletro.mesh.smart.bean.gateway.GatewayErrorResponse;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;

import cn.aldevia.sdk.core.XLinkCoreException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the gateway and cloud-user pages. It subscribes the page to the login, gateway and
 * gateway-state events while its view exists (subclasses override the hooks), and offers the
 * confirm dialog, the error texts and the account input checks those pages share.
 */
public abstract class BaseGatewayFragment extends SingleBackFragmentEx {

    /** Passwords are 6 to 16 characters without blanks. */
    private static final int PASSWORD_MIN = 6;
    private static final int PASSWORD_MAX = 16;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After initView, so the handlers find the page set up.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogin(EventGatewayLogin event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventGateway(EventGateway event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventGatewayState(EventGatewayState event) {
    }

    /**
     * Shows a title and a message with one confirm button; the listener, if any, gets its click.
     * Nothing is shown once the page has left its activity. Callers may be on any thread; the
     * dialog is shown on the UI thread.
     */
    public void showConfirmDialog(final int titleId, final int messageId, final DialogInterface.OnClickListener listener) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(titleId)
                        .setMessage(messageId)
                        .setPositiveButton(R.string.confirm, listener)
                        .setCancelable(false)
                        .show();
            }
        });
    }

    public boolean checkEmail(String mail) {
        return !TextUtils.isEmpty(mail) && Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    public boolean checkPassword(String password) {
        return password != null && password.length() >= PASSWORD_MIN && password.length() <= PASSWORD_MAX
                && !password.matches(".*\\s.*");
    }

    /**
     * Text for an SDK error: the timeout text for the task, dependence and HTTP timeouts, the
     * unknown-error text otherwise.
     */
    public int getErrorMessage(XLinkCoreException e) {
        if (e == null) {
            return R.string.error_unknown;
        }
        return getErrorMessage(e.getErrorCode());
    }

    /**
     * Text for the error body of a failed cloud request.
     */
    public int getErrorMessage(GatewayErrorResponse response) {
        if (response == null || response.error == null) {
            return R.string.error_unknown;
        }
        return getErrorMessage(response.error.code);
    }

    private int getErrorMessage(int code) {
        switch (code) {
            case 300101: // task timeout
            case 300103: // dependence timeout
            case 400104: // http timeout
                return R.string.error_timeout;
            default:
                return R.string.error_unknown;
        }
    }
}
