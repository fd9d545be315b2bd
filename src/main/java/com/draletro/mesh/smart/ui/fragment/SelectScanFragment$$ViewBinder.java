/*
 * Wires SelectScanFragment's views from its layout: bind looks up each required view by id, casts
 * it into the fragment's field and routes clicks through debouncing listeners to selectOnScan,
 * while unbind clears the fields so the fragment keeps no view references afterward.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;

public class SelectScanFragment$$ViewBinder<T extends SelectScanFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quick-scan text is both a field and a click source, so the found view is kept in view to
    // attach the listener after the cast.
    view = finder.findRequiredView(source, R.id.fragment_select_scan_tvw_scan_quick, "field 'quickScan' and method 'selectOnScan'");
    target.quickScan = finder.castView(view, R.id.fragment_select_scan_tvw_scan_quick, "field 'quickScan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectOnScan(p0);
      }
    });
    // newScan only gets a field; it has no click handler.
    target.newScan = finder.castView(finder.<View>findRequiredView(source, R.id.fragment_select_scan_new, "field 'newScan'"), R.id.fragment_select_scan_new, "field 'newScan'");
    view = finder.findRequiredView(source, R.id.fragment_select_scan_btn_scan, "method 'selectOnScan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectOnScan(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.quickScan = null;
    target.newScan = null;
  }
}
