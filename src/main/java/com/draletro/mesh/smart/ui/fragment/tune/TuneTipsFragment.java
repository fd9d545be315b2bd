/*
 * Shows a tip overlay for light tuning as a dialog that covers the whole screen over a transparent
 * window background and closes on any tap. getInstance stores a tune type in the arguments.
 * onCreateView binds the two tip labels and, for type 4, hides the second label and swaps the
 * first one's text. It also pushes both labels below the action bar height. onCreate applies the
 * dialog style before the dialog exists, onStart stretches the window to the display size, and
 * onDestroyView drops the bound views.
 */
package com.draletro.mesh.smart.ui.fragment.tune;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

/**
 * ================================================
 * 描    述：灯光调节时候提示
 * ================================================
 */
public class TuneTipsFragment extends DialogFragment {

    private static final String TUNE_TIPS_KEY_TUNETYPE = "tune_tips_key_tune_type";
    public static final String TUNE_TIPS_TAG = "tune_tips_tag";

    TextView tips1;
    TextView tips2;

    /**
     * Passing the tune type through arguments instead of a field keeps it when the system
     * recreates the fragment.
     */
    public static TuneTipsFragment getInstance(int tuneType) {
        TuneTipsFragment tuneTipsFragment = new TuneTipsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TUNE_TIPS_KEY_TUNETYPE, tuneType);
        tuneTipsFragment.setArguments(bundle);
        return tuneTipsFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();

        //获取屏幕的宽
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //去除dialog的背景图
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //dialog的宽高
        int dialogWidth = (int) (dm.widthPixels);
        int dialogHeight = (int) (dm.heightPixels);
        // Sizing to the full display makes the root view fill the screen, so its click listener
        // dismisses the dialog on a tap anywhere.
        window.setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tune_tips, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // tips1 and tips2 stay null until this bind, so it must come before every use of them
        // below.
        ButterKnife.bind(this, view);
        // Requires the arguments bundle set by getInstance.
        final int tuneType = getArguments().getInt(TUNE_TIPS_KEY_TUNETYPE);
        if (tuneType == 4) {
            tips2.setVisibility(View.GONE);
            tips1.setText(R.string.tips_tune_replace_element_for_que);
        }
        TypedArray actionbarSizeTypedArray = getActivity()
                .obtainStyledAttributes(new int[]{android.R.attr.actionBarSize ,
                });
        // Falls back to 0 when the theme defines no action bar size; recycle hands the TypedArray
        // back once the value is read.
        float h = actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();
        final int left = (int) getResources().getDimension(R.dimen.left_tips_tune);
        final int right = (int) getResources().getDimension(R.dimen.right_tips_tune);
        // For example, a top_tips_tune of 24 px plus a 168 px action bar gives a top margin of 192
        // px.
        final int top = (int) (getResources().getDimension(R.dimen.top_tips_tune) + h);
        // The casts require both labels to sit directly inside a RelativeLayout in
        // fragment_tune_tips.
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) tips1.getLayoutParams();
        lp1.setMargins(left, top, 0, 0);
        tips1.setLayoutParams(lp1);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) tips2.getLayoutParams();
        lp2.setMargins(0, top, right, 0);
        lp2.setMarginEnd(right);
        tips2.setLayoutParams(lp2);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.tips_dialog);
        this.setCancelable(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

}
