/*
 * Wires the three views of an EditAtmosphereFragment into its package-visible fields using a
 * ButterKnife finder, then sets them back to null on unbind.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.ColorPickerView;
import com.draletro.mesh.smart.ui.widgets.HopSeekBar;

public class EditAtmosphereFragment$$ViewBinder<T extends EditAtmosphereFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is the text ButterKnife puts in its error when the id is absent
    // or the view is of the wrong type.
    view = (View) finder.findRequiredView(source, R.id.fragment_eidt_atmosphere_color_cpview, "field 'mColorPickerView'");
    target.mColorPickerView = (ColorPickerView) finder.castView(view, R.id.fragment_eidt_atmosphere_color_cpview, "field 'mColorPickerView'");
    view = (View) finder.findRequiredView(source, R.id.fragment_eidt_atmosphere_color_view_preview, "field 'mPreviewView'");
    // The preview is kept as a plain View, so no cast step is needed.
    target.mPreviewView = view;
    view = (View) finder.findRequiredView(source, R.id.fragment_eidt_atmosphere_color_sbar_bright, "field 'mSeekBar'");
    target.mSeekBar = (HopSeekBar) finder.castView(view, R.id.fragment_eidt_atmosphere_color_sbar_bright, "field 'mSeekBar'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields stops the fragment from holding view references after unbind.
    target.mColorPickerView = null;
    target.mPreviewView = null;
    target.mSeekBar = null;
  }
}
