package com.cyvator.WeatherForecastPro.util;

/**
 * Widget variant of HttpCallback. It returns the widget ID and the daily flag, both as strings,
 * together with the response.
 */
public interface HttpCallbackWidget {
    /**
     * 
     * @param data
     *            -String
     * @param requestCode
     *            -Integer
     * @param isSuccessful
     *            -True of false
     * @param appWidgetId
     *            -appWidgetId for update widget
     * @param isDaily
     *            -isDaily for condition
     */
    void onResponse(String data, int requestCode, boolean isSuccessful, String appWidgetId, String isDaily);
}
