/*
 * Feeds a RecyclerView with one text row per MeshIllustrate entry and reports taps on a row, with
 * its position, to the item-click listener given to the constructor.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshIllustrate;
import com.recycler.BaseAdapter;

public class AdapterIllustrate extends BaseAdapter<MeshIllustrate, AdapterIllustrate.VHIllustrate> {

    private MeshBaseHolder.OnItemClick onItemClick;

    public AdapterIllustrate(Context context, MeshBaseHolder.OnItemClick onItemClick) {
        super(context);
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public VHIllustrate onCreateRealViewHolder(@NonNull ViewGroup viewGroup, int realViewType) {
        return new VHIllustrate(viewGroup, R.layout.adapter_illustrate, onItemClick);
    }

    @Override
    public void onBindRealViewHolder(@NonNull VHIllustrate VHIllustrate, int position) {
        VHIllustrate.onRefresh(position);
    }

    @Override
    public int getRealViewType(int position) {
        // One layout for all rows, so view type is always 0.
        return 0;
    }

    class VHIllustrate extends MeshBaseHolder {

        TextView tvName;

        VHIllustrate(@NonNull ViewGroup viewGroup, int layoutId, MeshBaseHolder.OnItemClick startActivityListener) {
            super(viewGroup, layoutId, startActivityListener);
            tvName = (TextView) getView(R.id.adapter_illustrate_name);
        }

        @Override
        protected void onRefresh(int position) {
            MeshIllustrate illustrate = AdapterIllustrate.this.getItem(position);
            tvName.setText(illustrate.getNameId());
        }

        @Override
        public void onClick(View v) {
            // With only a default branch, a click on any view of the row is forwarded with the
            // current adapter position.
            switch (v.getId()) {
                default:
                    int position = getAdapterPosition();
                    if (null != onClickListener) {
                        onClickListener.onItemClick(v, position);
                    }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false, so the long press is not marked as handled by this holder.
            return false;
        }
    }
}
