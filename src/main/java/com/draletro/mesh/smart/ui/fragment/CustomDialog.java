package com.draletro.mesh.smart.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.draletro.mesh.smart.R;

/**
 * Asks for a number: the field starts with the message, and the yes button hands back what the
 * user typed. The no button only closes.
 */
public class CustomDialog extends AlertDialog {

    private final EditText editText;

    public CustomDialog(Context context) {
        super(context);
        editText = (EditText) LayoutInflater.from(context).inflate(R.layout.input, null, false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        setView(editText);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
    }

    /**
     * The value shown in the field when the dialog opens.
     */
    public void setMessage(String message) {
        editText.setText(message);
        editText.setSelection(editText.getText().length());
    }

    /**
     * @param text label of the yes button, or null for the usual confirm label
     */
    public void setYesOnClickListener(String text, final onYesOnClickListener listener) {
        setButton(BUTTON_POSITIVE, text != null ? text : getContext().getString(R.string.confirm),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onYesClick(editText.getText().toString().trim());
                        }
                    }
                });
    }

    public interface onYesOnClickListener {
        void onYesClick(String yes);
    }
}
