/*
 * Shows the About page. It restyles the host toolbar, sizes the QR image to a square equal to the
 * screen width minus a margin on each side, and displays the app name followed by its version.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.StatusBarUtil;
import com.draletro.mesh.smart.utils.DeviceUtils;

import java.util.Locale;

public class AboutFragment extends SingleBackFragment {

	@Override
	public int getLayoutId() {
		return R.layout.fragment_about;
	}


	@Bind(R.id.fragment_about_ivw_qr)
	ImageView qrLogo;
	
	@Bind(R.id.fragment_about_tv_appversion)
	TextView tvVersion;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// If tagActivity is null, the toolbar styling is skipped.
		if(tagActivity != null) {
			Toolbar toolbar = tagActivity.toolbar;
			toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
			toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
			tagActivity.tvTitle.setSupportGradient(true);
		}
		StatusBarUtil.setColor(getActivity(), -1, 105);

		int space = (int)getContext().getResources().getDimension(R.dimen.space150);
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams params = qrLogo.getLayoutParams();
		// For example, on a 1080-pixel-wide display where space resolves to 150 pixels, both width
		// and height become 1080 - 300 = 780 pixels.
		params.width = params.height = width - space * 2;
		qrLogo.setLayoutParams(params);
		
		String version = DeviceUtils.getVersionName(getContext());
		// Formats with the device locale, giving the app name, a space, then the version name.
		tvVersion.setText(String.format(Locale.getDefault(), "%s %s", getResources().getString(R.string.app_name), version));
		
	}

}
