/*
 * Binds the fragment's RecyclerView field mList to the list view from its layout, failing if the
 * view is missing, and clears the field again on unbind.
 */
package com.draletro.mesh.smart.ui.fragment.rhythm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class MusicSelectLightsFragment$$ViewBinder<T extends com.draletro.mesh.smart.ui.fragment.rhythm.MusicSelectLightsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_music_select_lights_list, "field 'mList'");
    target.mList = finder.castView(view, R.id.fragment_music_select_lights_list, "field 'mList'");
  }

  @Override
  public void unbind(T target) {
    // Dropping the reference lets the fragment stop holding the list view once its views are
    // unbound.
    target.mList = null;
  }
}
