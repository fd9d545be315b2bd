/*
 * A dialog with a single text view bound in onCreate, plus a helper that formats download progress
 * as a percentage.
 */
package com.draletro.mesh.smart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;

import java.text.NumberFormat;

public class UpgradeDialog extends Dialog {

    private static final String TAG = "UpgradeDialog";
    TextView textView;

    private Context context;
    private String downloadPath;

    public UpgradeDialog(Context context, String path) {
        super(context);
        this.context = context;
        this.downloadPath = path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgrade);
        ButterKnife.bind(this);
    }

    /**
     * Divides as floats and formats in the locale's percent style; for example, 512 of 1024 gives
     * 0.5, shown as "50%" in English locales.
     */
    public String getPercent(long current, long total) {
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(0);
        String result = numberFormat.format((float) current / (float) total);
        return result;
    }
}
