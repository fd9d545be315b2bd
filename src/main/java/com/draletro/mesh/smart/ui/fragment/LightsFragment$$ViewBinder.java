package com.draletro.mesh.smart.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

/**
 * Binds LightsFragment's list and empty view; findRequiredView fails at once if the layout lacks
 * an id. A tap on the empty view opens the scan page, debounced against repeat taps.
 */
public class LightsFragment$$ViewBinder<T extends LightsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_lights_recyclerView, "field 'xRecyclerView'");
    target.xRecyclerView = finder.castView(view, R.id.fragment_lights_recyclerView, "field 'xRecyclerView'");
    view = finder.findRequiredView(source, R.id.fragment_lights_empty, "field 'emptyView' and method 'onClickLightsEmpty'");
    target.emptyView = finder.castView(view, R.id.fragment_lights_empty, "field 'emptyView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickLightsEmpty();
      }
    });
  }

  @Override public void unbind(T target) {
    target.xRecyclerView = null;
    target.emptyView = null;
  }
}
