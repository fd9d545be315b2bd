/*
 * Binds the toolbar and its title view from the activity's layout into the target's fields, fails
 * through the finder when either id is missing or holds another type, and clears both fields on
 * unbind.
 */
package com.draletro.mesh.smart.ui.base;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.TitleView;

public class XFragmentActivity$$ViewBinder<T extends XFragmentActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'tvTitle'");
        target.tvTitle = (TitleView) finder.castView(view, R.id.toolbar_title, "field 'tvTitle'");
    }

    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.tvTitle = null;
    }

}
