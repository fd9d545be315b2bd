/*
 * ButterKnife binder that assigns the fragment's RecyclerView from the layout and clears it on
 * unbind. findRequiredView fails when the id is absent.
 */
package com.draletro.mesh.smart.ui.fragment.rhythm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class MusicSelectControlFragment$$ViewBinder<T extends MusicSelectControlFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.fragment_music_select_control_list, "field 'selectList'");
    target.selectList = (RecyclerView) finder.castView(view, R.id.fragment_music_select_control_list, "field 'selectList'");
  }

  @Override public void unbind(T target) {
    target.selectList = null;
  }
}
