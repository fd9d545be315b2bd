/*
 * Shows a fixed-size, non-cancelable dialog with a loading indicator, and on stop swaps in a
 * CompleteView whose animation end dismisses the dialog. start() must come before stop(), since
 * only start() shows the dialog.
 */
package com.draletro.mesh.smart.ui.widgets;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.widgets.indicators.AVLoadingIndicatorView;

public class LoadingDialog extends Dialog {
    private Context mContext;
    private LayoutInflater inflater;
    private WindowManager.LayoutParams lp;
    private AVLoadingIndicatorView loading;
    private CompleteView linkView;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loading_dialog, null);
        loading = (AVLoadingIndicatorView) view.findViewById(R.id.loading_dialog_img);
        linkView = (CompleteView) view.findViewById(R.id.loading_dialog_complete);
        // Dismissal is tied to the end callback, so stop() closes the dialog only when the
        // CompleteView reports its animation ended.
        linkView.setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        setContentView(view);
        // Back presses and outside taps do not close it; the end callback is what dismisses it.
        setCancelable(false);
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1f;
        // The window size comes from dimension resources and replaces the layout's own size.
        lp.height = (int) getContext().getResources().getDimension(R.dimen.search_loading_height);
        lp.width = (int) getContext().getResources().getDimension(R.dimen.search_loading_width);
        getWindow().setAttributes(lp);
    }

    /**
     * linkView is left INVISIBLE rather than GONE, so it keeps its place in the layout while the
     * indicator shows.
     */
    public void start() {
        linkView.setVisibility(View.INVISIBLE);
        loading.setVisibility(View.VISIBLE);
        loading.show();
        show();
    }

    /**
     * Hides the indicator, shows linkView and starts its animation; the listener set in the
     * constructor then dismisses the dialog.
     */
    public void stop() {
        loading.setVisibility(View.GONE);
        linkView.setVisibility(View.VISIBLE);
        loading.hide();
        linkView.start();
    }

}
