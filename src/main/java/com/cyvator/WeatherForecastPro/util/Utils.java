package com.cyvator.WeatherForecastPro.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

import com.cyvator.WeatherForecastPro.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

	public static Drawable getAppBackground(Context context) {
		return context.getResources().getDrawable(R.drawable.app_background);
	}

	/** Large and extra-large screens count as tablets. */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * "yyyy-MM-dd" -> index into R.array.forecast_days (0 = Sunday ... 6 = Saturday).
	 */
	public static int dateToDay(String date) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(format.parse(date));
		return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	/**
	 * "yyyy-MM-ddTHH:mm:ss" -> "HH:mm". The reply's times are UTC and are shown as they are, so
	 * the "00:00" rows mark the day changes.
	 */
	public static String getTime(String dateTime) throws ParseException {
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		SimpleDateFormat out = new SimpleDateFormat("HH:mm", Locale.US);
		in.setTimeZone(TimeZone.getTimeZone("UTC"));
		out.setTimeZone(TimeZone.getTimeZone("UTC"));
		return out.format(in.parse(dateTime));
	}
}
