/*
 * Binds the three views of the tune list layout into the fragment's package-level fields, and
 * clears them again on unbind. findRequiredView looks up each id in the source. castView converts
 * it to the field's type. A missing or mismatched view fails with the quoted field name in its
 * message.
 */
package com.draletro.mesh.smart.ui.fragment.tune;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.tune.TunePlayView;
import com.recycler.XRecycleView;

public class TuneListFragment$$ViewBinder<T extends TuneListFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_tune_list_emptyview, "field 'emptyView'");
        target.emptyView = finder.castView(view, R.id.fragment_tune_list_emptyview, "field 'emptyView'");
        view = finder.findRequiredView(source, R.id.fragment_tune_list_recyclerView, "field 'xRecyclerView'");
        target.xRecyclerView = finder.castView(view, R.id.fragment_tune_list_recyclerView, "field 'xRecyclerView'");
        view = finder.findRequiredView(source, R.id.fragment_tune_list_playview, "field 'playView'");
        target.playView = finder.castView(view, R.id.fragment_tune_list_playview, "field 'playView'");
    }

    /**
     * Nulls the same three fields, so the fragment keeps no view references after unbinding and
     * any later use of them sees null.
     */
    @Override public void unbind(T target) {
        target.emptyView = null;
        target.xRecyclerView = null;
        target.playView = null;
    }
}
