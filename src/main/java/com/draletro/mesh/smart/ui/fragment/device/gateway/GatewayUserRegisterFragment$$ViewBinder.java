/*
 * Binds the registration fragment to its layout. bind casts the mail, password and repeat-password
 * views and the register button into the fragment's fields, and sends debounced button taps to
 * onClickGatewayUserRegister. unbind clears all four fields.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class GatewayUserRegisterFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.device.gateway.GatewayUserRegisterFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_register_account_mail, "field 'ettAccountMail'");
    target.ettAccountMail = finder.castView(view, R.id.fragment_gateway_user_register_account_mail, "field 'ettAccountMail'");
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_register_account_password, "field 'ettAccountPassword'");
    target.ettAccountPassword = finder.castView(view, R.id.fragment_gateway_user_register_account_password, "field 'ettAccountPassword'");
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_register_account_password_again, "field 'ettAccountPasswordAgain'");
    target.ettAccountPasswordAgain = finder.castView(view, R.id.fragment_gateway_user_register_account_password_again, "field 'ettAccountPasswordAgain'");
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_register, "field 'btnRegister' and method 'onClickGatewayUserRegister'");
    target.btnRegister = finder.castView(view, R.id.fragment_gateway_user_register, "field 'btnRegister'");
    // Only the register button gets a listener; the three edit texts are bound as fields only.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickGatewayUserRegister(p0);
      }
    });
  }

  /**
   * Clears every field that bind set, in the same order.
   */
  @Override public void unbind(T target) {
    target.ettAccountMail = null;
    target.ettAccountPassword = null;
    target.ettAccountPasswordAgain = null;
    target.btnRegister = null;
  }
}
