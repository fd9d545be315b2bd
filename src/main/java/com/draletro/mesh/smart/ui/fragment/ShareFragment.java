/*
 * Shows the share choices for one mesh share passed in the arguments and opens a QR code page at
 * the grade picked. initView takes the share and styles the host toolbar, onClickShare forwards
 * the share with grade 0 or 1, and the options menu can open a QR capture screen. Without a share
 * in the arguments, the host activity is closed at once.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshShare;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.StatusBarUtil;
import com.draletro.zxing.activity.CaptureActivity;

public class ShareFragment extends SingleBackFragment {

    public static final String KEY_SHARE_MESH_SHARE = "key_share_mesh_share";

    /**
     * Read in initView and needed by onClickShare, which sends it under "key_share_code".
     */
    private MeshShare meshShare;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment receives onOptionsItemSelected for the scan item.
        setHasOptionsMenu(true);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        Bundle bundle = getArguments();

        meshShare = (MeshShare) bundle.getSerializable(KEY_SHARE_MESH_SHARE);
        // There is no share to show, so the screen closes and the rest of the setup is skipped.
        if (null == meshShare) {
            mBaseActivity.finish();
            return;
        }

        if (tagActivity != null) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);

            tagActivity.tvTitle.setText(SingleBackPage.SHARE.getTitle());
            tagActivity.tvTitle.setSupportGradient(true);

            StatusBarUtil.setColor(getActivity(), Color.WHITE, 105);
        }
    }

    public void onClickShare(View v) {
        int id = v.getId();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_share_code", meshShare);

        // The low button sends grade 0 and the high button grade 1 under "key_share_grade"; any
        // other id opens nothing.
        switch (id) {
            case R.id.fragment_share_btn_low: {
                bundle.putSerializable("key_share_grade", 0);
                SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.QR_CODE, bundle);
            }
            break;


            case R.id.fragment_share_btn_high:{
                bundle.putSerializable("key_share_grade", 1);
                SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.QR_CODE, bundle);
            }
            break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Opens the capture activity as a plain start, not for a result, and reports the item
            // as handled.
            case R.id.menu_scan: {
                Intent intent = new Intent(getContext(), CaptureActivity.class);

                getContext().startActivity(intent);
            }

            return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
