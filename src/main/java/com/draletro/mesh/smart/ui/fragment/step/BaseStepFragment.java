/*
 * Base for step screens: it builds the section header with a description text and a footer with a
 * next button, and forwards taps on that button to mViewListener. getHeaderTitle supplies the
 * header text and defaults to the app name, so subclasses can override it to describe the state
 * the device should be in.
 */
package com.draletro.mesh.smart.ui.fragment.step;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.fragment.BaseSectionFragment;

public abstract class BaseStepFragment extends BaseSectionFragment implements View.OnClickListener {

    protected TextView stepHeader;
    protected Button stepNext;

    public String getHeaderTitle(){
        return getString(R.string.app_name);
    };

    //此处会显示提示，告知当前设备应该具有的状态
    @Override
    public View getHeaderView(ViewGroup parent) {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.common_step_header, parent, false);
        stepHeader = (TextView) headerView.findViewById(R.id.step_header_des);
        stepHeader.setText(getHeaderTitle());
        return headerView;
    }

    @Override
    public View getFooterView(ViewGroup parent) {
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.common_step_footer, parent, false);
        stepNext = (Button) footerView.findViewById(R.id.step_footer_btn);
        stepNext.setOnClickListener(this);

        return footerView;
    }

    @Override
    public void onClick(View v) {
        // Only the footer button is handled; its click is passed on as OnFragmentClick and dropped
        // when no listener is set.
        switch (v.getId()){
            case R.id.step_footer_btn:
                if(mViewListener != null){
                    mViewListener.OnFragmentClick(v);
                }
                break;
            default:
                break;
        }
    }
}
