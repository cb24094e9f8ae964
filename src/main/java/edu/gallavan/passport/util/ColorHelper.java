/*
 * Builds the app's palette as packed ARGB ints from hue, saturation and brightness fractions,
 * converting HSB to RGB itself instead of using a platform helper. The static color fields are
 * computed once when the class loads, and the public factories fix hue and saturation so callers
 * choose only brightness, given as a percentage.
 */
package edu.gallavan.passport.util;

import android.graphics.Color;

import edu.gallavan.studiokit.util.MathUtils;

public class ColorHelper {

    /**
     * Each value is a boxed opaque ARGB int computed at class load, so every read returns the same
     * color.
     */
    public static Integer BlueGray         = BlueGrayWithBrightness(24f);
    public static Integer LightGray        = Color.rgb(239, 236, 241);
    public static Integer Blue             = BlueWithBrightness(64f);
    public static Integer DarkPurple       = PurpleWithBrightness(50f);
    public static Integer MediumDarkPurple = PurpleWithBrightness(57f);
    public static Integer MediumLightPurple= PurpleWithBrightness(64f);
    public static Integer LightPurple      = PurpleWithBrightness(71f);
    public static Integer LightGreen       = HSBtoColor(0.2777778f,0.66f,0.92f);

    public static Integer BlueGrayWithBrightness(float percent) {
        return HSBtoColor( 0.6666667f, 0.2f, percent / 100f);
    }

    public static Integer BlueWithBrightness(float percent) {
        return HSBtoColor( 0.64166665f, 0.7f, percent / 100f);
    }

    public static Integer PurpleWithBrightness(float percent) {
        return HSBtoColor( 0.76111114f, 0.93f, percent / 100f);
    }

    public static Integer MiddlePurpleWithBrightness(float percent) {
        return HSBtoColor( 0.7416667f, 0.76f, percent / 100f);
    }

    public static Integer PinkWithBrightness(float percent) {
        return HSBtoColor( 0.775f, 0.88f, percent / 100f);
    }

    public static Integer LightPinkWithBrightness(float percent) {
        return HSBtoColor( 0.80833334f, 0.62f, percent / 100f);
    }


    /**
     * Inputs are clamped to 0..1 first, so out-of-range percentages give black or full brightness
     * rather than wrapping.
     */
    private static Integer HSBtoColor(float h, float s, float brightness) {
        float r = 0, g = 0, b = 0;
        h = MathUtils.constrain(h, 0f, 1f);
        s = MathUtils.constrain(s, 0f, 1f);
        brightness = MathUtils.constrain(brightness, 0f, 1f);
        // Because h is already in 0..1, this is h times 6 except that h = 1 maps to 0, so hue is
        // always in [0, 6) and i below is 0..5. Example for BlueGray at 24 percent: hue ≈
        // 4.0000002, i = 4, f ≈ 0, p = 0.24 × 0.8 = 0.192, t ≈ 0.192, giving r = g = 48 and b =
        // 61.
        float hue = 6f * (h - (int)h); // mod(h, 1f)
        int i = (int) hue;
        float f = hue - i;
        float p = brightness * (1f - s);
        float q = brightness * (1 - s * f);
        float t = brightness * (1 - s * (1f - f));
        switch (i) {
            case 0: r = brightness; g = t;          b = p;           break;
            case 1: r = q;          g = brightness; b = p;           break;
            case 2: r = p;          g = brightness; b = t;           break;
            case 3: r = p;          g = q;          b = brightness;  break;
            case 4: r = t;          g = p;          b = brightness;  break;
            case 5: r = brightness; g = p;          b = q;           break;
        }
        // Channels are truncated rather than rounded, and the alpha byte is forced to 0xff so
        // every result is opaque.
        return 0xff000000 | ((int)(r * 255) << 16) | ((int)(g * 255) << 8) | (int)(b * 255);
    }

}
