/*
 * Connects SceneFragment to its layout: bind looks up the list and the empty view by id, stores
 * them in the fragment's fields and routes clicks on the empty view to onClickSceneEmpty.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class SceneFragment$$ViewBinder<T extends SceneFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_scene_recyclerView, "field 'xRecyclerView'");
    target.xRecyclerView = finder.castView(view, R.id.fragment_scene_recyclerView, "field 'xRecyclerView'");
    view = finder.findRequiredView(source, R.id.fragment_scene_empty, "field 'emptyView' and method 'onClickSceneEmpty'");
    target.emptyView = finder.castView(view, R.id.fragment_scene_empty, "field 'emptyView'");
    // DebouncingOnClickListener ignores a further click that comes in quick succession, so one tap
    // opens the page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSceneEmpty();
      }
    });
  }

  /**
   * Only the two view fields are cleared; the listener set in bind stays on the view.
   */
  @Override public void unbind(T target) {
    target.xRecyclerView = null;
    target.emptyView = null;
  }
}
