/*
 * Acts as a factory for Place, an inner non-static class, so each Place needs an enclosing
 * ResultData.
 */
package com.cyvator.WeatherForecastPro.model;

/**
 * Place search result; JSONParser.getSearchPlaces makes each Place through getplace().
 */
public class ResultData {

	/**
	 * Each call returns a new Place whose three fields stay null until set.
	 */
	public Place getplace() {
		return new Place();
	}

	public class Place {
		private String lat;
		private String lon;
		private String display_name;

		public String getLat() {
			return lat;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public String getLon() {
			return lon;
		}

		public void setLon(String lon) {
			this.lon = lon;
		}

		public String getDisplay_name() {
			return display_name;
		}

		public void setDisplay_name(String display_name) {
			this.display_name = display_name;
		}
	}
}
