package com.draletro.mesh.smart.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import java.io.File;

/**
 * Wrappers for platform calls, some of them guarded by an API level check.
 */
public class MethodsCompat {


	/**
	 * Transition between two activites
	 *
	 * @param activity The activity
	 * @param enterAnim The entering transition id
	 * @param exitAnim The exiting transition id
	 */
	@SuppressWarnings("deprecation")
	public static void overridePendingTransition(final Activity activity, final int enterAnim, final int exitAnim) {
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * Get the image thumbnail
	 *
	 * @param cr The content resolver
	 * @param originalId the original id of the image
	 * @param kind The wanted thumbnail size
	 * @param options The decoding options
	 * @return The thumbnail bitmap
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getThumbnail(final ContentResolver cr, final long originalId, final int kind, final BitmapFactory.Options options) {
		return MediaStore.Images.Thumbnails.getThumbnail(cr, originalId, kind, options);
	}

	/**
	 * No level check here; the platform returns null when external storage is not available, so
	 * callers must handle a null directory.
	 */
	public static File getExternalCacheDir(final Context context) {
		return context.getExternalCacheDir();
	}


	/**
	 * Below API 11 this does nothing, so callers cannot rely on the activity being rebuilt.
	 */
	public static void recreate(final Activity activity) {
		if (Build.VERSION.SDK_INT >= 11) {
			activity.recreate();
		}
	}

	/**
	 * Below API 11 the view keeps its current layer type and the paint is ignored.
	 */
	public static void setLayerType(final View view, final int type, final Paint paint) {
		if (Build.VERSION.SDK_INT >= 11) {
			view.setLayerType(type, paint);
		}
	}

	/**
	 * Below API 14 the options are skipped without any signal to the caller.
	 */
	public static void setUiOptions(final Window window, final int uiOptions) {
		if (Build.VERSION.SDK_INT >= 14) {
			window.setUiOptions(uiOptions);
		}
	}
}
