/*
 * Builds a modal spinner dialog in code rather than from a layout: a centred vertical panel of
 * translucent black with rounded corners, a ProgressBar, and a white caption under it only when a
 * non-empty message is given. The Builder collects the message and the cancel flag, and create()
 * builds the dialog and applies that one flag to both the back key and an outside touch.
 */
package com.draletro.mesh.smart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draletro.mesh.smart.R;

/**
 * A spinner with a line of text, for work the user waits on (firmware upgrade, tune download).
 * Unlike ui.widgets.LoadingDialog it has no completion animation: the caller dismisses it. Built
 * with {@link Builder}.
 */
public class LoadingDialog extends Dialog {

    /**
     * Private, so the only way to get an instance is Builder.create().
     */
    private LoadingDialog(Context context, String message) {
        super(context, R.style.loading_dialog);
        // The panel pads 16dp on every side and the caption takes half of that as its top gap; at
        // density 2.0 that is 32px and 16px.
        int padding = dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xCC is 204 of 255, so the panel is about 80% opaque black.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(context, 8));
        root.setBackground(background);

        root.addView(new ProgressBar(context));
        // With a null or empty message the panel holds the spinner alone.
        if (message != null && !message.isEmpty()) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, padding / 2, 0, 0);
            root.addView(text);
        }
        setContentView(root);
    }

    private static int dp(Context context, int value) {
        // applyDimension returns a float and the cast truncates; 8dp at density 1.5 gives 12px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Defaults to true, so a dialog built without setCancelable can be dismissed by the user.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Whether back and a touch outside close the dialog.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context, message);
            // The same flag also governs outside touches on the next line, so the two never
            // disagree.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
