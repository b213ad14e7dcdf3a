package com.cyvator.WeatherForecastPro.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Current weather reply (weather, mode=xml), root element current. Elements the app does not read
 * (city, visibility, lastupdate, ...) are skipped. A new object holds no elements yet.
 */
@Root(name = "current", strict = false)
public class CurrentWeather {

	@Element(required = false)
	private WeatherData.Temperature temperature;
	@Element(required = false)
	private Value humidity;
	@Element(required = false)
	private Value pressure;
	@Element(required = false)
	private Wind wind;
	@Element(required = false)
	private Value clouds;
	@Element(required = false)
	private WeatherData.Symbol weather;

	public WeatherData.Temperature getTemperature() {
		return temperature;
	}

	public Value getHumidity() {
		return humidity;
	}

	public Value getPressure() {
		return pressure;
	}

	public Wind getWind() {
		return wind;
	}

	public Value getClouds() {
		return clouds;
	}

	public WeatherData.Symbol getWeather() {
		return weather;
	}

	@Root(strict = false)
	public static class Wind {
		@Element(required = false)
		private Value speed;
		@Element(required = false)
		private Value direction;

		public Value getSpeed() {
			return speed;
		}

		public Value getDirection() {
			return direction;
		}
	}

	/** An element whose data sit in attributes: value, unit, name, code (direction). */
	@Root(strict = false)
	public static class Value {
		@Attribute(required = false)
		private String value = "";
		@Attribute(required = false)
		private String unit = "";
		@Attribute(required = false)
		private String name = "";
		@Attribute(required = false)
		private String code = "";

		public String getValue() {
			return value;
		}

		public String getUnit() {
			return unit;
		}

		public String getName() {
			return name;
		}

		public String getCode() {
			return code;
		}
	}
}
