package com.cyvator.WeatherForecastPro.util;

/**
 * Called once per finished request. requestCode lets one receiver tell several requests apart.
 */
public interface HttpCallback {
    /**
     * @param data         -String
     * @param requestCode  -Integer
     * @param isSuccessful -True of false
     */
    void onResponse(String data, int requestCode, boolean isSuccessful);
}
