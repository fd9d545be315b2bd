/*
 * Binds the gateway user-center fragment. It finds the login, register, logout and change-password
 * SelectGuideView2 entries by id and stores each in the matching target field. Each entry gets a
 * click listener that calls onClick2GatewayUserCenter, which branches on the view id. unbind nulls
 * all four fields.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class GatewayUserCenterFragment$$ViewBinder<T extends GatewayUserCenterFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with this description if the layout lacks the id, so every entry
        // must exist in fragment_gateway_user_center even while it is hidden.
        view = finder.findRequiredView(source, R.id.fragment_gateway_user_center_sgv_login, "field 'sgvLoginIn' and method " +
                "'onClick2GatewayUserCenter'");
        target.sgvLoginIn = finder.castView(view, R.id.fragment_gateway_user_center_sgv_login, "field 'sgvLoginIn'");
        // The debouncing listener ignores a second click that arrives before the first is handled,
        // so one tap cannot open a page twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick2GatewayUserCenter(view);
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_gateway_user_center_sgv_register, "field 'sgvRegister' and method " +
                "'onClick2GatewayUserCenter'");
        target.sgvRegister = finder.castView(view, R.id.fragment_gateway_user_center_sgv_register, "field 'sgvRegister'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick2GatewayUserCenter(view);
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_gateway_user_center_sgv_login_out, "field 'sgvLoginOut' and method " +
                "'onClick2GatewayUserCenter'");
        target.sgvLoginOut = finder.castView(view, R.id.fragment_gateway_user_center_sgv_login_out, "field 'sgvLoginOut'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick2GatewayUserCenter(view);
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_gateway_user_center_sgv_modify_password, "field 'sgvModifyPassword' and " +
                "method 'onClick2GatewayUserCenter'");
        target.sgvModifyPassword = finder.castView(view, R.id.fragment_gateway_user_center_sgv_modify_password, "field 'sgvModifyPassword'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick2GatewayUserCenter(view);
            }
        });
    }

    /**
     * Called when the fragment releases its views; clearing the fields drops the fragment's
     * references to them.
     */
    @Override
    public void unbind(T target) {
        target.sgvLoginIn = null;
        target.sgvRegister = null;
        target.sgvLoginOut = null;
        target.sgvModifyPassword = null;
    }
}
