package com.cyvator.WeatherForecastPro.util;

/**
 * Widget variant of HttpCallback. It returns the requested latitude and longitude, both as strings,
 * together with the response.
 */
public interface HttpCallbackWidget {
    /**
     * 
     * @param data
     *            -String
     * @param requestCode
     *            -Integer
     * @param isException
     *            -True if the request failed
     * @param lat
     *            -latitude the request was made for
     * @param lng
     *            -longitude the request was made for
     */
    void onResponse(String data, int requestCode, boolean isException, String lat, String lng);
}
