/*
 * Shows one of two long text resources in a scrollable TextView, chosen by the integer extra
 * "TAG". A value of 1, which is also the default when the extra is absent, shows R.string.xieyi.
 * Any other value shows the privacy policy content under a different title.
 */
package com.draletro.mesh.smart;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.ui.base.XActivity;

public class XieYiActivity extends XActivity {
    TextView tvLeftTitle;
    TextView tvTitle;
    RelativeLayout rlTitleBarTitle;
    TextView tvProtocol;
    LinearLayout llTitleBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xie_yi);
        // Binding has to come after setContentView, because the generated binder looks the views
        // up in the inflated layout.
        ButterKnife.bind(this);
        int tag = getIntent().getIntExtra("TAG", 1);
        if (tag == 1) {
            tvTitle.setText("服务协议");
            // ScrollingMovementMethod lets the TextView scroll its own long text without an
            // enclosing ScrollView.
            tvProtocol.setMovementMethod(ScrollingMovementMethod.getInstance());
            SpannableString gradientText = new SpannableString(getString(R.string.xieyi));
            tvProtocol.setText(gradientText);
        } else {
            tvTitle.setText("隐私政策");
            tvProtocol.setMovementMethod(ScrollingMovementMethod.getInstance());
            SpannableString gradientText = new SpannableString(getString(R.string.privacy_policy_content));
            tvProtocol.setText(gradientText);
        }
    }

    /**
     * The generated binder attaches this to taps on the left title view; closing the activity
     * returns to the previous screen.
     */
    public void onViewClicked() {
        finish();
    }
}
