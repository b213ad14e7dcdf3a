/*
 * Holds isCelsius, one static mutable flag shared across the app, true by default.
 */
package com.cyvator.WeatherForecastPro.util;

public class Contants {
    public static boolean isCelsius = true;
}
