/*
 * Shows toasts and silently does nothing when the message is null. The overloads choose a short,
 * long or caller-given duration, and one also sets the gravity.
 */
package com.draletro.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showShortToast(Context context, CharSequence message) {
		if (message != null ) {
			// Toast.makeText needs a thread with a Looper, normally the main thread.
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showLongToast(Context context, CharSequence message) {
		if (message != null ) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	public static void showToast(Context context, CharSequence message, int duration) {
		if (message != null) {
			Toast.makeText(context, message, duration).show();
		}
	}

	public static void showToast(Context context, CharSequence message, int gravity, int duration) {
		if (message != null) {
			Toast toast = Toast.makeText(context, message, duration);
			// Places the toast by gravity with zero x and y offsets.
			toast.setGravity(gravity, 0, 0);
			toast.show();
		}
	}
}
