/*
 * ButterKnife binder for the rhythm settings fragment. It looks up four views by id and casts them
 * into the fragment's fields. It also wires the colour-mode and change-mode labels to their click
 * handlers. bind must run after the layout holding these ids is inflated, because findRequiredView
 * fails on a missing id.
 */
package com.draletro.mesh.smart.ui.fragment.rhythm;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.HopSeekBar;
import com.draletro.mesh.smart.ui.widgets.RangeSeekBar;

public class MusicRhythmSettingFragment$$ViewBinder<T extends MusicRhythmSettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One view serves as both the field and the click source, so the error text names both.
    view = (View) finder.findRequiredView(source, R.id.fragment_music_setting_tv_select_color_mode, "field 'tvColorMode' and method 'onClickColorMode'");
    target.tvColorMode = (TextView) finder.castView(view, R.id.fragment_music_setting_tv_select_color_mode, "field 'tvColorMode'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap opens the picker page
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickColorMode();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.fragment_music_setting_tv_select_change_mode, "field 'tvChangeMode' and method 'onClickChangeMode'");
    target.tvChangeMode = (TextView) finder.castView(view, R.id.fragment_music_setting_tv_select_change_mode, "field 'tvChangeMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChangeMode();
      }
    });
    // The two seek bars are bound without listeners here. The fragment attaches its own in
    // initView, so binding has to come before initView.
    target.hsbBrightness = (HopSeekBar) finder.castView((View) finder.findRequiredView(source, R.id.fragment_music_rhythm_seekbar_brightness, "field 'hsbBrightness'"), R.id.fragment_music_rhythm_seekbar_brightness, "field 'hsbBrightness'");
    target.rangeSeekBar = (RangeSeekBar) finder.castView((View) finder.findRequiredView(source, R.id.fragment_music_rhythm_rangeseekbar_range, "field 'rangeSeekBar'"), R.id.fragment_music_rhythm_rangeseekbar_range, "field 'rangeSeekBar'");
  }

  /**
   * unbind only clears the fields. The click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.tvColorMode = null;
    target.tvChangeMode = null;
    target.hsbBrightness = null;
    target.rangeSeekBar = null;
  }
}
