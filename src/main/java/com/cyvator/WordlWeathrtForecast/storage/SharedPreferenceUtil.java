package com.cyvator.WordlWeathrtForecast.storage;

import android.content.Context;

import com.cyvator.WeatherForecastPro.util.Contants;
import com.cyvator.WeatherForecastPro.util.SharedPref;

/**
 * Static access to the app's preferences (util/SharedPref). The unit choice is kept under "Feh":
 * "Cel" = Celsius, anything else = Fahrenheit.
 */
public class SharedPreferenceUtil {

	private static final String KEY_UNIT = "Feh";
	private static final String CELSIUS = "Cel";
	private static SharedPref sharedPref;

	public static void init(Context context) {
		sharedPref = new SharedPref(context.getApplicationContext());
	}

	/** At start: stores the default unit (Celsius) when none is stored, and sets Contants.isCelsius. */
	public static void save() {
		String unit = sharedPref.getStringPref(KEY_UNIT, "");
		if (unit.length() == 0) {
			unit = CELSIUS;
			sharedPref.saveStringPref(KEY_UNIT, unit);
		}
		Contants.isCelsius = unit.equalsIgnoreCase(CELSIUS);
	}

	public static void save(String key, String value) {
		sharedPref.saveStringPref(key, value);
		if (KEY_UNIT.equals(key)) {
			Contants.isCelsius = CELSIUS.equalsIgnoreCase(value);
		}
	}

	public static String getString(String key, String def) {
		return sharedPref.getStringPref(key, def);
	}
}
