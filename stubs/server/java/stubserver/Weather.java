// Stand-in for the weather services the app calls: api.openweathermap.org/data/2.5 (current weather
// in json and xml, daily and 3-hourly forecast in xml, all checking APPID) and forecast.weather.gov's
// current observation (MapClick.php?FcstType=json, points in the USA only). Replies come from a
// deterministic model: temperature from latitude, season and local solar hour; condition, clouds,
// humidity, pressure and wind from a hash of the rounded position and the 3-hour slot.
package stubserver;

import static stubserver.LocalServer.f;
import static stubserver.LocalServer.json;
import static stubserver.LocalServer.number;
import static stubserver.LocalServer.xml;

import java.time.format.DateTimeFormatter;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.Map;

import stubserver.LocalServer.Reply;

/**
 * Answers OpenWeatherMap-style current, daily and 3-hourly requests and a weather.gov-style US
 * observation with made-up weather rather than observed data. Each reply is built from Sample
 * objects, whose values come from a hash of the position rounded to 0.1° and the 3-hour slot, so
 * repeated requests within one slot agree. Temperature also follows latitude, season and local
 * solar hour. Place names come from Lookups.nearest within 100 km, so Lookups.load must have run
 * first.
 */
class Weather {

	private static final int SLOT = 3 * 3600;
	private static final int[] CODES = {800, 800, 800, 801, 801, 802, 803, 804, 804, 500, 501, 520, 701, 211};
	/** Condition number, main word, description, icon. */
	private static final String[][] CONDITIONS = {
		{"800", "Clear", "clear sky", "01"}, {"801", "Clouds", "few clouds", "02"},
		{"802", "Clouds", "scattered clouds", "03"}, {"803", "Clouds", "broken clouds", "04"},
		{"804", "Clouds", "overcast clouds", "04"}, {"500", "Rain", "light rain", "10"},
		{"501", "Rain", "moderate rain", "10"}, {"520", "Rain", "light intensity shower rain", "09"},
		{"600", "Snow", "light snow", "13"}, {"701", "Mist", "mist", "50"},
		{"211", "Thunderstorm", "thunderstorm", "11"}};
	static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W",
		"WNW", "NW", "NNW"};
	private static final String[] COMPASS_NAMES = {"North", "North-northeast", "NorthEast", "East-northeast", "East",
		"East-southeast", "SouthEast", "South-southeast", "South", "South-southwest", "SouthWest", "West-southwest",
		"West", "West-northwest", "NorthWest", "North-northwest"};
	private static final double[] BEAUFORT = {0.5, 1.6, 3.4, 5.5, 8, 10.8, 13.9, 17.2, 20.8, 24.5, 28.5, 32.7};
	private static final String[] BEAUFORT_NAMES = {"Calm", "Light air", "Light breeze", "Gentle Breeze",
		"Moderate breeze", "Fresh Breeze", "Strong breeze", "High wind, near gale", "Gale", "Severe Gale", "Storm",
		"Violent Storm", "Hurricane"};
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter OBSERVED = DateTimeFormatter.ofPattern("d MMM h:mm a 'UTC'", Locale.US)
			.withZone(ZoneOffset.UTC);

	/** The weather at one point and moment. */
	static class Sample {
		final double lat, lon, temp, min, max, wind, rain;
		final long time;
		final int humidity, pressure, deg, clouds, visibility;
		final String[] condition;

		Sample(double lat, double lon, long time) {
			this.lat = lat;
			this.lon = lon;
			this.time = time;
			long h = Math.round(lat * 10) * 1000003L + Math.round(lon * 10) * 7919L + Math.floorDiv(time, SLOT) * 104729L;
			double abs = Math.abs(lat);
			double season = Math.signum(lat) * Math.cos(2 * Math.PI * (time / 86400.0 % 365.2422 - 200) / 365.2422);
			double hour = ((time % 86400) / 3600.0 + lon / 15 + 48) % 24;
			temp = round1(28 - 0.38 * abs + 0.2 * abs * season + 4 * Math.cos(2 * Math.PI * (hour - 15) / 24)
					+ (pick(h, 1, 41) - 20) / 10.0);
			min = round1(temp - 1 - pick(h, 2, 20) / 10.0);
			max = round1(temp + 1 + pick(h, 3, 20) / 10.0);
			int code = CODES[pick(h, 4, CODES.length)];
			if (code / 100 == 5 && temp < 1) {
				code = 600; // rain falls as snow when cold
			}
			String[] found = null;
			for (String[] c : CONDITIONS) {
				found = c[0].equals(String.valueOf(code)) ? c : found;
			}
			condition = found;
			boolean wet = code < 800;
			int x = pick(h, 5, 1000);
			clouds = code == 800 ? x % 11 : code == 801 ? 11 + x % 15 : code == 802 ? 25 + x % 26 : code == 803 ? 51 + x % 34 : 85 + x % 16;
			humidity = wet ? 75 + pick(h, 6, 21) : 35 + pick(h, 6, 46);
			pressure = wet ? 995 + pick(h, 7, 15) : 1005 + pick(h, 7, 25);
			wind = pick(h, 8, 100) / 10.0 + (code == 211 ? 6 : 0);
			deg = pick(h, 9, 36) * 10;
			visibility = code >= 800 ? 10000 : code == 701 ? 800 + x : code == 211 ? 3000 + 3 * x : 5000 + 5 * x;
			rain = wet && code != 701 ? (1 + pick(h, 10, 30)) / 10.0 * (code == 501 || code == 211 ? 3 : 1) : 0;
		}

		/** Sunrise and sunset (epoch seconds) of the local solar day holding this moment. */
		long[] sun() {
			long offset = Math.round(lon / 15 * 3600);
			long midnight = Math.floorDiv(time + offset, 86400) * 86400 - offset;
			double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (midnight / 86400.0 % 365.2422 + 10) / 365.2422));
			double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
			long half = Math.round(Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15 * 3600);
			return new long[] {midnight + 43200 - half, midnight + 43200 + half};
		}

		String icon() {
			long[] sun = sun();
			return condition[3] + (time >= sun[0] && time < sun[1] ? "d" : "n");
		}

		double feelsLike() {
			return round1(temp < 10 ? temp - 0.7 * wind : temp > 26 ? temp + (humidity - 50) / 20.0 : temp);
		}

		int compass() {
			return (int) Math.round(deg / 22.5) % 16;
		}

		String windName() {
			int i = 0;
			while (i < BEAUFORT.length && wind >= BEAUFORT[i]) {
				i++;
			}
			return BEAUFORT_NAMES[i];
		}

		String cloudName() {
			return clouds <= 10 ? "clear sky" : clouds <= 25 ? "few clouds" : clouds <= 50 ? "scattered clouds"
					: clouds <= 84 ? "broken clouds" : "overcast clouds";
		}

		String symbol() {
			return f("<symbol number=\"%s\" name=\"%s\" var=\"%s\"/>", condition[0], condition[2], icon());
		}
	}

	/** A number in [0, n) from a hash of the seed and a salt. */
	static int pick(long seed, int salt, int n) {
		long z = seed * 0x9E3779B97F4A7C15L + salt * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return (int) (((z ^ (z >>> 31)) >>> 1) % n);
	}

	static double round1(double v) {
		return Math.round(v * 10) / 10.0;
	}

	static String iso(long seconds) {
		return ISO.format(Instant.ofEpochSecond(seconds));
	}

	/** api.openweathermap.org/data/2.5/{weather, forecast/daily, forecast}. */
	static Reply service(String path, Map<String, String> q) {
		if (!LocalServer.apiKey.equals(q.get("APPID"))) {
			return Reply.json(401, "{\"cod\":401, \"message\": \"Invalid API key. Please see "
					+ "https://openweathermap.org/faq#error401 for more info.\"}");
		}
		// Only lat and lon are read here, whereas OpenWeatherMap also finds a city by q, id or
		// zip; a request without lat and lon gets this 400 reply.
		Double lat = number(q.get("lat")), lon = number(q.get("lon"));
		if (lat == null || lon == null) {
			return Reply.json(400, "{\"cod\":\"400\",\"message\":\"wrong latitude\"}");
		}
		// Temperatures are always in °C and wind in m/s here, whatever units asks, while
		// OpenWeatherMap gives kelvin unless units is metric or imperial.
		long now = System.currentTimeMillis() / 1000;
		Lookups.Place place = Lookups.nearest(lat, lon, 100);
		String name = place == null ? "" : place.name, country = place == null ? "" : place.country;
		if (path.equals("weather")) {
			Sample s = new Sample(lat, lon, now);
			return "xml".equals(q.get("mode")) ? currentXml(s, place == null ? 0 : place.id, name, country)
					: currentJson(s, name, country);
		}
		if (path.equals("forecast/daily")) {
			Double cnt = number(q.get("cnt"));
			return daily(lat, lon, name, country, cnt == null ? 7 : Math.max(1, Math.min(16, cnt.intValue())), now);
		}
		// This 3-hourly forecast is always XML whatever mode asks, while OpenWeatherMap sends JSON
		// unless mode=xml.
		if (path.equals("forecast")) {
			return hourly(lat, lon, name, country, now);
		}
		return Reply.json(404, "{\"cod\":\"404\",\"message\":\"Internal error\"}");
	}

	static Reply currentJson(Sample s, String name, String country) {
		long[] sun = s.sun();
		return Reply.json(200, f("{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},\"weather\":[{\"id\":%s,\"main\":\"%s\","
				+ "\"description\":\"%s\",\"icon\":\"%s\"}],\"main\":{\"temp\":%.1f,\"feels_like\":%.1f,\"temp_min\":%.1f,"
				+ "\"temp_max\":%.1f,\"pressure\":%d,\"humidity\":%d},\"visibility\":%d,\"wind\":{\"speed\":%.1f,\"deg\":%d},"
				+ "\"clouds\":{\"all\":%d},\"dt\":%d,\"sys\":{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d},"
				+ "\"name\":\"%s\",\"cod\":200}", s.lon, s.lat, s.condition[0], s.condition[1], s.condition[2], s.icon(),
				s.temp, s.feelsLike(), s.min, s.max, s.pressure, s.humidity, s.visibility, s.wind, s.deg, s.clouds,
				s.time, json(country), sun[0], sun[1], json(name)));
	}

	static Reply currentXml(Sample s, int id, String name, String country) {
		long[] sun = s.sun();
		String precipitation = s.rain == 0 ? "<precipitation mode=\"no\"/>"
				: f("<precipitation value=\"%.1f\" mode=\"%s\" unit=\"1h\"/>", s.rain, s.condition[0].equals("600") ? "snow" : "rain");
		return Reply.xml(200, f("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<current><city id=\"%d\" name=\"%s\">"
				+ "<coord lon=\"%.4f\" lat=\"%.4f\"/><country>%s</country><timezone>%d</timezone><sun rise=\"%s\" set=\"%s\"/>"
				+ "</city><temperature value=\"%.1f\" min=\"%.1f\" max=\"%.1f\" unit=\"metric\"/><feels_like value=\"%.1f\" "
				+ "unit=\"metric\"/><humidity value=\"%d\" unit=\"%%\"/><pressure value=\"%d\" unit=\"hPa\"/><wind><speed "
				+ "value=\"%.1f\" unit=\"m/s\" name=\"%s\"/><direction value=\"%d\" code=\"%s\" name=\"%s\"/></wind><clouds "
				+ "value=\"%d\" name=\"%s\"/><visibility value=\"%d\"/>%s<weather number=\"%s\" value=\"%s\" icon=\"%s\"/>"
				+ "<lastupdate value=\"%s\"/></current>", id, xml(name), s.lon, s.lat, xml(country),
				Math.round(s.lon / 15) * 3600, iso(sun[0]), iso(sun[1]), s.temp, s.min, s.max, s.feelsLike(), s.humidity,
				s.pressure, s.wind, s.windName(), s.deg, COMPASS[s.compass()], COMPASS_NAMES[s.compass()], s.clouds,
				s.cloudName(), s.visibility, precipitation, s.condition[0], s.condition[2], s.icon(), iso(s.time)));
	}

	private static StringBuilder forecastHead(double lat, double lon, String name, String country, long now) {
		long[] sun = new Sample(lat, lon, now).sun();
		return new StringBuilder(f("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<weatherdata><location><name>%s</name>"
				+ "<country>%s</country><location latitude=\"%.4f\" longitude=\"%.4f\"/></location><meta/><sun rise=\"%s\" "
				+ "set=\"%s\"/><forecast>", xml(name), xml(country), lat, lon, iso(sun[0]), iso(sun[1])));
	}

	/** Days from today (UTC); each day's temperatures at local solar hours 2, 5, ..., 23. */
	static Reply daily(double lat, double lon, String name, String country, int cnt, long now) {
		StringBuilder b = forecastHead(lat, lon, name, country, now);
		long offset = Math.round(lon / 15 * 3600);
		for (int i = 0; i < cnt; i++) {
			long day = Math.floorDiv(now, 86400) * 86400 + i * 86400L;
			double[] t = new double[8];
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (int k = 0; k < 8; k++) {
				t[k] = new Sample(lat, lon, day + (2 + 3 * k) * 3600 - offset).temp;
				min = Math.min(min, t[k]);
				max = Math.max(max, t[k]);
			}
			Sample noon = new Sample(lat, lon, day + 12 * 3600 - offset);
			b.append(f("<time day=\"%s\">%s<windDirection deg=\"%d\" code=\"%s\" name=\"%s\"/><windSpeed mps=\"%.1f\" "
					+ "name=\"%s\"/><temperature day=\"%.1f\" min=\"%.1f\" max=\"%.1f\" night=\"%.1f\" eve=\"%.1f\" "
					+ "morn=\"%.1f\"/><pressure unit=\"hPa\" value=\"%d\"/><humidity value=\"%d\" unit=\"%%\"/><clouds "
					+ "value=\"%s\" all=\"%d\" unit=\"%%\"/></time>", DAY.format(Instant.ofEpochSecond(day)), noon.symbol(),
					noon.deg, COMPASS[noon.compass()], COMPASS_NAMES[noon.compass()], noon.wind, noon.windName(), t[4],
					min, max, t[0], t[6], t[2], noon.pressure, noon.humidity, noon.cloudName(), noon.clouds));
		}
		return Reply.xml(200, b.append("</forecast></weatherdata>").toString());
	}

	/** 40 three-hour slots from the current one. */
	static Reply hourly(double lat, double lon, String name, String country, long now) {
		StringBuilder b = forecastHead(lat, lon, name, country, now);
		for (int i = 0; i < 40; i++) {
			long from = Math.floorDiv(now, SLOT) * SLOT + (long) i * SLOT;
			Sample s = new Sample(lat, lon, from + SLOT / 2);
			double start = new Sample(lat, lon, from).temp, end = new Sample(lat, lon, from + SLOT).temp;
			b.append(f("<time from=\"%s\" to=\"%s\">%s<temperature unit=\"celsius\" value=\"%.1f\" min=\"%.1f\" "
					+ "max=\"%.1f\"/><pressure unit=\"hPa\" value=\"%d\"/><humidity value=\"%d\" unit=\"%%\"/><clouds "
					+ "value=\"%s\" all=\"%d\" unit=\"%%\"/></time>", iso(from), iso(from + SLOT), s.symbol(), s.temp,
					Math.min(s.temp, Math.min(start, end)), Math.max(s.temp, Math.max(start, end)), s.pressure,
					s.humidity, s.cloudName(), s.clouds));
		}
		return Reply.xml(200, b.append("</forecast></weatherdata>").toString());
	}

	static boolean inUsaBox(double lat, double lon) {
		return lat >= 24.5 && lat <= 49.4 && lon >= -125 && lon <= -66.9 // contiguous states
				|| lat >= 51 && lat <= 71.5 && lon >= -170 && lon <= -129.9 // Alaska
				|| lat >= 18.9 && lat <= 22.3 && lon >= -160.3 && lon <= -154.8; // Hawaii
	}

	/** forecast.weather.gov/MapClick.php?lat=..&lon=..&FcstType=json: current observation, °F and mph. */
	static Reply observation(Map<String, String> q) {
		Double lat = number(q.get("lat")), lon = number(q.get("lon"));
		Lookups.Place place = lat == null || lon == null ? null : Lookups.nearest(lat, lon, 100);
		if (lat == null || lon == null || !(place != null && place.country.equals("US") || inUsaBox(lat, lon))) {
			return Reply.json(404, "{\"error\":\"No forecast office for this point: it is outside the USA\"}");
		}
		Sample s = new Sample(lat, lon, System.currentTimeMillis() / 1000);
		double tempF = s.temp * 1.8 + 32, mph = s.wind * 2.23694;
		double g = Math.log(s.humidity / 100.0) + 17.62 * s.temp / (243.12 + s.temp);
		double dewC = 243.12 * g / (17.62 - g);
		String chill = tempF > 50 || mph < 3 ? "NA" : String.valueOf(Math.round(35.74 + 0.6215 * tempF
				- 35.75 * Math.pow(mph, 0.16) + 0.4275 * tempF * Math.pow(mph, 0.16)));
		String letters = place == null ? "USA" : place.name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT) + "XXX";
		String words = Character.toUpperCase(s.condition[2].charAt(0)) + s.condition[2].substring(1);
		return Reply.json(200, f("{\"currentobservation\":{\"id\":\"K%s\",\"name\":\"%s\",\"Date\":\"%s\",\"Temp\":\"%d\","
				+ "\"Dewp\":\"%d\",\"Relh\":\"%d\",\"Winds\":\"%d\",\"Windd\":\"%d\",\"Gust\":\"NA\",\"Weather\":\"%s\","
				+ "\"Visibility\":\"%.2f\",\"WindChill\":\"%s\",\"SLP\":\"%d\"}}", letters.substring(0, 3),
				json(place == null ? f("%.2f,%.2f", lat, lon) : place.name), OBSERVED.format(Instant.ofEpochSecond(s.time)),
				Math.round(tempF), Math.round(dewC * 1.8 + 32), s.humidity, Math.round(mph), s.deg, words,
				s.visibility >= 10000 ? 10 : s.visibility / 1609.344, chill, s.pressure)); // 10 km and 10 miles: the caps
	}
}
