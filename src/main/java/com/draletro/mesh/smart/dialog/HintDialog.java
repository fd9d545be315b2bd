/*
 * Shows a title, a message and OK/Cancel buttons, and reports the user's choice through Callback.
 * Views are bound in onCreate, so the setters take effect only once the dialog has been created.
 */
package com.draletro.mesh.smart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

public class HintDialog extends Dialog {
    TextView tvContent;
    TextView btnOk;
    TextView btnCancel;
    private Context context;
    private Callback mCallback;
    TextView tvTitle;

    public HintDialog(Context context) {
        super(context, R.style.Dialog_FS);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hint);
        ButterKnife.bind(this);
    }

    @Override
    public void setTitle(int resid){
        if(tvTitle!=null){
            tvTitle.setText(resid);
        }
    }

    public void setMsg(int resid){
        if(tvContent!=null){
            tvContent.setText(resid);
        }
    }

    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Called by the binder's listeners; a Callback must be set before either button is clicked.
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
