/*
 * Shows MeshTune items as TuneEffectView rows and gives each a negative left margin that grows
 * with its position. Tapping an effect view brings it to the front of its parent. The adapter also
 * holds a long-press row index, where -1 means none, which the reset methods clear.
 */
package com.draletro.mesh.smart.adapter.tune;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.tune.MeshTune;
import com.draletro.mesh.smart.ui.widgets.tune.TuneEffectView;
import com.recycler.BaseAdapter;

public class AdapterTuneItem extends BaseAdapter<MeshTune, AdapterTuneItem.VHTune> {
	
	private MeshBaseHolder.OnItemClick onClickListener;
	private MeshBaseHolder.OnItemLongClick onLongClickListener;

	public AdapterTuneItem(Context context, MeshBaseHolder.OnItemClick onClickListener, MeshBaseHolder.OnItemLongClick onLongClickListener) {
		super(context);
		this.onClickListener = onClickListener;
		this.onLongClickListener = onLongClickListener;
	}

	@Override
	public VHTune onCreateRealViewHolder(ViewGroup parent, int viewType) {
		return new VHTune(parent, R.layout.adapter_tune_item, onClickListener, onLongClickListener);
	}

	@Override
	public void onBindRealViewHolder(VHTune holder, int position) {
		holder.onRefresh(position);
	}

	@Override
	public int getRealViewType(int position) {
		return 0;
	}

	/**
	 * -1 means no row is currently in the long-press state.
	 */
	private int onLongClickItem = -1;

	public boolean hasLongClick(){
		return onLongClickItem != -1;
	}

	/**
	 * Asks for the marked row to be rebound and then clears the marker. Returns whether a marker
	 * was there to clear.
	 */
	public boolean resumeLongItem(){
		if (hasLongClick()){
			notifyItemChanged(onLongClickItem);
			resumeLongPosition();
			return true;
		}
		return false;
	}

	public void resumeLongPosition(){
		onLongClickItem = -1;
	}

	class VHTune extends MeshBaseHolder {
		
		TuneEffectView tuneItemView;
		
		public VHTune(ViewGroup parent, int layoutResId, OnItemClick onItemClick, OnItemLongClick onItemLongClick) {
			super(parent, layoutResId, onItemClick, onItemLongClick);
			tuneItemView = (TuneEffectView) getView(R.id.adapter_tune_item_tiv);
			tuneItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// bringToFront reorders the view among its parent's children, so it draws
					// above any sibling it overlaps.
					v.bringToFront();
				}
			});
		}
		
		@Override
		protected void onRefresh(int position) {
			MeshTune item = getItem(position);
			
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tuneItemView.getLayoutParams();
			// The margin shifts the view left by 4 pixels per position: position 0 keeps 0 and
			// position 3 gets -12.
			layoutParams.setMargins(-4 * position, 0, 0, 0);
		}
	}
}
