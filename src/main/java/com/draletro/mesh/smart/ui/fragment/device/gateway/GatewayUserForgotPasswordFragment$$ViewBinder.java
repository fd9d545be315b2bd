/*
 * Binds the forgot-password fragment to its layout. bind looks up the required mail view, casts it
 * into the fragment's ettMail field, and attaches a debouncing click listener that passes confirm
 * taps to the fragment's handler. unbind clears the field again.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class GatewayUserForgotPasswordFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.device.gateway.GatewayUserForgotPasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_gateway_forgot_password_mail, "field 'ettMail'");
    target.ettMail = finder.castView(view, R.id.fragment_gateway_forgot_password_mail, "field 'ettMail'");
    view = finder.findRequiredView(source, R.id.fragment_gateway_forgot_password_confirm, "method 'onClickFragmentGatewayForgotPasswordConfirm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFragmentGatewayForgotPasswordConfirm(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the field is cleared; the click listener stays on the confirm view it was set on.
    target.ettMail = null;
  }
}
