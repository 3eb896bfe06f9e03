/*
 * Helpers on android.graphics.Color that adjust one component of a packed ARGB int. The hue,
 * saturation and value methods convert RGB to HSV, change or read one slot, and convert back with
 * the original alpha. The blend, highlight and shadow methods mix channels linearly.
 */
package com.bridetro.convoy.android.phone.util;

import android.graphics.Color;

class PaintCodeColor extends Color {

    /**
     * Slot 0 holds hue in degrees [0, 360). Slots 1 and 2 hold saturation and value in [0, 1].
     * Alpha is not included, so callers pass it back in separately.
     */
    private static float[] ColorToHSV(int color) {
        float[] hsv = new float[3];
        RGBToHSV(red(color), green(color), blue(color), hsv);
        return hsv;
    }

    public static int colorByChangingHue(int color, float newHue) {
        float[] hsv = ColorToHSV(color);
        hsv[0] = newHue;
        return HSVToColor(alpha(color), hsv);
    }

    public static int colorByChangingSaturation(int color, float newSaturation) {
        float[] hsv = ColorToHSV(color);
        hsv[1] = newSaturation;
        return HSVToColor(alpha(color), hsv);
    }


    public static int colorByChangingValue(int color, float newValue) {
        float[] hsv = ColorToHSV(color);
        hsv[2] = newValue;
        return HSVToColor(alpha(color), hsv);
    }

    public static float hue(int color) {
        float[] hsv = ColorToHSV(color);
        return hsv[0];
    }

    public static float saturation(int color) {
        float[] hsv = ColorToHSV(color);
        return hsv[1];
    }

    public static float brightness(int color) {
        float[] hsv = ColorToHSV(color);
        return hsv[2];
    }

    public static int colorByChangingAlpha(int color, int newAlpha) {
        return argb(newAlpha, red(color), green(color), blue(color));
    }

    /**
     * strength1 is the weight of color2, not color1. Blending black with white at 0.25 gives red =
     * 0 * 0.75 + 255 * 0.25 = 63.75, truncated to 63.
     */
    public static int colorByBlendingColors(int color1, float strength1, int color2) {
        float strength2 = 1.0f - strength1;
        return argb((int) (alpha(color1) * strength2 + alpha(color2) * strength1), (int) (red(color1) * strength2 + red(color2) * strength1), (int) (green(color1) * strength2 + green(color2) * strength1), (int) (blue(color1) * strength2 + blue(color2) * strength1));
    }

    public static int colorByApplyingHighlight(int color, float highlight) {
        // White takes the input's alpha, so a highlight lightens the color without changing its
        // transparency. The shadow works the same way with black.
        return colorByBlendingColors(color, highlight, colorByChangingAlpha(Color.WHITE, alpha(color)));
    }

    public static int colorByApplyingShadow(int color, float shadow) {
        return colorByBlendingColors(color, shadow, colorByChangingAlpha(Color.BLACK, alpha(color)));
    }
}
