/*
 * Shows Dynamic items as name-and-image rows with at most one selected, tracked in oldPositon. A
 * tap selects the tapped row, moves the selection from another row, or clears it when the selected
 * row is tapped again, redraws the affected rows, then hands the click to the base row listener.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.Dynamic;
import com.recycler.BaseAdapter;

public class AdapterDynamic extends BaseAdapter<Dynamic, AdapterDynamic.VHDynamic> {
    private int onLongClickItem = -1;
    /**
     * Selected adapter position, or -1 for none; onRefresh marks the image selected at this
     * position, and setOldPositon lets callers preset it without a redraw.
     */
    private int oldPositon = -1;
    private MeshBaseHolder.OnItemClick onItemClick;
    private MeshBaseHolder.OnItemLongClick onItemLongClick;

    public AdapterDynamic(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(context);
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.onLongClickItem = -1;
    }

    public AdapterDynamic(Context context) {
        this(context, null, null);
    }

    public AdapterDynamic(Context context, MeshBaseHolder.OnItemClick onItemClick) {
        this(context, onItemClick, null);
    }

    @Override
    public VHDynamic onCreateRealViewHolder(ViewGroup parent, int viewType) {
        VHDynamic holder = new VHDynamic(parent, R.layout.adapter_dynamic, onItemClick, onItemLongClick);
        return holder;
    }

    @Override
    public void onBindRealViewHolder(VHDynamic vhDynamic, int pos) {
        vhDynamic.onRefresh(pos);
    }

    public void setOldPositon(int oldPositon) {
        this.oldPositon = oldPositon;
    }

    public int getOldPositon() {
        return oldPositon;
    }

    @Override
    public int getRealViewType(int pos) {
        return 0;
    }

    class VHDynamic extends MeshBaseHolder {
        TextView tvName;
        ImageView ivwImage;

        VHDynamic(ViewGroup parent, int layoutRes, OnItemClick onItemClick, OnItemLongClick onItemLongClick) {
            super(parent, layoutRes, onItemClick, onItemLongClick);
            tvName = getView(R.id.adapter_dynamic_tv_name);
            ivwImage = getView(R.id.adapter_dynamic_image);
        }

        @Override
        protected void onRefresh(int pos) {
            Dynamic dynamic = getItem(pos);
            tvName.setText(dynamic.getNameId());
            ivwImage.setImageResource(dynamic.getImgResId());
            ivwImage.setSelected(pos == oldPositon);
        }

        /**
         * Adds brightness to the red, green and blue outputs and leaves alpha alone; with
         * brightness 40 a pixel (100, 150, 200) draws as (140, 190, 240), with results clamped to
         * 255.
         */
        void changeLight(ImageView iv, int brightness) {
            ColorMatrix cMatrix = new ColorMatrix();

            float[] mMatrix = new float[]{
                    1, 0, 0, 0, brightness,
                    0, 1, 0, 0, brightness,
                    0, 0, 1, 0, brightness,
                    0, 0, 0, 1, 0};

            cMatrix.set(mMatrix);

            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
                    cMatrix);
            iv.setColorFilter(colorFilter);

        }

        @Override
        public void onClick(View view) {
            view.getId();
            int pos;
            // Three cases: with nothing selected, tapping row 3 selects it; with row 1 selected,
            // tapping row 3 unselects and redraws row 1, then selects row 3; with row 3 selected,
            // tapping it again clears the selection.
            if (oldPositon == -1) {
                oldPositon = getAdapterPosition();
                notifyItemChanged(oldPositon);
            } else {
                if (oldPositon != getAdapterPosition()) {
                    pos = oldPositon;
                    oldPositon = -1;
                    notifyItemChanged(pos);
                    oldPositon = getAdapterPosition();
                    notifyItemChanged(oldPositon);

                } else {
                    pos = oldPositon;
                    oldPositon = -1;
                    notifyItemChanged(pos);
                }
            }
            // The tapped row is notified once more after the branches, so it is redrawn in every
            // case, including deselection.
            notifyItemChanged(getAdapterPosition());
            super.onClick(view);
        }


    }

}
