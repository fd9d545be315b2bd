/*
 * Converts colors between Android color ints, HSL and "#rrggbb" text. RGB2HSL writes hue,
 * saturation and lightness each scaled to 0..255 into the caller's array. HSL2RGB takes h, s and l
 * as fractions from 0 to 1, and builds each channel with Hue2RGB.
 */
package com.draletro.utils;

import android.graphics.Color;

import java.util.Locale;

public class LeColorUtils {

    public static void COLOR2HSL(int color, int[] hsl) {
        // Alpha is dropped; hsl must have at least three entries.
        RGB2HSL(Color.red(color), Color.green(color), Color.blue(color), hsl);
    }

    public static void RGB2HSL(int r, int g, int b, int[] hsl) {
        float var_R = r / 255f;
        float var_G = g / 255f;
        float var_B = b / 255f;
        float var_Min; //Min. value of RGB
        float var_Max; //Max. value of RGB
        float del_Max; //Delta RGB value
        float del_H;   //HSL results = 0 ÷ 1

        float S, L;
        var_Min = Math.min(Math.min(var_R, var_G), var_B);
        var_Max = Math.max(Math.max(var_R, var_G), var_B);
        del_Max = var_Max - var_Min;

        // Hue in degrees comes from whichever channel is largest: pure red (255, 0, 0) gives 0,
        // and pure green gives 120.
        L = (var_Max + var_Min) / 2;
        del_H = 0;
        if (var_Max == var_Min) {
            del_H = 0;
        } else if ((var_Max == var_R) && (var_G >= var_B)) {
            del_H = 60 * (var_G - var_B) / del_Max + 0;
        } else if (var_Max == var_R && var_G < var_B) {
            del_H = 60 * (var_G - var_B) / del_Max + 360;
        } else if (var_Max == var_G) {
            del_H = 60 * (var_B - var_R) / del_Max + 120;
        } else if (var_Max == var_B) {
            del_H = 60 * (var_R - var_G) / del_Max + 240;
        }

        // Worked case (255, 0, 0): L = 0.5, so S = 1 / (1 + 0) = 1, and hsl becomes {0, 255, 127},
        // since 0.5 * 255 = 127.5 is truncated.
        if (L == 0 || del_Max == 0) {
            S = 0;
        } else if (0 < L && L <= 0.5) {
            S = del_Max / (var_Max + var_Min);
        } else if (L > 0.5) {
            S = del_Max / (2 - var_Max - var_Min);
        } else {
            S = 0;
        }

        del_H = del_H > 360 ? 360 : (del_H < 0 ? 0 : del_H);
        float H = del_H / 360;
        S = S > 1 ? 1 : (S < 0 ? 0 : S);
        L = L > 1 ? 1 : (L < 0 ? 0 : L);

        hsl[0] = (int) (H * 255);
        hsl[1] = (int) (S * 255);
        hsl[2] = (int) (L * 255);
    }

    public static String Color2String(int colorValue) {
        String r, red = Integer.toHexString(Color.red(colorValue));
        r = red.length() < 2 ? ("0" + red) : red;

        String b, blue = Integer.toHexString(Color.blue(colorValue));
        b = blue.length() < 2 ? ("0" + blue) : blue;

        String g, green = Integer.toHexString(Color.green(colorValue));
        g = green.length() < 2 ? ("0" + green) : green;

        // Alpha is dropped and the digits are lowercase: 0xFF0A0B0C gives "#0a0b0c".
        return "#" + r + g + b;
    }

    public static int HSL2RGB(float h, float s, float l) {
        double r, g, b;
        if (s == 0) {
            r = g = b = l; // achromatic
        } else {
            // For example h = 0, s = 1, l = 0.5 gives q = 1 and p = 0, and the three channels come
            // out as (255, 0, 0).
            double q = l < 0.5f ? l * (1 + s) : l + s - l * s;
            double p = 2 * l - q;

            r = Hue2RGB(p, q, h + 1f / 3f);
            g = Hue2RGB(p, q, h);
            b = Hue2RGB(p, q, h - 1f / 3f);
        }
        // Each channel is truncated, not rounded, before it is logged and packed with full alpha.
        r = ((int) (r * 255));
        g = ((int) (g * 255));
        b = ((int) (b * 255));
        LeLogUtils.i(String.format(Locale.getDefault(), "RGB(%d,%d,%d)", (int) r, (int) g, (int) b));
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static double Hue2RGB(double v1, double v2, double vH) {
        double var_H = vH;
        double var_1 = v1;
        double var_2 = v2;

        // Wraps the hue back into 0..1 after the offset of plus or minus one third made in
        // HSL2RGB.
        if (var_H < 0) {
            var_H += 1;
        }

        if (var_H > 1) {
            var_H -= 1;
        }

        if (var_H < 1f / 6f) {
            return var_1 + (var_2 - var_1) * 6 * var_H;
        }

        if (var_H < 0.5) {
            return var_2;
        }

        if (var_H < 2f / 3f) {
            return var_1 + (var_2 - var_1) * 6 * (2f / 3f - var_H);
        }
        return var_1;
    }
}
