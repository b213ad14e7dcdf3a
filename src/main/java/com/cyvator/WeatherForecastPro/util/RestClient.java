package com.cyvator.WeatherForecastPro.util;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class RestClient {

	private static final OkHttpClient client = new OkHttpClient();

	/** GETs url; returns the body of a 2xx reply, null on any failure or error status. */
	public static String execute(String url) {
		try {
			Response response = client.newCall(new Request.Builder().url(url).build()).execute();
			if (response.isSuccessful()) {
				return response.body().string();
			}
			response.body().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
