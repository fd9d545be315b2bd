/*
 * Butter Knife binder that fills the search-list row holder's two view fields from an inflated row
 * and sets them back to null on unbind.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class FittinPop$AdapterFittinSearch$ViewHolder$$ViewBinder<T extends FittinPop.AdapterFittinSearch.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted field name when the id is missing from the row.
        // castView then checks the view's type before the assignment.
        target.sortName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.adapter_sort_name, "field 'sortName'"), R.id.adapter_sort_name, "field 'sortName'");
        target.sortCheck = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.adapter_sort_check, "field 'sortCheck'"), R.id.adapter_sort_check, "field 'sortCheck'");
    }

    @Override
    public void unbind(T target) {
        target.sortName = null;
        target.sortCheck = null;
    }
}
