/*
 * Binds one Wi-Fi list row: it finds the required adapter_wifi_name view in the inflated row and
 * stores it as the holder's wifiName, and unbind clears that reference.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class GatewayNetSettingFragment$AdapterWifi$ViewHolder$$ViewBinder<T extends GatewayNetSettingFragment.AdapterWifi.ViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.adapter_wifi_name, "field 'wifiName'");
        target.wifiName = finder.castView(view, R.id.adapter_wifi_name, "field 'wifiName'");
    }

    @Override
    public void unbind(T target) {
        target.wifiName = null;
    }
}
