/*
 * Wires the gateway network-setting fragment's views. It looks up the network-name and password
 * EditTexts in the source by id and stores them in the target's fields. Clicks on the network
 * field and on the confirm button both go to onClickFragmentGatewayNetworkSetting, which tells
 * them apart by view id. unbind clears the two fields so the fragment no longer holds the views.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class GatewayNetSettingFragment$$ViewBinder<T extends GatewayNetSettingFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_gateway_net_setting_net, "field 'ettNetwork' and method 'onClickFragmentGatewayNetworkSetting'");
        target.ettNetwork = finder.castView(view, R.id.fragment_gateway_net_setting_net, "field 'ettNetwork'");
        // DebouncingOnClickListener drops a click that arrives before an earlier one has finished,
        // so a quick double tap is not delivered twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickFragmentGatewayNetworkSetting(view);
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_gateway_net_setting_net_password, "field 'ettNetworkPassword'");
        target.ettNetworkPassword = finder.castView(view, R.id.fragment_gateway_net_setting_net_password, "field 'ettNetworkPassword'");
        view = finder.findRequiredView(source, R.id.fragment_gateway_net_setting_confirm, "method 'onClickFragmentGatewayNetworkSetting'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickFragmentGatewayNetworkSetting(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.ettNetwork = null;
        target.ettNetworkPassword = null;
    }
}
