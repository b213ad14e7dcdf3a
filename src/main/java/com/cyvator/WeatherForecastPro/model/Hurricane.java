/*
 * Models a storm report as a tree of plain objects. The top level holds a message, a success
 * string and an array of Data entries. Each Data holds a Current position and category, wind and
 * movement strings, storm names and a URL, and an array of Forecast points with time, forecast
 * hour, wind and coordinates. Every value is kept as a String, including the numbers and
 * coordinates. Data, Current and Forecast are non-static inner classes, so each instance must be
 * created through an enclosing Hurricane, as in hurricane.new Data().
 */
package com.cyvator.WeatherForecastPro.model;

public class Hurricane {

	private String message;

	/**
	 * Stays null until setData is called, and getData returns this same array reference, so
	 * changes a caller makes to its elements show up here.
	 */
	private Data[] data;

	private String success;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Data[] getData() {
		return data;
	}

	public void setData(Data[] data) {
		this.data = data;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public class Data {
		private Current current;

		/**
		 * The capitalised field names are kept as written, so any code that maps values by field
		 * name must match this exact spelling.
		 */
		private String WindSpeed;

		private String WindGust;

		private String Movement;

		private String stormName;

		private String stormURL;

		/**
		 * Holds one Forecast per predicted point, and like data it is stored and returned as the
		 * same array reference.
		 */
		private Forecast[] forecast;

		private String stormName_Nice;

		public String getStormName_Nice() {
			return stormName_Nice;
		}

		public void setStormName_Nice(String stormName_Nice) {
			this.stormName_Nice = stormName_Nice;
		}

		public Forecast[] getForecast() {
			return forecast;
		}

		public void setForecast(Forecast[] forecast) {
			this.forecast = forecast;
		}

		public String getStormName() {
			return stormName;
		}

		public void setStormName(String stormName) {
			this.stormName = stormName;
		}

		public String getStormURL() {
			return stormURL;
		}

		public void setStormURL(String stormURL) {
			this.stormURL = stormURL;
		}

		public Current getCurrent() {
			return current;
		}

		public void setCurrent(Current current) {
			this.current = current;
		}

		public String getWindGust() {
			return WindGust;
		}

		public void setWindGust(String WindGust) {
			this.WindGust = WindGust;
		}

		public String getWindSpeed() {
			return WindSpeed;
		}

		public void setWindSpeed(String WindSpeed) {
			this.WindSpeed = WindSpeed;
		}

		public String getMovement() {
			return Movement;
		}

		public void setMovement(String Movement) {
			this.Movement = Movement;
		}
	}

	/**
	 * Describes the storm's present position and category, with lat, lon and Time all held as
	 * strings.
	 */
	public class Current {
		private String lon;

		private String Category;

		private String lat;

		private String Time;

		public String getCategory() {
			return Category;
		}

		public void setCategory(String Category) {
			this.Category = Category;
		}

		public String getLon() {
			return lon;
		}

		public void setLon(String lon) {
			this.lon = lon;
		}

		public String getTime() {
			return Time;
		}

		public void setTime(String Time) {
			this.Time = Time;
		}

		public String getLat() {
			return lat;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}
	}

	/**
	 * Describes one predicted point along the track, with its time, forecast hour, wind values and
	 * coordinates.
	 */
	public class Forecast {
		private String lon;

		private String Time;

		private String ForecastHour;

		private String WindGust;

		private String WindSpeed;

		private String lat;

		public String getLon() {
			return lon;
		}

		public void setLon(String lon) {
			this.lon = lon;
		}

		public String getTime() {
			return Time;
		}

		public void setTime(String Time) {
			this.Time = Time;
		}

		public String getForecastHour() {
			return ForecastHour;
		}

		public void setForecastHour(String ForecastHour) {
			this.ForecastHour = ForecastHour;
		}

		public String getWindGust() {
			return WindGust;
		}

		public void setWindGust(String WindGust) {
			this.WindGust = WindGust;
		}

		public String getWindSpeed() {
			return WindSpeed;
		}

		public void setWindSpeed(String WindSpeed) {
			this.WindSpeed = WindSpeed;
		}

		public String getLat() {
			return lat;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}
	}
}
