/*
 * Shows the privacy policy text in a scrollable view with accept and cancel buttons, and reports
 * the user's choice through Callback. Views are bound in onCreate, which also loads the text from
 * string resources.
 */
package com.draletro.mesh.smart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class PrivacyPolicyDialog extends Dialog {
    TextView tvContent;
    TextView btnOk;
    TextView btnCancel;
    private Context context;
    private Callback mCallback;

    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.Dialog_FS);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_orivacy_policy);
        ButterKnife.bind(this);
        // Without a movement method a TextView does not scroll its own text, so long policy text
        // would be cut off.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        SpannableString msp = new SpannableString(context.getString(R.string.privacy_policy_content));
        tvContent.setText(msp);

    }

    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }



    /**
     * Dispatches by view id; mCallback must be set before a button is clicked.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                mCallback.onSure();
                break;
            case R.id.btn_cancel:
                mCallback.onCancel();
                break;
        }

    }

    public interface Callback {
        void onCancel();

        void onSure();
    }

}
