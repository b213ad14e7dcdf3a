package com.cyvator.WeatherForecastPro.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Daily forecast reply (forecast/daily, mode=xml): weatherdata/forecast/time elements. Only what
 * the app reads is mapped; other elements and attributes are skipped. The nested classes are
 * shared with HourlyWeatherData and CurrentWeather.
 */
@Root(name = "weatherdata", strict = false)
public class WeatherData {

	@Element(name = "forecast", required = false)
	private Forecast dailyForecast;

	public Forecast getDailyForecast() {
		return dailyForecast;
	}

	@Root(strict = false)
	public static class Forecast {
		@ElementList(inline = true, entry = "time", required = false)
		private List<Time> time;

		public List<Time> getTime() {
			return time;
		}
	}

	/** A forecast entry: daily entries carry day, 3-hourly ones from. */
	@Root(strict = false)
	public static class Time {
		@Attribute(required = false)
		private String day;
		@Attribute(required = false)
		private String from;
		@Element(required = false)
		private Symbol symbol;
		@Element(required = false)
		private Temperature temperature;

		public String getDay() {
			return day;
		}

		public String getFrom() {
			return from;
		}

		public Symbol getSymbol() {
			return symbol;
		}

		public Temperature getTemperature() {
			return temperature;
		}
	}

	/** The condition: forecast's symbol element, current weather's weather element. */
	@Root(strict = false)
	public static class Symbol {
		@Attribute(required = false)
		private String number;

		public String getNumber() {
			return number;
		}
	}

	/** Current and 3-hourly replies give value; daily ones give day, min and max. */
	@Root(strict = false)
	public static class Temperature {
		// "NA" is what the screen shows when the reply has no value.
		@Attribute(required = false)
		private String value = "NA";
		@Attribute(required = false)
		private String min;
		@Attribute(required = false)
		private String max;

		public String getValue() {
			return value;
		}

		public String getMin() {
			return min;
		}

		public String getMax() {
			return max;
		}
	}
}
