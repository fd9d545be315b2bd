/*
 * Converts between Android packed colors and an HSL form in which hue, saturation and lightness
 * are each scaled to 0–255 rather than degrees or fractions, and formats colors as "#rrggbb".
 * hsl2Color and Rgb2Hsl are near inverses, but both truncate through int casts, so a round trip
 * can lose a step.
 */
package com.draletro.ble.lib.utils;

import android.graphics.Color;

public class ColorUtils {

	// 短辉度颜色转换算法
	public static int hsl2Color(int H, int S, int L) {
		float r;
		float g;
		float b;

		float s = (float) S / 255f;
		float l = (float) L / 255f;

		// Zero saturation is gray: every channel equals L, e.g. L=128 gives rgb(128,128,128).
		if (S == 0) {
			r = b = g = l * 255;
		} else {
			float v1, v2;
			float hue = (float) H / 255f;

			// v2 is the top of the channel range and v1 the bottom; e.g. l=0.25, s=1 gives v2=0.5
			// and v1=0.
			if (l < 0.5)
				v2 = l * (1 + s);
			else
				v2 = (l + s) - (s * l);

			v1 = 2 * l - v2;

			// 依次计算红、绿、蓝三个分量
			float[] rgb = {hue + 0.3333333f, hue, hue - 0.3333333f};
			for (int i = 0; i < 3; i++) {
				if (rgb[i] < 0)
					rgb[i] += 1.0f;
				if (rgb[i] > 1)
					rgb[i] -= 1.0f;
				// Piecewise ramp: rising over the first sixth, flat at v2 to one half, falling to
				// two thirds, then v1.
				if (6 * rgb[i] < 1)
					rgb[i] = (v2 - v1) * 6.0f * rgb[i] + v1;
				else if (2 * rgb[i] < 1)
					rgb[i] = v2;
				else if (3 * rgb[i] < 2)
					rgb[i] = (v2 - v1) * (0.6666667f - rgb[i]) * 6.0f + v1;
				else
					rgb[i] = v1;
			}

			r = 255 * rgb[0];
			g = 255 * rgb[1];
			b = 255 * rgb[2];
		}

		// Casts truncate toward zero, e.g. 127.9 becomes 127.
		return Color.rgb((int) r, (int) g, (int) b);
	}

	public static void Color2Hsl(int color, int[] hslArray) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		Rgb2Hsl(red, green, blue, hslArray);
	}

	// 短辉度颜色转换算法
	public static void Rgb2Hsl(int r, int g, int b, int[] hsl) {

		float R, G, B;
		float H = 0, S = 0, L = 0;
		R = (float) r / 255;
		G = (float) g / 255;
		B = (float) b / 255;

		float max = Math.max(Math.max(R, G), B);
		float min = Math.min(Math.min(R, G), B);

		L = (max + min) / 2;

		// Hue in degrees comes from whichever channel is largest; pure red (255,0,0) gives H=0,
		// L=0.5, S=1, stored as {0,255,127}.
		if (max != min) {
			if (max == R && G >= B) {
				H = 60 * (G - B) / (max - min) + 0;
			} else if (max == R && G < B) {
				H = 60 * (G - B) / (max - min) + 360;
			} else if (max == G) {
				H = 60 * (B - R) / (max - min) + 120;
			} else if (max == B) {
				H = 60 * (R - G) / (max - min) + 240;
			}
		}
		// Saturation divides the range by 2L up to half lightness and by 2−2L above it.
		if (L == 0 || max == min) {
			S = 0;
		} else if (0 < L && L <= 0.5) {
			S = (max - min) / (2 * L);
		} else if (L > 0.5) {
			S = (max - min) / (2 - (2 * L));
		}

		if (H > 360) {
			H = 360;
		} else if (H < 0) {
			H = 0;
		}
		if (S > 1) {
			S = 1;
		} else if (S < 0) {
			S = 0;
		}

		if (L > 1) {
			L = 1;
		} else if (L < 0) {
			L = 0;
		}

		// Degrees are rescaled so 360 maps to 255; green at 120 becomes 85.
		H = H / 360;

		hsl[0] = (int) (H * 255);
		hsl[1] = (int) (S * 255);
		hsl[2] = (int) (L * 255);
	}

	/**
	 * 将色彩值转换为字符串
	 */
	public static String Color2String(int color) {
		String R, G, B;
		StringBuffer sb = new StringBuffer();
		R = Integer.toHexString(Color.red(color));
		G = Integer.toHexString(Color.green(color));
		B = Integer.toHexString(Color.blue(color));

		// Pads single-digit hex, e.g. 10 gives "a", written as "0a".
		R = R.length() < 2 ? ('0' + R) : R;
		B = B.length() < 2 ? ('0' + B) : B;
		G = G.length() < 2 ? ('0' + G) : G;
		sb.append('#');
		sb.append(R);
		sb.append(G);
		sb.append(B);

		return sb.toString();
	}

	/**
	 * Double-precision form of the same piecewise ramp applied inside hsl2Color's loop.
	 */
	private static double Hue_2_RGB(double v1, double v2, double vH) {
		if (vH < 0)
			vH += 1.0;
		if (vH > 1)
			vH -= 1.0;
		if (6 * vH < 1)
			return v1 + (v2 - v1) * 6.0 * vH;
		if (2 * vH < 1)
			return v2;
		if (3 * vH < 2)
			return v1 + (v2 - v1) * (2.0 / 3.0 - vH) * 6.0;
		return v1;
	}
}
