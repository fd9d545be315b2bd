/*
 * Lets the user pick a light or a group as a tune element and returns it to the calling activity.
 * The header radio group chooses the source: on each change the adapter is cleared and reloaded
 * with a copy of either the mesh's group list or its devices by online state. Rows show a device's
 * own name and icon, or a group's name with a fixed group icon. A tap finishes the activity with
 * RESULT_OK, the chosen bean and the replace element id from the arguments.
 */
package com.draletro.mesh.smart.ui.fragment.tune;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterCommonEx;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.BaseBean;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.ui.fragment.BaseSectionFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment:选择光效元素(设备 | 组)
 */
public class TuneSelectElementFragment extends BaseSectionFragment implements RadioGroup.OnCheckedChangeListener, MeshBaseHolder.OnItemClick {
    public static final String BUNDLE_SELECT_ELEMENT_TYPE = "bundle_select_element_type";
    public static final String BUNDLE_REPLACE_ELEMENT_ID = "bundle_replace_element_id";

    private RadioGroup typeGroup;
    private RecyclerView recyclerView;

    private AdapterCommonEx<BaseBean> mAdapter;

    private int replaceId = -1;

    @Override
    public void initView(Bundle saveInstanceState) {
        // typeGroup and recyclerView are created in getHeaderView and getContainerView, so those
        // must run before this method.
        super.initView(saveInstanceState);

        mAdapter = new AdapterCommonEx<BaseBean>(getContext(), this, null, 0) {
            @Override
            protected String getMainTitle(int position) {
                return getElementName(position);
            }

            @Override
            protected int getIconResId(int position) {
                return getElementIconId(position);
            }

            @Override
            protected String getSecondTitle(int position) {
                return null;
            }
        };
        mAdapter.setBigView(true);
        recyclerView.setAdapter(mAdapter);

        //默认选中灯
        typeGroup.check(R.id.fragment_tune_select_element_rgp_item_light);
    }

    public String getElementName(int position) {
        String name;
        if (typeGroup.getCheckedRadioButtonId() == R.id.fragment_tune_select_element_rgp_item_group) {
            name = ((MeshGroup) mAdapter.getItem(position)).getGroupName();
            // An unnamed group gets the group label plus its 1-based position, so position 0 gives
            // the label followed by 1. The name is then stored back into the bean.
            if (TextUtils.isEmpty(name)) {
                name = String.format(Locale.getDefault(), "%s%d", getResources().getString(R.string.lable_group), position + 1);
            }
            ((MeshGroup) mAdapter.getItem(position)).setGroupName(name);
        } else {
            name = ((MeshDevice) mAdapter.getItem(position)).getName();
        }
        return name;
    }

    public int getElementIconId(int position) {
        int resId;
        if (typeGroup.getCheckedRadioButtonId() == R.id.fragment_tune_select_element_rgp_item_group) {
            resId = R.drawable.tab_group_press;
        } else {
            resId = ((MeshDevice) mAdapter.getItem(position)).getIcon();
        }

        return resId;
    }

    @Override
    public View getHeaderView(ViewGroup parent) {
        typeGroup = (RadioGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_tune_select_element_header, parent, false);
        typeGroup.setOnCheckedChangeListener(this);
        return typeGroup;
    }

    @Override
    public View getFooterView(ViewGroup parent) {
        return null;
    }

    @Override
    public View getContainerView(ViewGroup parent) {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return recyclerView;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_tune_select_element);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mAdapter.clear();
        // Reads the group's current checked id rather than checkedId; both lists are copied into
        // new ArrayLists before reaching the adapter.
        if (typeGroup.getCheckedRadioButtonId() == R.id.fragment_tune_select_element_rgp_item_group) {
            mAdapter.reload(new ArrayList<>(meshBle.getGroupList()));
        } else {
            mAdapter.reload(new ArrayList<>(meshBle.getDevicesByOnline()));
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        Intent intent = new Intent();
        intent.putExtra(BUNDLE_SELECT_ELEMENT_TYPE, mAdapter.getItem(position));
        // getInt gives 0 when the arguments lack the replace id.
        intent.putExtra(BUNDLE_REPLACE_ELEMENT_ID, getArguments().getInt(BUNDLE_REPLACE_ELEMENT_ID));
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }
}
