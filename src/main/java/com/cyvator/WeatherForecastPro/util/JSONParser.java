/*
 * Static helpers that turn JSON response text into model objects. getCurrentWeatherUS reads the
 * currentobservation object and copies each listed key into the result only when that key is
 * present. getSearchPlaces reads an array of place results and keeps only entries whose type is
 * one of six place kinds. On malformed input the two behave differently: the weather parser
 * returns whatever it filled so far, while the place parser returns null.
 */
package com.cyvator.WeatherForecastPro.util;

import android.util.Log;

import com.cyvator.WeatherForecastPro.model.CurrentWeatherUS;
import com.cyvator.WeatherForecastPro.model.ResultData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * If the text is not JSON or has no currentobservation object, the JSONException is caught and
	 * an unfilled CurrentWeatherUS is returned. Key names are case-sensitive, so for example
	 * "temp" would not match "Temp".
	 */
	public static CurrentWeatherUS getCurrentWeatherUS(String responseData) {

		CurrentWeatherUS weather = new CurrentWeatherUS();
		try {
			JSONObject obj = new JSONObject(responseData);
			JSONObject curJson = obj.getJSONObject("currentobservation");
			if (curJson.has("name")) {
				weather.getCurrentobservation().setName(curJson.getString("name"));
			}
			if (curJson.has("Temp")) {
				weather.getCurrentobservation().setTemp(curJson.getString("Temp"));
			}
			if (curJson.has("Dewp")) {
				weather.getCurrentobservation().setDewpoint(curJson.getString("Dewp"));
			}
			if (curJson.has("Winds")) {
				weather.getCurrentobservation().setWinds(curJson.getString("Winds"));
			}
			if (curJson.has("Windd")) {
				weather.getCurrentobservation().setWindd(curJson.getString("Windd"));
			}
			if (curJson.has("Weather")) {
				weather.getCurrentobservation().setWeather(curJson.getString("Weather"));
			}
			if (curJson.has("Visibility")) {
				weather.getCurrentobservation().setVisibility(curJson.getString("Visibility"));
			}
			if (curJson.has("WindChill")) {
				weather.getCurrentobservation().setWindChill(curJson.getString("WindChill"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return weather;
	}
	
	/** 
	 * Parsing Search places
	**/
	public static ArrayList<ResultData.Place> getSearchPlaces(String responseData){
		ArrayList<ResultData.Place> placesList=null;
		try {
			placesList=new ArrayList<ResultData.Place>();
			JSONArray array = new JSONArray(responseData);
			// For an input array whose types are city, house and suburb, the loop adds two places
			// and skips the house entry.
			for(int i=0;i<array.length();i++){
				// An entry with no type, or a kept entry with no lat, lon or display_name, throws
				// a JSONException; the catch then turns the whole result into null rather than a
				// partial list.
				String type=array.getJSONObject(i).getString("type");
				if (type.equals("village") ||type.equals("county") ||type.equals("city") ||
						type.equals("hamlet") || type.equals("suburb") || type.equals("administrative")) {
					ResultData.Place place= new ResultData().getplace();
					Log.e("","display_name "+array.getJSONObject(i).getString("display_name"));
					// Latitude and longitude are copied as strings, exactly as they appear in the
					// response.
					place.setLat(array.getJSONObject(i).getString("lat"));
					place.setLon(array.getJSONObject(i).getString("lon"));
					place.setDisplay_name(array.getJSONObject(i).getString("display_name"));
					placesList.add(place);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			placesList=null;
		}
		return placesList;
	}


}
