/*
 * Broadcast receiver that, on the system broadcast saying the location providers changed, asks the
 * WeatherActivity it was given to check again whether location is on. setMainActivityHandler must
 * be called before any such broadcast arrives.
 */
package com.cyvator.WeatherForecastPro.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyvator.WeatherForecastPro.ui.WeatherActivity;

public class LocationServiceReceiver extends BroadcastReceiver {
    WeatherActivity main = null;

    /**
     * Set to 1 on every broadcast, whatever its action, and used only for logging.
     */
    int received = 0;

    public void setMainActivityHandler(WeatherActivity main) {
        this.main = main;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("TempinLocation", received + "");
        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            Log.e("locationsercice", "called");
            main.checkLocationIsOn();
            Log.e("recreate", "Called");
            received = 1;
        } else {
            received = 1;
        }
    }

}
