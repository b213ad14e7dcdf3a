/*
 * Holds one CurrentObservation, created with the object, so getCurrentobservation never returns
 * null and the parser sets fields on it directly.
 */
package com.cyvator.WeatherForecastPro.model;

/**
 * weather.gov current observation (MapClick.php, FcstType=json), filled by
 * JSONParser.getCurrentWeatherUS. Values the reply lacks stay "NA".
 */
public class CurrentWeatherUS {

	/**
	 * Made eagerly, so a reply the parser cannot read still leaves an observation whose fields all
	 * read "NA".
	 */
	private CurrentObservation currentobservation = new CurrentObservation();

	public CurrentObservation getCurrentobservation() {
		return currentobservation;
	}

	/**
	 * Only dewpoint, visibility and windChill have getters here; name, Temp, winds, windd and
	 * weather have setters only.
	 */
	public static class CurrentObservation {
		private String name = "NA";
		private String Temp = "NA";
		private String dewpoint = "NA";
		private String winds = "NA";
		private String windd = "NA";
		private String weather = "NA";
		private String visibility = "NA";
		private String windChill = "NA";

		public void setName(String name) {
			this.name = name;
		}

		public void setTemp(String temp) {
			Temp = temp;
		}

		public String getDewpoint() {
			return dewpoint;
		}

		public void setDewpoint(String dewpoint) {
			this.dewpoint = dewpoint;
		}

		public void setWinds(String winds) {
			this.winds = winds;
		}

		public void setWindd(String windd) {
			this.windd = windd;
		}

		public void setWeather(String weather) {
			this.weather = weather;
		}

		public String getVisibility() {
			return visibility;
		}

		public void setVisibility(String visibility) {
			this.visibility = visibility;
		}

		public String getWindChill() {
			return windChill;
		}

		public void setWindChill(String windChill) {
			this.windChill = windChill;
		}
	}
}
