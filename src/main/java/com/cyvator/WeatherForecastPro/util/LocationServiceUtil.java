/*
 * Static check of whether the device's GPS provider is enabled, logging ON or OFF each time. Only
 * the GPS provider is checked, so a setting that uses network location alone reports false.
 */
package com.cyvator.WeatherForecastPro.util;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

public class LocationServiceUtil {

    /**
     * Returns whether the GPS provider is enabled.
     */
    public static boolean isLocationOn(Context context) {
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = lm
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gpsEnabled) {
            Log.e("GPS LOCATION", "ON");
            return true;
        } else {
            Log.e("GPS LOCATION", "OFF");
            return false;
        }
    }

}
