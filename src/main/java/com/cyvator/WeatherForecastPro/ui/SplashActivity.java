package com.cyvator.WeatherForecastPro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cyvator.WeatherForecastPro.R;

/**
 * The launcher screen (the widgets open it too): shows the app name for a moment, then opens
 * WeatherActivity and finishes.
 */
public class SplashActivity extends Activity {
	private static final int SPLASH_TIME = 1500;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_splash);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The user may have left the splash before the delay ended.
					if (!isFinishing()) {
						startActivity(new Intent(SplashActivity.this, WeatherActivity.class));
						finish();
					}
				}
			}, SPLASH_TIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
