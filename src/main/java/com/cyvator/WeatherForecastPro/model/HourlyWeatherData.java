package com.cyvator.WeatherForecastPro.model;

import org.simpleframework.xml.Root;

/**
 * 3-hourly forecast reply (forecast, mode=xml). It has the daily reply's shape
 * (weatherdata/forecast/time), its time elements carrying from instead of day.
 */
@Root(name = "weatherdata", strict = false)
public class HourlyWeatherData extends WeatherData {
}
