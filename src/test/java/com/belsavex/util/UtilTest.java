package com.belsavex.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class UtilTest {

    @Test
    public void delayHoursFromEachOptionText() {
        String[] options = {"0.5 hour(s)", "1 hour(s)", "2 hour(s)", "3 hour(s)"};
        String[] hours = {"0.5", "1", "2", "3"};
        for (int i = 0; i < options.length; i++) {
            String stored = StringUtils.formatHours(options[i]).replaceAll("[a-zA-Z]", "");
            assertEquals(hours[i], stored);
            // SettingFragment finds the option again from the stored hours plus " hour(s)"
            assertEquals(options[i], stored + " hour(s)");
            assertEquals(hours[i], StringUtils.formatHours(stored));
        }
        assertEquals(0.5f, Float.parseFloat(StringUtils.formatHours("0.5")), 0f);
    }

    @Test
    public void celsiusToFahrenheit() {
        assertEquals(99.5f, TemperatureConverter.celsiusToFahrenheit(37.5f), 0.001f);
        assertEquals(32f, TemperatureConverter.celsiusToFahrenheit(0f), 0.001f);
    }

    @Test
    public void dateFormatAndParse() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2016, Calendar.MARCH, 7, 9, 5, 3);
        Date date = calendar.getTime();
        assertEquals("2016-03-07 09:05:03", DateUtil.format(date, "yyyy-MM-dd HH:mm:ss"));
        assertEquals("20160307", DateUtil.format(date, "yyyyMMdd"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        assertEquals(calendar.getTime(), DateUtil.parse("2016-03-07", "yyyy-MM-dd"));
    }
}
