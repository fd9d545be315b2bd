/*
 * Binds the atmosphere list's RecyclerView into the fragment's recyclerview field, failing through
 * the finder if the view is absent or not a RecyclerView, and clears the field on unbind.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class AtmosphereFragment$$ViewBinder<T extends AtmosphereFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_atmosphere_recyclerview, "field 'recyclerview'");
        target.recyclerview = (RecyclerView) finder.castView(view, R.id.fragment_atmosphere_recyclerview, "field 'recyclerview'");
    }

    @Override
    public void unbind(T target) {
        target.recyclerview = null;
    }

}
