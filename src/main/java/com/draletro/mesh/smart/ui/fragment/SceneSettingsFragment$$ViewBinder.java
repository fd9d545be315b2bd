/*
 * Connects SceneSettingsFragment to its layout: bind stores the list view in xRecyclerView and
 * sends clicks on the start button, debounced, to the fragment's onClick with the clicked view.
 * unbind clears only xRecyclerView.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class SceneSettingsFragment$$ViewBinder<T extends SceneSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks this id, so binding fails at once instead of
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.fragment_scene_recyclerView, "field 'xRecyclerView'");
    target.xRecyclerView = finder.castView(view, R.id.fragment_scene_recyclerView, "field 'xRecyclerView'");
    view = finder.findRequiredView(source, R.id.fragment_scene_start_setting, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.xRecyclerView = null;
  }
}
