/*
 * Wires a GatewayDetailFragment to its inflated layout. bind looks up five views by id, stores
 * four of them in the fragment's fields and sends clicks on all five to onClickGatewayDetail;
 * unbind clears those four fields again. bind must run before the fragment reads the fields, and
 * after unbind they are null.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.SelectGuideView2;

public class GatewayDetailFragment$$ViewBinder<T extends GatewayDetailFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with this description if the id is absent, so a layout missing
        // any of these rows breaks binding rather than leaving a null field.
        view = finder.findRequiredView(source, R.id.fragment_gateway_detail_user_center, "field 'userCenter' and method 'onClickGatewayDetail'");
        target.userCenter = finder.castView(view, R.id.fragment_gateway_detail_user_center, "field 'userCenter'");
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap starts one action.
        // Every row shares one handler, which tells the rows apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickGatewayDetail(v);
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_gateway_detail_setting_network, "field 'settingNetwork' and method 'onClickGatewayDetail'");
        target.settingNetwork = finder.castView(view, R.id.fragment_gateway_detail_setting_network, "field 'settingNetwork'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickGatewayDetail(v);
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_gateway_detail_gateway_server, "field 'gatewayServer' and method 'onClickGatewayDetail'");
        target.gatewayServer = finder.castView(view, R.id.fragment_gateway_detail_gateway_server, "field 'gatewayServer'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickGatewayDetail(v);
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_gateway_detail_bind_device, "field 'gatewayBindDevice' and method 'onClickGatewayDetail'");
        target.gatewayBindDevice = finder.castView(view, R.id.fragment_gateway_detail_bind_device, "field 'gatewayBindDevice'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickGatewayDetail(v);
            }
        });
        // The logout row gets only a click listener; the fragment keeps no field for it.
        view = finder.findRequiredView(source, R.id.fragment_gateway_detail_loginout, "method 'onClickGatewayDetail'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickGatewayDetail(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.userCenter = null;
        target.settingNetwork = null;
        target.gatewayServer = null;
        target.gatewayBindDevice = null;
    }
}
