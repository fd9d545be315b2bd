/*
 * Runs on bind to set the fragment's xRecyclerView from the layout, and on unbind clears the field
 * so the fragment keeps no reference to the views it no longer owns.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

/**
 * Binds GroupsFragment's list; findRequiredView fails at once if the layout lacks the id.
 */
public class GroupsFragment$$ViewBinder<T extends GroupsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_groups_recyclerView, "field 'xRecyclerView'");
    // castView checks the view's type; the quoted description names the field in any error it
    // raises.
    target.xRecyclerView = finder.castView(view, R.id.fragment_groups_recyclerView, "field 'xRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.xRecyclerView = null;
  }
}
