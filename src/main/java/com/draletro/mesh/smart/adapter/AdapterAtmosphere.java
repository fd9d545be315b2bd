/*
 * Shows atmosphere presets as rows with a name and an image, and highlights the selected row by
 * brightening its image. onRefresh replaces the name and image of the first eight positions with
 * fixed resources and stores them back into the bean. It then loads the image through Picasso and
 * applies a brightness filter that depends on whether the position equals oldPositon. Tapping a
 * row body selects it, redrawing both the old and new selection, while the arrow button only
 * forwards the click.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.Atmosphere;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.recycler.BaseAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class AdapterAtmosphere extends BaseAdapter<Atmosphere, AdapterAtmosphere.VHAtmosphere> {

    private MeshBaseHolder.OnItemClick onItemClick;
    private MeshBaseHolder.OnItemLongClick onItemLongClick;
    /**
     * Set only by the two-argument constructor; the other constructors leave it null.
     */
    private Transformation transformation = null;

    private int onLongClickItem = -1;
    /**
     * Position of the highlighted row, or -1 when nothing is selected yet.
     */
    private int oldPositon;

    public AdapterAtmosphere(Context context) {
        this(context, null, null);
    }

    public AdapterAtmosphere(Context context, MeshBaseHolder.OnItemClick onItemClick) {
        this(context, onItemClick, null);
        // oval(true) crops every loaded image to an oval inside the view.
        transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(context.getResources().getDimension(R.dimen.space30))
                .oval(true)
                .build();
    }

    public AdapterAtmosphere(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(context);
        oldPositon = -1;
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        onLongClickItem = -1;
    }

    @Override
    public VHAtmosphere onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHAtmosphere(parent, R.layout.adapter_atmosphere, onItemClick, onItemLongClick);
    }

    @Override
    public void onBindRealViewHolder(VHAtmosphere holder, int position) {
        holder.onRefresh(position);
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    class VHAtmosphere extends MeshBaseHolder {

        TextView tvName = (TextView) getView(R.id.adapter_atmosphere_tv_name);
        ImageView rivwRound = (ImageView) getView(R.id.adapter_atmosphere_rivw_image);
        ImageButton ibtArrow;

        VHAtmosphere(ViewGroup parent, int layoutId, OnItemClick onClickListener, OnItemLongClick onLongClickListener) {
            super(parent, layoutId, onClickListener, onLongClickListener);
            ibtArrow = (ImageButton) getView(R.id.adapter_atmosphere_btn_arrow);
            ibtArrow.setOnClickListener(this);
        }

        @Override
        protected void onRefresh(int position) {
            Atmosphere atmosphere = getItem(position);
            int nameId = atmosphere.getNameId();
            int resId = atmosphere.getResId();
            // Positions 0 to 7 get fixed names and images regardless of the bean's data. Positions
            // 8 and above keep the bean's own ids. The chosen ids are written back to the bean, so
            // later reads of it see them.
            switch (position) {
                case 0:
                    nameId = R.string.lable_atmosphere1;
                    resId = R.drawable.atmosphere1;
                    break;
                case 1:
                    nameId = R.string.lable_atmosphere2;
                    resId = R.drawable.atmosphere2;
                    break;
                case 2:
                    nameId = R.string.lable_atmosphere3;
                    resId = R.drawable.atmosphere3;
                    break;
                case 3:
                    nameId = R.string.lable_atmosphere4;
                    resId = R.drawable.atmosphere4;
                    break;
                case 4:
                    nameId = R.string.lable_atmosphere5;
                    resId = R.drawable.atmosphere5;
                    break;
                case 5:
                    nameId = R.string.lable_atmosphere6;
                    resId = R.drawable.atmosphere6;
                    break;
                case 6:
                    nameId = R.string.lable_atmosphere7;
                    resId = R.drawable.atmosphere7;
                    break;
                case 7:
                    nameId = R.string.lable_atmosphere8;
                    resId = R.drawable.atmosphere8;
                    break;
            }
            atmosphere.setNameId(nameId);
            atmosphere.setResId(resId);
            tvName.setText(atmosphere.getNameId());
            // fit() defers loading until the ImageView is laid out, then scales the image to the
            // view's size.
            Picasso.with(context)
                    .load(atmosphere.getResId())
                    .fit()
                    .transform(transformation)
                    .into(rivwRound);
            // The selected row gets +15 on each color channel. Other rows get 0, which also
            // removes a highlight left on a recycled view.
            if (position == oldPositon) {
                changeLight(rivwRound, 15);
            } else {
                changeLight(rivwRound, 0);
            }
        }

        /**
         * Builds a 4x5 matrix that keeps R, G, B and alpha unchanged and adds brightness as the
         * offset for each color channel. With 15, a pixel of (100,100,100) becomes (115,115,115),
         * with results clamped at 255.
         */
        void changeLight(ImageView imageView, int brightness) {
            ColorMatrix cMatrix = new ColorMatrix();
            cMatrix.set(new float[]{1, 0, 0, 0, brightness, 0, 1,
                    0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0});
            imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The arrow only forwards the click and leaves the selection unchanged.
                case R.id.adapter_atmosphere_btn_arrow:
                    if (null != onClickListener) {
                        onClickListener.onItemClick(view, getAdapterPosition());
                    }
                    break;
                default:
                    int adapterPositon = getAdapterPosition();
                    if (null != onClickListener) {
                        onClickListener.onItemClick(view, adapterPositon);
                    }
                    // The previous row is rebound to drop its highlight before the new position is
                    // stored and rebound with it.
                    if (oldPositon != -1) {
                        notifyItemChanged(oldPositon);
                    }
                    oldPositon = adapterPositon;
                    notifyItemChanged(adapterPositon);
            }
        }
    }
}
