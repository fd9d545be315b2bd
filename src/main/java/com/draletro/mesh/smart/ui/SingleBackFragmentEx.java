/*
 * Restyles the host toolbar for pages that need it: background colour, arrow back icon and
 * gradient title text. The title is taken from the BUNDLE_TITLE_EX argument, falling back to
 * getTitle(). The status bar is set to white afterwards.
 */
package com.draletro.mesh.smart.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.draletro.mesh.smart.R;

/**
 * 独立Fragment页面
 */
public abstract class SingleBackFragmentEx extends SingleBackFragment {

    //页面标题
    public static final String BUNDLE_TITLE_EX = "bundle_title_ex";


    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        if (tagActivity != null) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
            tagActivity.tvTitle.setSupportGradient(true);
            String title = getTitle();
            // An argument title wins; if it is missing or empty, getTitle() is used, and an empty
            // result leaves the current title unchanged.
            Bundle bundle = getArguments();
            if (bundle != null) {
                title = bundle.getString(BUNDLE_TITLE_EX);
                if (TextUtils.isEmpty(title)) {
                    title = getTitle();
                }
            }
            if (!TextUtils.isEmpty(title)) {
                tagActivity.tvTitle.setText(title);
            }
        }
        StatusBarUtil.setColor(getActivity(), Color.WHITE, 105);
    }

    public String getTitle() {
        return "";
    }

}
