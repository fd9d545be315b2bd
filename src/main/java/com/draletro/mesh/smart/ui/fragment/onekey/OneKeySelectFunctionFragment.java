/*
 * Builds the function step of a one-key setup. It offers level, colour-temperature, colour and
 * dynamic-colour options, filtered by the key's lowest device type, and adds a row showing the
 * current delay. The option list and the preselection both come from the MeshOneKey held by the
 * hosting OneKeySettingsActivity. initInstances fills the list once; refresh runs on every resume,
 * re-reads the key, reselects the matching option and redraws the delay. Picking an option writes
 * its code back into the key through refreshUi, and clicks on the delay row or the next button are
 * handed to mViewListener.
 */
package com.draletro.mesh.smart.ui.fragment.onekey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.SingleItem;
import com.draletro.mesh.smart.bean.MeshOneKey;
import com.draletro.mesh.smart.ui.OneKeySettingsActivity;
import com.draletro.mesh.smart.ui.fragment.BaseSelectFragment;

import java.util.Locale;

/**
 * function : 选择功能
 */

public class OneKeySelectFunctionFragment extends BaseSelectFragment<SingleItem> implements View.OnClickListener {

    private static final String BUNDLE_FUNCTION_ONEKEY = "bundle_function_onekey";
    private static final String BUNDLE_SELECT_FUNCTION_DELAY = "bundle_select_function_delay";
    /**
     * Key shared with the host activity; refresh reloads it on each resume and refreshUi writes
     * the chosen function code into it.
     */
    private MeshOneKey meshOneKey;

    private static final int REQ_CODE_SELECT_TIME = 0x37;
    /**
     * Adapter position of the option whose code equals the key's type; when no option matches, the
     * previous value (initially 0) is kept.
     */
    private int functionId = 0;

    LinearLayout attachRoot;
    TextView tvDelay;

