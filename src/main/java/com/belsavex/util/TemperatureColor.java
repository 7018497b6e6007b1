/*
 * The colour of a Celsius temperature, in the bands of the scale's labels: below 38 green, from 38
 * yellow, from 39 orange, from 40 red.
 */
package com.belsavex.util;

import android.graphics.Color;

public class TemperatureColor {

    public static int colorForTemperature(float temperature) {
        if (temperature < 38f) {
            return Color.parseColor("#74d34a");
        } else if (temperature < 39f) {
            return Color.parseColor("#ffe000");
        } else if (temperature < 40f) {
            return Color.parseColor("#ff8000");
        }
        return Color.parseColor("#ff2000");
    }
}
