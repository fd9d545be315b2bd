/*
 * Shows one help picture. It reads the topic from the arguments and closes the host when the image
 * index falls outside the tables. It then styles the toolbar and the status bar and picks the
 * picture by the device language.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshIllustrate;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.StatusBarUtil;

import java.util.Locale;

/**
 * Help picture of one topic chosen on the illustrate list. The topic comes under
 * "key_illustrate"; its image index 0..4 picks the Chinese or the other-language picture.
 */
public class IllustrateDetailsFragment extends SingleBackFragment {

    /**
     * Must keep the same length and order as ILLUSTRATE, since the range check only tests against
     * ILLUSTRATE.length.
     */
    private static final int[] ILLUSTRATE_ZH = new int[]{
            R.drawable.illustrate1_zh, R.drawable.illustrate2_zh, R.drawable.illustrate3_zh,
            R.drawable.illustrate4_zh, R.drawable.illustrate5_zh
    };
    private static final int[] ILLUSTRATE = new int[]{
            R.drawable.illustrate1, R.drawable.illustrate2, R.drawable.illustrate3,
            R.drawable.illustrate4, R.drawable.illustrate5
    };

    ImageView ivwImage;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_illustrate_details;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        MeshIllustrate illustrate = (MeshIllustrate) getArguments().getSerializable("key_illustrate");
        // Without a valid topic there is no picture to show.
        if (illustrate == null || illustrate.getIllustrateImageId() < 0
                || illustrate.getIllustrateImageId() >= ILLUSTRATE.length) {
            mBaseActivity.finish();
            return;
        }
        // The toolbar styling is skipped when there is no tagActivity; the picture is still shown.
        if (tagActivity != null) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
            tagActivity.tvTitle.setSupportGradient(true);
            tagActivity.tvTitle.setText(illustrate.getNameId());
        }
        // An alpha of 105 keeps 1 - 105/255 of each channel, so white becomes rgb(150, 150, 150).
        StatusBarUtil.setColor(getActivity(), Color.WHITE, 105);

        // Only the language is compared, so zh_CN and zh_TW both get the Chinese pictures.
        boolean chinese = Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
        int[] images = chinese ? ILLUSTRATE_ZH : ILLUSTRATE;
        ivwImage.setImageResource(images[illustrate.getIllustrateImageId()]);
    }
}
