/*
 * Builds a three-part page from one shared layout. Subclasses supply a header, a main view and a
 * footer, each placed into its own frame, and a frame whose view is null is hidden.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;

public abstract class BaseSectionFragment extends SingleBackFragmentEx {

	@Override
	public int getLayoutId() {
		return R.layout.fragment_section_base;
	}
	
	@Bind(R.id.fragment_section_base_layout_header)
	protected FrameLayout sectionHeader;
	
	@Bind(R.id.fragment_section_base_layout_container)
	protected FrameLayout sectionContainer;

	@Bind(R.id.fragment_section_base_layout_footer)
	protected FrameLayout sectionFooter;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Each getter receives its frame as the parent but must not attach the view itself,
		// because the view is added here; a null return sets the frame to GONE so it takes no
		// space.
		View vHeader = getHeaderView(sectionHeader);
		if(vHeader == null) {
			sectionHeader.setVisibility(View.GONE);
		} else {
			sectionHeader.addView(vHeader);
		}
		View vContainer = getContainerView(sectionContainer);
		if(vContainer == null) {
			sectionContainer.setVisibility(View.GONE);
		} else {
			sectionContainer.addView(vContainer);
		}
		View vFooter = getFooterView(sectionFooter);
		if(vFooter == null) {
			sectionFooter.setVisibility(View.GONE);
		} else {
			sectionFooter.addView(vFooter);
		}
		
	}
	
	public abstract View getHeaderView(ViewGroup parent);
	
	public abstract View getContainerView(ViewGroup parent);
	
	public abstract View getFooterView(ViewGroup parent);

}
