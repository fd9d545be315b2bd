/*
 * Binds the views of TuneDetails1Fragment's layout to its package-private fields and wires a click
 * on the music-selection label to the fragment's tuneSelectMusic method. bind looks up each view
 * by resource id as a required view and casts it to the field's type. unbind nulls the same seven
 * fields, so the fragment keeps no view references once its view is gone.
 */
package com.draletro.mesh.smart.ui.fragment.tune;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.tune.TuneEffectQuickView;
import com.draletro.mesh.smart.ui.widgets.tune.TunePlayView;
import com.draletro.mesh.smart.ui.widgets.tune.ViewTune;

/**
 * The type parameter T lets this binder serve TuneDetails1Fragment or any subclass, because it
 * only uses fields and a method declared there.
 */
public class TuneDetails1Fragment$$ViewBinder<T extends TuneDetails1Fragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_tune_details_layout_root, "field 'layoutRoot'");
    target.layoutRoot = (ConstraintLayout) finder.castView(view, R.id.fragment_tune_details_layout_root, "field 'layoutRoot'");
    view = finder.findRequiredView(source, R.id.tuneView, "field 'tuneView'");
    target.tuneView = (ViewTune) finder.castView(view, R.id.tuneView, "field 'tuneView'");
    view = finder.findRequiredView(source, R.id.tunePlayView, "field 'tunePlayView'");
    target.tunePlayView = (TunePlayView) finder.castView(view, R.id.tunePlayView, "field 'tunePlayView'");
    view = finder.findRequiredView(source, R.id.listElement, "field 'listElement'");
    target.listElement = (RecyclerView) finder.castView(view, R.id.listElement, "field 'listElement'");
    view = finder.findRequiredView(source, R.id.line_center, "field 'lineCenter'");
    target.lineCenter = view;
    view = finder.findRequiredView(source, R.id.effectPop, "field 'quickView'");
    target.quickView = (TuneEffectQuickView) finder.castView(view, R.id.effectPop, "field 'quickView'");
    view = finder.findRequiredView(source, R.id.tuneSelectMusic, "field 'tvSelectMusic' and method 'tuneSelectMusic'");
    target.tvSelectMusic = (TextView) finder.castView(view, R.id.tuneSelectMusic, "field 'tvSelectMusic'");
    // The view found for tvSelectMusic also gets the click handler. A debouncing listener ignores
    // rapid repeat taps, so one tap opens the music picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tuneSelectMusic();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.layoutRoot = null;
    target.tuneView = null;
    target.tunePlayView = null;
    target.listElement = null;
    target.lineCenter = null;
    target.quickView = null;
    target.tvSelectMusic = null;
  }
}
