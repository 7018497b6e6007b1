/*
 * Text helpers: emptiness, temperatures and numbers with two decimals, and the hours of a delay
 * option ("2 hour(s)" gives "2", "0.5" stays "0.5").
 */
package com.belsavex.util;

import java.util.Locale;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String formatTemperature(float temperature) {
        return String.format(Locale.ENGLISH, "%.2f", temperature);
    }

    public static String formatNumber(float number) {
        return String.format(Locale.ENGLISH, "%.2f", number);
    }

    public static String formatHours(String text) {
        return text.replaceAll("[^0-9.]", "");
    }
}
