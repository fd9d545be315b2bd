/*
 * Keeps a list of arbitrary objects on BaseAdapter with a single view type. It defines a holder
 * that looks up an icon, a main title, a second title and a multi button from the common item
 * layout. The holder's click handler looks up the item at its current adapter position before
 * passing the click to the base holder.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.recycler.BaseAdapter;

import java.util.List;

/**
 * 通用adapter
 */

public class AdapterSelectBase extends BaseAdapter<Object, AdapterSelectBase.SelectBaseHolder> {

    public AdapterSelectBase(Context context) {
        super(context);
    }

    public AdapterSelectBase(Context context, List<Object> list) {
        super(context, list);
    }

    @Override
    public int getRealViewType(int position) {
        // Every row reports view type 0.
        return 0;
    }

    @Override
    public SelectBaseHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindRealViewHolder(SelectBaseHolder holder, int i) {

    }



    class SelectBaseHolder extends MeshBaseHolder {
        ImageView ivwIcon;
        ImageButton ibtMult;
        TextView tvMainTitle;
        TextView tvSecondTitle;

        /**
         * Both the click and long-click callbacks go to the base holder; the multi button gets no
         * listener of its own here.
         */
        SelectBaseHolder(ViewGroup parent, int layoutRes, OnItemClick onItemClick, OnItemLongClick onLongClick) {
            super(parent, layoutRes, onItemClick, onLongClick);

            ivwIcon = (ImageView) this.getView(R.id.adapter_common_ivw_icon);
            tvMainTitle = (TextView) this.getView(R.id.adapter_common_tv_main_title);
            tvSecondTitle = (TextView) this.getView(R.id.adapter_common_tv_second_title);
            ibtMult = (ImageButton) this.getView(R.id.adapter_common_ibt_mult);

        }

        @Override
        public void onClick(View v) {

            Object item = getItem(getAdapterPosition());

            switch (v.getId()) {
            }

            super.onClick(v);
        }

        @Override
        protected void onRefresh(int position) {
            Object item = getItem(getAdapterPosition());

        }

    }
}
