/*
 * Lists the stored atmospheres in a two-column grid for one mesh device passed in the arguments.
 * Tapping an item sends its color and level to that device over the mesh, and tapping its arrow
 * opens the edit page for a result. A returned atmosphere is matched back to its list entry, and
 * its color and level are written to the database.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterAtmosphere;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.Atmosphere;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.base.XFragment;
import com.recycler.RecycleViewDivider;

public class AtmosphereFragment extends XFragment {

	
	@Bind(R.id.fragment_atmosphere_recyclerview)
	RecyclerView recyclerview;
	
	private static final int REQUESTCODE_EDIT_ATMOSPHERE = 99;
	
	
	private AdapterAtmosphere mAdapter;
	
	private MeshAgent tagAgent;
	
	/**
	 * Builds the fragment with the device under "tag_device"; this bundle replaces the empty one
	 * created by XFragment's constructor.
	 */
	public static AtmosphereFragment getInstance(MeshAgent agent) {
		AtmosphereFragment fragment = new AtmosphereFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("tag_device", agent);
		fragment.setArguments(bundle);
		return fragment;
	}
	
  
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {  
        View rootView = inflater.inflate(R.layout.fragment_atmosphere, container, false);
        ButterKnife.bind(this, rootView);

        tagAgent = (MeshAgent)getArguments().getSerializable("tag_device");
        // A recreated instance finishes its host activity and returns no view, so the list is
        // built only on a fresh start.
        if(savedInstanceState != null) {
        	getActivity().finish();
        	return null;
        }
        mAdapter = new AdapterAtmosphere(getContext(), new AtmosphereClick());
        mAdapter.reload(appDb.getAtmospheres());
        recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Two dividers, one per orientation, draw white spacing whose thickness comes from the two
        // dimension resources.
        recyclerview.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, (int)getResources().getDimension(R.dimen.list_item_grid_div_v), getResources().getColor(R.color.white)));
        recyclerview.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, (int)getResources().getDimension(R.dimen.list_item_grid_div_h), getResources().getColor(R.color.white)));
        recyclerview.setAdapter(mAdapter);
	    return rootView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
		// Drops the view and adapter references so the fragment holds neither once its view is
		// gone.
		this.recyclerview = null;
		this.mAdapter = null;
		System.gc();
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the edit page is applied, and its data must carry the edited
		// atmosphere under "Tager_Atmosphere".
		if(requestCode == REQUESTCODE_EDIT_ATMOSPHERE && Activity.RESULT_OK == resultCode) {
			Atmosphere tagAtmosphere = (Atmosphere) data.getParcelableExtra("Tager_Atmosphere");
			for(int i = 0, count = mAdapter.getItemCount(); i < count; i++) {
				Atmosphere atmosphere = mAdapter.getItem(i);
				// An entry matches on both name id and resource id; the first match takes the new
				// color and level, is saved through appDb, and the loop stops.
				if(atmosphere.getNameId() == tagAtmosphere.getNameId() && atmosphere.getResId() == tagAtmosphere.getResId()) {
					atmosphere.setColor(tagAtmosphere.getColor());
					atmosphere.setLevel(tagAtmosphere.getLevel());
					appDb.updateAtmosphere(atmosphere);
					break;
				}
			}
		}
	}
    
    
    private class AtmosphereClick implements MeshBaseHolder.OnItemClick {

		@Override
		public void onItemClick(View view, int position) {
			switch (view.getId()) {
			case R.id.adapter_atmosphere_btn_arrow:
				Bundle bundle = new Bundle();
				// Passes the tapped atmosphere and the device, and the result comes back to
				// onActivityResult under REQUESTCODE_EDIT_ATMOSPHERE.
				bundle.putParcelable("Tager_Atmosphere", (Parcelable) mAdapter.getItem(position));
				bundle.putSerializable("tag_device", tagAgent);
				SingleBackActivity.showSimpleBackForResult(AtmosphereFragment.this, REQUESTCODE_EDIT_ATMOSPHERE, SingleBackPage.EDIT_ATMOSPHERE, bundle);
				break;
			case R.id.adapter_atmosphere_root:
				Atmosphere atmosphere = (Atmosphere) mAdapter.getItem(position);
				if(atmosphere != null) {
					// Updates the device object's data type, state and color locally, then the
					// mesh call addresses the device by its short address with the atmosphere's
					// color and level and a true switch flag.
					tagAgent.setDataType(3);
					tagAgent.setState(1);
					tagAgent.setColor(atmosphere.getColor());
					meshBle.callColorAndLevelAndSwitch(tagAgent.getShortAddr(), atmosphere.getColor(), atmosphere.getLevel(), true);
				}
				break;
			default:
				break;
			}
		}
		
	}

}
