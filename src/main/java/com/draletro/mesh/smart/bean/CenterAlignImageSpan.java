/*
 * An ImageSpan that centres its drawable on the text's vertical midpoint instead of resting it on
 * the baseline.
 */
package com.draletro.mesh.smart.bean;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterAlignImageSpan extends ImageSpan {

	public CenterAlignImageSpan(Drawable drawable) {
		super(drawable);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Drawable drawable = getDrawable();
		Paint.FontMetricsInt fmm = paint.getFontMetricsInt();
		// Takes the midpoint between the descent and the ascent around baseline y, then subtracts
		// half the drawable's bounds bottom. With y=100, ascent=-30, descent=10 and bottom 40,
		// this gives (110+70)/2-20=70.
		int transY = (y + fmm.descent + y + fmm.ascent) / 2 - drawable.getBounds().bottom / 2;
		// save and restore keep this translation from affecting later drawing on the canvas.
		canvas.save();
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
}
