package com.cyvator.WeatherForecastPro.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cyvator.WeatherForecastPro.ui.WeatherActivity;

/**
 * Tells the activity to recheck the connection when a network appears. setMainActivityHandler must
 * be called first, because main is used without a null check.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public NetworkChangeReceiver() {
    }

    WeatherActivity main = null;

    public void setMainActivityHandler(WeatherActivity main) {
        this.main = main;
    }

    int received = 0;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        Log.e("TempinNetwork", received + "");
        // received becomes 1 on every broadcast. The first broadcast an instance receives
        // therefore never calls CheckInternet, and every later one with a network does. A device
        // without Wi-Fi or without a mobile radio has no info for that type.
        if ((wifiInfo == null || !wifiInfo.isAvailable()) && (mobileInfo == null || !mobileInfo.isAvailable())) {
            received = 1;
            Log.e("NET", "not connecte");

        } else {
            Log.e("NET", "connecte");
            if (received == 1) {
                // An available network is also checked with NetworkUtil.isOnline before the
                // activity is told.
                if (NetworkUtil.isOnline(context)) {
                    main.CheckInternet();
                }
            }
            received = 1;
        }
    }
}
