package com.draletro.mesh.smart.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.draletro.mesh.smart.R;

/**
 * The app's message, confirm and input dialogs. Each returns a builder; the caller creates or
 * shows it. One listener hears every button and tells them apart by its which argument.
 */
public class DialogHelp {

    /**
     * Title, message and up to three buttons; a resource id of 0 leaves that part out.
     */
    public static AlertDialog.Builder getDialog(Context context, int titleId, int messageId, int positiveId,
                                                int negativeId, int neutralId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (messageId != 0) {
            builder.setMessage(messageId);
        }
        if (positiveId != 0) {
            builder.setPositiveButton(positiveId, listener);
        }
        if (negativeId != 0) {
            builder.setNegativeButton(negativeId, listener);
        }
        if (neutralId != 0) {
            builder.setNeutralButton(neutralId, listener);
        }
        return builder;
    }

    /**
     * A message with confirm and cancel.
     */
    public static AlertDialog.Builder getMessageDialog(Context context, CharSequence message,
                                                       DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, listener)
                .setNegativeButton(R.string.cancel, listener);
    }

    public static AlertDialog.Builder getMessageDialog(Context context, int messageId,
                                                       DialogInterface.OnClickListener listener) {
        return getMessageDialog(context, context.getString(messageId), listener);
    }

    /**
     * A message with a single confirm button.
     */
    public static AlertDialog.Builder getAffirmDialog(Context context, int messageId,
                                                      DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(R.string.confirm, listener);
    }

    /**
     * A titled dialog around the given input field, with confirm and cancel.
     */
    public static AlertDialog.Builder getInputDialog(Context context, int titleId, EditText editText,
                                                     boolean cancelable, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setView(editText)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.confirm, listener)
                .setNegativeButton(R.string.cancel, listener);
    }
}
