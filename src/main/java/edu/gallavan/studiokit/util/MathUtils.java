package edu.gallavan.studiokit.util;

public class MathUtils {

    public static float constrain(float amount, float low, float high) {
        return amount < low ? low : (amount > high ? high : amount);
    }
}
