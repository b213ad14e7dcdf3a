package com.cyvator.WeatherForecastPro.util;

public class URLUtils {
	/** Weather service key; replaced at run time by the app config's api_key. */
	public static String APP_ID = "YOUR_OPENWEATHERMAP_APPID";
}
