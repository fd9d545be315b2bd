/*
 * Lists MeshTune items, each with a name, a summary of element and effect counts, a play icon, and
 * delete and settings buttons. Two adapter-level indexes drive row state, with -1 meaning none:
 * onLongClickItem shows the delete and settings buttons on one row, and clickPosition marks one
 * row's play icon as selected. Each change sets the field and then calls notifyItemChanged on the
 * affected rows, so onRefresh reads the new value. A click handled by the holder first clears the
 * long-press state. It then passes the clicked view and the adapter position to the click
 * listener.
 */
package com.draletro.mesh.smart.adapter.tune;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.tune.MeshTune;
import com.draletro.mesh.smart.bean.tune.MeshTuneEffect;
import com.draletro.mesh.smart.bean.tune.MeshTuneElement;
import com.recycler.BaseAdapter;

import java.util.List;
import java.util.Locale;

public class AdapterTuneList extends BaseAdapter<MeshTune, AdapterTuneList.VHTune> {
	
	private MeshBaseHolder.OnItemClick onClickListener;
	private MeshBaseHolder.OnItemLongClick onLongClickListener;

	public AdapterTuneList(Context context, MeshBaseHolder.OnItemClick onClickListener, MeshBaseHolder.OnItemLongClick onLongClickListener) {
		super(context);
		this.onClickListener = onClickListener;
		this.onLongClickListener = onLongClickListener;
	}

	@Override
	public VHTune onCreateRealViewHolder(ViewGroup parent, int viewType) {
		return new VHTune(parent, R.layout.adapter_tune_list, onClickListener, onLongClickListener);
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
	 * -1 means no row is showing its delete and settings buttons.
	 */
	private int onLongClickItem = -1;

	public boolean hasLongClick(){
		return onLongClickItem != -1;
	}

	/**
	 * RecyclerView rebinds the notified row on a later layout pass, so the reset on the next line
	 * is already in effect and the row's buttons are hidden.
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
	
	/**
	 * -1 means no row's play icon is selected.
	 */
	private int clickPosition = -1;
	
	/**
	 * Both the old and the new row are notified. For example, with clickPosition 2, calling
	 * setClickPosition(5) rebinds row 2 unselected and row 5 selected.
	 */
	public void setClickPosition(int position){
		if (clickPosition != -1){
			int old = clickPosition;
			clickPosition = -1;
			notifyItemChanged(old);
		}
		
		clickPosition = position;
		notifyItemChanged(position);
	}
	
	public int getClickPosition(){
		return clickPosition;
	}
	
	@Override
	public boolean removeItem(int position) {
		if (clickPosition != -1){
			int old = clickPosition;
			clickPosition = -1;
			notifyItemChanged(old);
		}
		return super.removeItem(position);
	}

	class VHTune extends MeshBaseHolder {
		
		ImageView ivwTunePlayIcon;
		ImageButton ibtDel;
		
		TextView tvName;
		TextView tvDes;
		
		ImageButton ibtSettings;
		
		VHTune(ViewGroup parent, int layoutResId, OnItemClick onItemClick, OnItemLongClick onItemLongClick) {
			super(parent, layoutResId, onItemClick, onItemLongClick);
			
			ivwTunePlayIcon = (ImageView) getView(R.id.adapter_tune_list_ivw_tune_play);
			tvName = (TextView) getView(R.id.adapter_tune_list_name);
			
			ibtDel = (ImageButton) getView(R.id.adapter_tune_list_ibt_del);
			ibtDel.setOnClickListener(this);
			
			tvDes = (TextView) getView(R.id.adapter_tune_list_des);
			
			ibtSettings = (ImageButton) getView(R.id.adapter_tune_list_ibt_settings);
			ibtSettings.setOnClickListener(this);
		}
		
		@Override
		protected void onRefresh(int position) {
			MeshTune item = getItem(position);
			
			if (item != null) {
				String tuneName = item.getTuneName();
				// A null or empty tune name falls back to the title_tune string.
				if (TextUtils.isEmpty(tuneName)) {
					tuneName = getContext().getString(R.string.title_tune);
				}
				tvName.setText(tuneName);
				
				// Only the long-pressed row shows its delete and settings buttons. GONE removes
				// them from the row's layout.
				if (position == onLongClickItem) {
					ibtDel.setVisibility(View.VISIBLE);
					
					ibtSettings.setVisibility(View.VISIBLE);
					
				} else {
					ibtDel.setVisibility(View.GONE);
					
					ibtSettings.setVisibility(View.GONE);
				}
				
				// A null element list gives 0. Otherwise the count is the size minus one, so a
				// list of 3 elements is reported as 2.
				int elementCount = 0;
				List<MeshTuneElement> elementList = item.getElementList();
				if (elementList != null) {
					elementCount = elementList.size();
					elementCount -= 1;
				}
				
				int effectCount = 0;
				// Runs on every bind, before the effect list is read, so the count reflects the
				// list after this call.
				item.resetEffectlist(0);
				List<MeshTuneEffect> effectList = item.getEffectList();
				if (effectList != null) {
					effectCount = effectList.size();
				}
				// The tune_list_content format receives the element count first and the effect
				// count second, and digits are formatted in the default locale.
				String des = String.format(Locale.getDefault(), context.getString(R.string.tune_list_content), elementCount, effectCount);

				tvDes.setText(des);
				
				// Only the row at clickPosition shows a selected play icon.
				ivwTunePlayIcon.setSelected(clickPosition == position);
			}
		}
		
		@Override
		public void onClick(View v) {
			// Clearing first hides the buttons on the long-pressed row, including when one of
			// those buttons is the view that was tapped.
			resumeLongItem();
			
			switch (v.getId()) {
				// Every branch forwards the same way. The listener gets the clicked view, so it
				// can tell delete, settings and the row apart by id.
				case R.id.adapter_tune_list_ibt_del:
					if (onClickListener != null) {
						onClickListener.onItemClick(v, getAdapterPosition());
					}
					break;
				case R.id.adapter_tune_list_ibt_settings:
					if (onClickListener != null) {
						onClickListener.onItemClick(v, getAdapterPosition());
					}
					break;
				default:
					if (onClickListener != null) {
						onClickListener.onItemClick(v, getAdapterPosition());
					}
					break;
			}
			
		}

		@Override
		public boolean onLongClick(View v) {
			// A long press while another is active only clears that one. Long-pressing row 4 while
			// row 1 shows its buttons hides row 1's buttons and leaves row 4 closed. Returning
			// true consumes the event.
			if (hasLongClick()){
				int oldLongIndex = onLongClickItem;

				resumeLongPosition();

				notifyItemChanged(oldLongIndex);

				return true;
			}

			// The new index is stored before the notify, so the rebind shows the buttons on this
			// row.
			onLongClickItem = getAdapterPosition();

			notifyItemChanged(onLongClickItem);

			return true;
		}
	}
}
