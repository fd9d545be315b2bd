/*
 * Binds the base section layout's three frames (header, container and footer) into the target's
 * fields. findRequiredView fails with the quoted field name when a view is absent, and castView
 * fails when a view has another type.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class BaseSectionFragment$$ViewBinder<T extends BaseSectionFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_section_base_layout_header, "field 'sectionHeader'");
        target.sectionHeader = (FrameLayout) finder.castView(view, R.id.fragment_section_base_layout_header, "field 'sectionHeader'");
        view = finder.findRequiredView(source, R.id.fragment_section_base_layout_container, "field 'sectionContainer'");
        target.sectionContainer = (FrameLayout) finder.castView(view, R.id.fragment_section_base_layout_container, "field 'sectionContainer'");
        view = finder.findRequiredView(source, R.id.fragment_section_base_layout_footer, "field 'sectionFooter'");
        target.sectionFooter = (FrameLayout) finder.castView(view, R.id.fragment_section_base_layout_footer, "field 'sectionFooter'");
    }

    @Override
    public void unbind(T target) {
        target.sectionHeader = null;
        target.sectionContainer = null;
        target.sectionFooter = null;
    }

}
