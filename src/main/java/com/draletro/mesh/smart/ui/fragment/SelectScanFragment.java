/*
 * Lets the user start a mesh device scan with a chosen scan time, preparing the mesh share that
 * the scan will use. initView styles the host toolbar and status bar, reads whether a new share is
 * requested, then goes straight to the scan page; the clickable views also reach gotoScan through
 * selectOnScan. gotoScan reuses the stored new share or builds a fresh one with an unused name,
 * and opens the scan page for a result that onActivityResult uses to close this screen.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshShare;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.StatusBarUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SelectScanFragment extends SingleBackFragment {

    private static final int REQUESTCODE_SELECT_SCAN = 0x55;

    TextView quickScan;

    TextView newScan;

    /**
     * Set from the "key_new_scan" argument; when true, gotoScan builds a new share instead of
     * reusing the stored one.
     */
    private boolean newCreate = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_scan;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        if (tagActivity != null) {
            tagActivity.toolbar.setBackgroundColor(Color.TRANSPARENT);

            tagActivity.tvTitle.setSupportGradient(false);
            tagActivity.tvTitle.setTextColor(getResources().getColor(R.color.white));
        }

        if (getArguments() != null){
            newCreate = getArguments().getBoolean("key_new_scan", false);
        }
        newScan.setVisibility(newCreate ? View.VISIBLE : View.GONE);

        StatusBarUtil.setTransparent(getActivity());
        quickScan.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // Starts the scan page with 40000 as scan_time and then finishes the host activity in the
        // same call.
        gotoScan(40000);
        getActivity().finish();
    }

    public void selectOnScan(View v) {
        int id = v.getId();

        // Both bound views arrive here and the id picks the scan time: 15000 for the quick link
        // and 40000 for the button.
        switch (id) {
            case R.id.fragment_select_scan_tvw_scan_quick: {
                gotoScan(15000);
            }
            break;

            case R.id.fragment_select_scan_btn_scan: {
                gotoScan(40000);
            }
            break;
        }
    }

    private void gotoScan(int duration) {

        // Stops any search in progress before handing over to the scan page.
        meshBle.stopSearch();

        MeshShare share = appDb.getNewMeshShare();
        if (newCreate || share == null) {
            // Build a free share name from day/hour/minute and derive its code from the digits
            Calendar ca = GregorianCalendar.getInstance();
            int d = ca.get(Calendar.DAY_OF_MONTH);
            int h = ca.get(Calendar.HOUR_OF_DAY) + 1;
            int i = ca.get(Calendar.MINUTE);

            String name_share;
            // Tries day-hour-minute names, stepping one minute and rolling minute into hour and
            // hour into day, until no stored share has that name; e.g. day 7 at 13:05 gives h 14
            // and "071405", and if that is taken, "071406".
            while (true) {
                name_share = String.format(Locale.getDefault(), "%02d%02d%02d", d, h, i);
                if (appDb.getMeshShare(name_share) == null) {//has never been created
                    break;
                }
                i++;
                if (i > 59) {
                    i = 0;
                    h++;
                    if (h > 23) {
                        h = 0;
                        d++;
                    }
                }
            }

            // Each code digit is a digit sum mod 10: for d 7, h 14, i 5 this gives (7+14+5)%10=6,
            // then 7, 1+4=5 and 5, so the code is "6755".
            int code_share_i = (d + h + i) % 10;
            int code_share_d = (d % 10 + d / 10) % 10;
            int code_share_h = (h % 10 + h / 10) % 10;
            int code_share_m = (i % 10 + i / 10) % 10;
            String code_share = String.format(Locale.getDefault(), "%d%d%d%d", code_share_i, code_share_d, code_share_h, code_share_m);

            share = new MeshShare(name_share, code_share);
            share.setFrom(0);
            share.setGrade(1);
            share.setEnable(true);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("scan_time", duration);
        bundle.putSerializable("key_scan_mesh", share);

        SingleBackActivity.showSimpleBackForResult(this, REQUESTCODE_SELECT_SCAN, SingleBackPage.SCAN, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUESTCODE_SELECT_SCAN: {
                if (resultCode == Activity.RESULT_OK) {
                    // The scan page reported success, so the selection screen closes too.
                    mBaseActivity.finish();
                }
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
