package com.cyvator.WeatherForecastPro.util;

import com.cyvator.WeatherForecastPro.R;
import com.cyvator.WeatherForecastPro.widgets.NewAppWidget;

/**
 * Weather condition number -> icon, with the groups of the large widget's getWeatherIcon.
 */
public class WeatherUtils {

	public static int getWeatherIcon(String number) {
		return NewAppWidget.getWeatherIcon(number);
	}

	/** The same icon, in its small form where there is one. */
	public static int getWeatherIconSmall(String number) {
		int icon = NewAppWidget.getWeatherIcon(number);
		if (icon == R.drawable.ic_showerrain) {
			return R.drawable.ic_showerrain_small;
		} else if (icon == R.drawable.ic_snow) {
			return R.drawable.ic_snow_small;
		}
		return icon;
	}
}