    public static OneKeySelectFunctionFragment getInstance(MeshOneKey meshOnKey) {
        OneKeySelectFunctionFragment fragment = new OneKeySelectFunctionFragment();
        Bundle b = new Bundle();
        b.putSerializable(BUNDLE_FUNCTION_ONEKEY, meshOnKey);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void initInstances(View view) {
        super.initInstances(view);
        tvLable.setText(R.string.onekey_lable_select_function);


        // Everything below, including the delay row, is set up only when the fragment is hosted by
        // OneKeySettingsActivity.
        if (getActivity() instanceof OneKeySettingsActivity) {
            MeshOneKey meshOneKey = ((OneKeySettingsActivity) getActivity()).getMeshOneKey();
            // Without a key there is nothing to configure, so the host activity is closed.
            if (meshOneKey == null) {
                getActivity().finish();
                return;
            }
            // Each option carries its function code as its tag (1 level, 2 colour temperature, 3
            // colours, 4 dynamic colours), and these are the codes compared with the key's type.
            SingleItem singleItemLevel = new SingleItem(0,
                    getString(R.string.onekey_function_switch_level), 1);
            SingleItem singleItemCct = new SingleItem(0,
                    getString(R.string.onekey_function_switch_cct), 2);
            SingleItem singleItemColors = new SingleItem(0,
                    getString(R.string.onekey_function_colors), 3);
            SingleItem singleItemColorsDynamics = new SingleItem(0,
                    getString(R.string.onekey_function_colors_dynamic), 4);

            // 按最低设备类型列出可用的功能
            switch (meshOneKey.getMinDeviceType()) {
                // Any device type not listed here, for example 2, adds no options and leaves the
                // list empty.
                case 1:
                    mAdapter.append2Bottom(singleItemCct);
                    break;
                case 3:
                    mAdapter.append2Bottom(singleItemLevel);
                    mAdapter.append2Bottom(singleItemCct);
                    break;
                // Types 4 and 5 share the same options, and both leave out colour temperature.
                case 4:
                case 5:
                    mAdapter.append2Bottom(singleItemLevel);
                    mAdapter.append2Bottom(singleItemColors);
                    mAdapter.append2Bottom(singleItemColorsDynamics);
                    break;
                case 6:
                    mAdapter.append2Bottom(singleItemLevel);
                    mAdapter.append2Bottom(singleItemCct);
                    mAdapter.append2Bottom(singleItemColors);
                    mAdapter.append2Bottom(singleItemColorsDynamics);
                    break;
            }
            // Preselection matches by code, not position, because the list length varies with
            // device type: a key of type 2 lands at position 0 on device type 1 but at position 1
            // on device type 3.
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (meshOneKey.getType() == ((Integer) mAdapter.getItem(i).tag).intValue()) {
                    functionId = i;
                    break;
                }
            }

            // Inflates the delay row straight into otherLayout with attach set to true, so the
            // returned root is otherLayout itself and the lookups below search inside it.
            View root = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            )).inflate(R.layout.fragment_one_key_function_attach, otherLayout, true);
            attachRoot = (LinearLayout) root.findViewById(R.id.fragment_select_function_attach_root);
            // A tap on the delay row goes through onClick to mViewListener.
            attachRoot.setOnClickListener(this);
            tvDelay = (TextView) root.findViewById(R.id.fragment_select_function_attach_tv_context);
            otherLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Syncs the screen to a selection: null disables next and hides the delay row; otherwise the
     * item's code is stored into the key and decides whether the delay row is shown.
     */
    private void refreshUi(SingleItem baseItem) {
        btnNext.setEnabled(baseItem != null);
        if (baseItem == null) {
            otherLayout.setVisibility(View.GONE);
        } else {
            int functionType = (Integer) baseItem.tag;
            meshOneKey.setType(functionType);
            // Codes 1 and 2 fall through to the same branch, so level and colour temperature both
            // show the delay row.
            switch (functionType) {
                case 1:
                    //亮度调节
                case 2:
                    //色温调节
                    otherLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    otherLayout.setVisibility(View.VISIBLE);
                    //颜色
                    break;
                // Dynamic colours and any other code hide the row and reset the shown delay to
                // zero.
                default:
                    //动态
                    otherLayout.setVisibility(View.GONE);
                    showDelay(0);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        refreshUi(mAdapter.getSelectItem());
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

    @Override
    protected void onFirstLaunched() {
        super.onFirstLaunched();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the key on every resume so that changes made on other steps show up here.
        refresh();
    }

    private void refresh() {
        if (getActivity() instanceof OneKeySettingsActivity) {
            OneKeySettingsActivity activity = (OneKeySettingsActivity) getActivity();
            meshOneKey = activity.getMeshOneKey();
            if (meshOneKey != null) {
                // The stored delay time is divided by 10 before display; for example, 300 becomes
                // 30.
                int delay = meshOneKey.getDelayTime() / 10;

                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (meshOneKey.getType() == ((Integer) mAdapter.getItem(i).tag).intValue()) {
                        functionId = i;
                        break;
                    }
                }
                // The selection is applied first, and then refreshUi stores that option's code
                // back into the key.
                mAdapter.setSelectId(functionId);
                refreshUi(mAdapter.getItem(functionId));
                // Runs after refreshUi, so it overwrites the zero written by the dynamic branch;
                // the text shows the stored delay even when the row is hidden.
                showDelay(delay);
            }
        }
    }

    /**
     * 描述：显示延时
     *
     * @param timeId 延时时间
     */
    private void showDelay(int timeId) {
        String timeStr;
        // Integer division picks the unit: 45 gives 0 minutes and shows 45 seconds, while 90 gives
        // 1 minute and drops the 30-second remainder.
        int minutes = timeId / 60;                                  //分
        if (minutes == 0) {
            timeStr = String.format(Locale.getDefault(), "%d %s", timeId,
                    getString(R.string.second));
        } else {
            timeStr = String.format(Locale.getDefault(), "%d %s",
                    minutes, getString(R.string.minute));
        }
        tvDelay.setText(timeStr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getMainTitleEx(int position) {
        SingleItem baseItem = mAdapter.getItem(position);
        return baseItem != null ? baseItem.mainTitle : null;
    }

    @Override
    protected int getCommonType() {
        return 2;
    }

    /**
     * Only the delay row registers this listener, so the view forwarded here is attachRoot.
     */
    @Override
    public void onClick(View v) {
        if (mViewListener != null) {
            mViewListener.OnFragmentClick(v);
        }
    }

    @Override
    public void onClickNext(View v) {
        // The base class handles next first, and then the button itself is passed to
        // mViewListener.
        super.onClickNext(v);
        if (mViewListener != null) {
            mViewListener.OnFragmentClick(v);
        }
    }
}
