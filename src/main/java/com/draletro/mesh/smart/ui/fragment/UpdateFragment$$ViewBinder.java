/*
 * Binds the update screen's views onto an UpdateFragment: bind looks up the progress circle and
 * the progress label in the source by resource id and assigns them, and unbind clears both fields.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.ProgressCircle;

public class UpdateFragment$$ViewBinder<T extends UpdateFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.fragment_update_progress, "field 'mProgressCircle'");
    target.mProgressCircle = finder.castView(view, R.id.fragment_update_progress, "field 'mProgressCircle'");
    view = finder.findRequiredView(source, R.id.fragment_update_tv_progress, "field 'tvProgress'");
    target.tvProgress = finder.castView(view, R.id.fragment_update_tv_progress, "field 'tvProgress'");
  }

  @Override
  public void unbind(T target) {
    target.mProgressCircle = null;
    target.tvProgress = null;
  }
}
