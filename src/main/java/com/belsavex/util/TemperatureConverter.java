/*
 * Celsius to Fahrenheit: F = C × 9/5 + 32.
 */
package com.belsavex.util;

public class TemperatureConverter {

    public static float celsiusToFahrenheit(float celsius) {
        return celsius * 9f / 5f + 32f;
    }
}
