package com.draletro.mesh.smart.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

/**
 * Binds the picture of IllustrateDetailsFragment; binding fails at once if the layout lacks the id.
 */
public class IllustrateDetailsFragment$$ViewBinder<T extends IllustrateDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_illustrate_details_ivw_image, "field 'ivwImage'");
    target.ivwImage = finder.castView(view, R.id.fragment_illustrate_details_ivw_image, "field 'ivwImage'");
  }

  @Override
  public void unbind(T target) {
    target.ivwImage = null;
  }
}
