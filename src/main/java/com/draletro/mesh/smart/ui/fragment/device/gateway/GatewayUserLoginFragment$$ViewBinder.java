/*
 * Binds the login fragment to its layout. bind casts the mail and password views into edit-text
 * fields and the forgot-password view and login button into their fields. It gives the two
 * clickable views debouncing listeners that both call one handler, which tells them apart by view
 * id. unbind sets all four fields back to null.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class GatewayUserLoginFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.device.gateway.GatewayUserLoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_login_account_mail, "field 'ettAccountMail'");
    target.ettAccountMail = finder.castView(view, R.id.fragment_gateway_user_login_account_mail, "field 'ettAccountMail'");
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_login_account_password, "field 'ettAccountPassword'");
    target.ettAccountPassword = finder.castView(view, R.id.fragment_gateway_user_login_account_password, "field 'ettAccountPassword'");
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_login_forgot_password, "field 'tvForgotPassword' and method 'onClickFragmentGatewayUserLogin'");
    target.tvForgotPassword = finder.castView(view, R.id.fragment_gateway_user_login_forgot_password, "field 'tvForgotPassword'");
    // The forgot-password text and the login button share onClickFragmentGatewayUserLogin, so the
    // handler must switch on the id passed in p0.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFragmentGatewayUserLogin(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_login_login, "field 'btnLogin' and method 'onClickFragmentGatewayUserLogin'");
    target.btnLogin = finder.castView(view, R.id.fragment_gateway_user_login_login, "field 'btnLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFragmentGatewayUserLogin(p0);
      }
    });
  }

  /**
   * All four bound fields are cleared, so the fragment must not touch them after unbind.
   */
  @Override public void unbind(T target) {
    target.ettAccountMail = null;
    target.ettAccountPassword = null;
    target.tvForgotPassword = null;
    target.btnLogin = null;
  }
}
