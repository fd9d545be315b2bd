/*
 * Looks up the required list view by id in the given source and assigns it, cast to XRecycleView,
 * to the fragment's xRecycleView field; unbind sets that field back to null.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.recycler.XRecycleView;

public class GatewayBindDeviceFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.device.gateway.GatewayBindDeviceFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_gateway_bind_device_list, "field 'xRecycleView'");
    target.xRecycleView = (XRecycleView) finder.castView(view, R.id.fragment_gateway_bind_device_list, "field 'xRecycleView'");
  }

  @Override public void unbind(T target) {
    target.xRecycleView = null;
  }
}
