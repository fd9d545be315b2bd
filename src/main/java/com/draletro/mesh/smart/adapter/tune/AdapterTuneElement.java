/*
 * Shows each MeshTuneElement as one row whose label comes from the element's target: a group's
 * name, a device's name, one shared scene label, or "?" for any other target. Every row uses a
 * single view type. The click listener given to the adapter is handed to each holder through
 * MeshBaseHolder.
 */
package com.draletro.mesh.smart.adapter.tune;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.BaseBean;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.mesh.smart.bean.tune.MeshTuneElement;
import com.recycler.BaseAdapter;

/**
 * 调音元素
 *
 */
public class AdapterTuneElement extends BaseAdapter<MeshTuneElement, AdapterTuneElement.VHTuneElement> {
	private MeshBaseHolder.OnItemClick onClickListener;
	
	public AdapterTuneElement(Context context, MeshBaseHolder.OnItemClick onClickListener) {
		super(context);
		this.onClickListener = onClickListener;
	}
	
	@Override
	public VHTuneElement onCreateRealViewHolder(ViewGroup parent, int viewType) {
		return new VHTuneElement(parent, R.layout.adapter_tune_element, onClickListener);
	}
	
	@Override
	public void onBindRealViewHolder(VHTuneElement holder, int position) {
		holder.onRefresh(position);
	}
	
	@Override
	public int getRealViewType(int position) {
		// A single view type means every row is inflated from adapter_tune_element.
		return 0;
	}
	
	class VHTuneElement extends MeshBaseHolder {
		
		TextView tvElement;

		public VHTuneElement(ViewGroup parent, int layoutResId, OnItemClick onItemClick) {
			super(parent, layoutResId, onItemClick);
			tvElement = (TextView) getView(R.id.adapter_element_item_name);
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
		}

		@Override
		protected void onRefresh(int position) {
			MeshTuneElement element = getItem(position);
			
			// A null element leaves the name empty, so a recycled row is cleared instead of
			// keeping the previous row's text.
			String name = "";
			
			if (element != null) {
				BaseBean target = element.getTarget();
				if (target instanceof MeshGroup) {
					name = ((MeshGroup) target).getGroupName();
				} else if (target instanceof MeshDevice) {
					name = ((MeshDevice) target).getName();
				} else if (target instanceof MeshScene) {
					// All scenes show the same tab_scene string, not a per-scene name.
					name = getContext().getString(R.string.tab_scene);
				} else {
					// Any other target type, including a null target, falls through to this
					// placeholder.
					name = "?";
				}
			}
			
			tvElement.setText(name);
		}
	}
}
