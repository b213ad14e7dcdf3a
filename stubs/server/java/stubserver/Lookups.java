// Stand-in for the lookup services the app calls: nominatim.openstreetmap.org/search (places from
// data/places.csv), api.example/service/user.php?action=getCurrHurr (the current storm from
// data/storms.csv), api.webcams.travel/rest list_nearby and its preview images (data/webcams.csv).
package stubserver;

import static stubserver.LocalServer.f;
import static stubserver.LocalServer.json;
import static stubserver.LocalServer.km;
import static stubserver.LocalServer.number;
import static stubserver.LocalServer.xml;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.LocalServer.Reply;

/**
 * Serves the place search, the current storm and nearby webcams from three CSV files that load
 * reads once into static lists, so load must run before any other method here. Weather also calls
 * nearest to name the settlement within a given distance of a point. The storm moves along its
 * six-hourly track by wall-clock time, and each webcam preview is a PNG drawn on request from the
 * colour in that webcam's row.
 */
class Lookups {

	static class Place {
		final int id;
		final String name, cls, type, lat, lon, country, importance, display;

		Place(int id, String[] r) {
			this.id = id;
			name = r[0];
			cls = r[1];
			type = r[2];
			lat = r[3];
			lon = r[4];
			country = r[5];
			importance = r[6];
			display = r[7];
		}
	}

	private static final List<Place> places = new ArrayList<Place>();
	private static List<String[]> webcams, track;
	private static final DateTimeFormatter STORM_TIME = DateTimeFormatter.ofPattern("h:mm a 'UTC' EEE MMM d", Locale.US)
			.withZone(ZoneOffset.UTC);

	static void load(File data) throws IOException {
		for (String[] row : LocalServer.rows(new File(data, "places.csv"), 8)) {
			places.add(new Place(places.size() + 1, row));
		}
		webcams = LocalServer.rows(new File(data, "webcams.csv"), 5);
		track = LocalServer.rows(new File(data, "storms.csv"), 5);
	}

	/** The nearest settlement (class "place") within maxKm, or null. */
	static Place nearest(double lat, double lon, double maxKm) {
		Place best = null;
		double bestKm = maxKm;
		for (Place p : places) {
			double d = km(lat, lon, Double.parseDouble(p.lat), Double.parseDouble(p.lon));
			if (p.cls.equals("place") && d <= bestKm) {
				best = p;
				bestKm = d;
			}
		}
		return best;
	}

	/** Places whose name holds the query's first comma part, most important first. */
	static Reply search(String q) {
		// Unlike Nominatim's free-text search, only the text before the first comma is matched,
		// and only as a case-insensitive substring of the place name, so the rest of an address is
		// ignored.
		String first = q == null ? "" : (q.indexOf(',') < 0 ? q : q.substring(0, q.indexOf(','))).trim().toLowerCase(Locale.ROOT);
		if (first.isEmpty()) {
			return Reply.json(400, "{\"error\":\"Nothing to search\"}");
		}
		List<Place> found = new ArrayList<Place>();
		for (Place p : places) {
			if (p.name.toLowerCase(Locale.ROOT).contains(first)) {
				found.add(p);
			}
		}
		Collections.sort(found, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(Double.parseDouble(b.importance), Double.parseDouble(a.importance));
			}
		});
		StringBuilder b = new StringBuilder("[");
		for (Place p : found) {
			b.append(b.length() > 1 ? "," : "").append(f("{\"place_id\":%d,\"lat\":\"%s\",\"lon\":\"%s\",\"display_name\":\"%s\","
					+ "\"class\":\"%s\",\"type\":\"%s\",\"importance\":%s}", p.id, p.lat, p.lon, json(p.display), p.cls, p.type,
					p.importance));
		}
		return Reply.json(200, b.append("]").toString());
	}

	/** Track position at the given hour from its start, interpolated: lat, lon, wind, gust. */
	private static double[] trackAt(double hours) {
		int i = Math.min((int) (hours / 6), track.size() - 2);
		double t = hours / 6 - i;
		double[] v = new double[4];
		for (int k = 0; k < 4; k++) {
			double a = Double.parseDouble(track.get(i)[k + 1]), b = Double.parseDouble(track.get(i + 1)[k + 1]);
			v[k] = a + (b - a) * t;
		}
		return v;
	}

	private static String category(double mph) {
		return mph < 39 ? "Tropical Depression" : mph < 74 ? "Tropical Storm" : mph < 96 ? "Category 1"
				: mph < 111 ? "Category 2" : mph < 130 ? "Category 3" : mph < 157 ? "Category 4" : "Category 5";
	}

	/**
	 * The storm runs along its track again and again, leaving 60 hours of track ahead for the
	 * forecast points (12, 24, ..., 60 hours on).
	 */
	static Reply storm(String action) {
		if (!"getCurrHurr".equals(action)) {
			return Reply.json(200, "{\"success\":\"0\",\"message\":\"Unknown action\",\"data\":[]}");
		}
		long now = System.currentTimeMillis() / 1000;
		double age = now / 3600.0 % ((track.size() - 1) * 6 - 60);
		double[] cur = trackAt(age), next = trackAt(age + 6);
		double y = Math.sin(Math.toRadians(next[1] - cur[1])) * Math.cos(Math.toRadians(next[0]));
		double x = Math.cos(Math.toRadians(cur[0])) * Math.sin(Math.toRadians(next[0]))
				- Math.sin(Math.toRadians(cur[0])) * Math.cos(Math.toRadians(next[0])) * Math.cos(Math.toRadians(next[1] - cur[1]));
		double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
		String movement = f("%s at %d mph", Weather.COMPASS[(int) Math.round(bearing / 22.5) % 16],
				Math.round(km(cur[0], cur[1], next[0], next[1]) / 6 / 1.609344));
		String name = track.get(0)[0], category = category(cur[2]);
		StringBuilder forecast = new StringBuilder();
		for (int k = 1; k <= 5; k++) {
			double[] p = trackAt(age + 12 * k);
			forecast.append(k > 1 ? "," : "").append(f("{\"lat\":\"%.2f\",\"lon\":\"%.2f\",\"Time\":\"%s\",\"ForecastHour\":"
					+ "\"%d\",\"WindSpeed\":\"%d mph\",\"WindGust\":\"%d mph\"}", p[0], p[1],
					STORM_TIME.format(Instant.ofEpochSecond(now + 12 * 3600L * k)), 12 * k, Math.round(p[2]), Math.round(p[3])));
		}
		return Reply.json(200, f("{\"success\":\"1\",\"message\":\"Current storm\",\"data\":[{\"stormName\":\"%s\","
				+ "\"stormName_Nice\":\"%s %s\",\"stormURL\":\"https://www.nhc.noaa.gov/\",\"WindSpeed\":\"%d mph\","
				+ "\"WindGust\":\"%d mph\",\"Movement\":\"%s\",\"current\":{\"lat\":\"%.2f\",\"lon\":\"%.2f\",\"Category\":\"%s\","
				+ "\"Time\":\"%s\"},\"forecast\":[%s]}]}", json(name), category.startsWith("Category") ? "Hurricane" : category,
				json(name), Math.round(cur[2]), Math.round(cur[3]), movement, cur[0], cur[1], category,
				STORM_TIME.format(Instant.ofEpochSecond(now)), forecast));
	}

	private static Reply webcamFail(String message) {
		return Reply.xml(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wct_response status=\"fail\"><error>"
				+ xml(message) + "</error></wct_response>");
	}

	/** rest?method=wct.webcams.list_nearby&lat=..&lng=..: webcams within 250 km, nearest first. */
	static Reply webcams(Map<String, String> q) {
		if (!"wct.webcams.list_nearby".equals(q.get("method"))) {
			return webcamFail("Unknown method: " + q.get("method"));
		}
		final Double lat = number(q.get("lat")), lng = number(q.get("lng"));
		if (lat == null || lng == null) {
			return webcamFail("Invalid lat/lng: " + q.get("lat") + ", " + q.get("lng"));
		}
		List<String[]> near = new ArrayList<String[]>();
		for (String[] w : webcams) {
			if (distance(w, lat, lng) <= 250) {
				near.add(w);
			}
		}
		Collections.sort(near, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
			}
		});
		StringBuilder b = new StringBuilder(f("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wct_response status=\"ok\">"
				+ "<webcams><count>%d</count>", near.size()));
		for (String[] w : near) {
			String image = "http://api.webcams.travel/preview/" + w[0] + ".png";
			b.append(f("<webcam><webcamid>%s</webcamid><title>%s</title><latitude>%s</latitude><longitude>%s</longitude>"
					+ "<preview_url>%s</preview_url><thumbnail_url>%s</thumbnail_url></webcam>", w[0], xml(w[4]), w[1], w[2],
					image, image));
		}
		return Reply.xml(200, b.append("</webcams></wct_response>").toString());
	}

	private static double distance(String[] webcam, double lat, double lng) {
		return km(lat, lng, Double.parseDouble(webcam[1]), Double.parseDouble(webcam[2]));
	}

	/** preview/ID.png: a 120x90 picture in the webcam's colour, a darker ground below its horizon. */
	static Reply preview(String id) throws IOException {
		for (String[] w : webcams) {
			if (w[0].equals(id)) {
				int sky = Integer.parseInt(w[3].substring(1), 16);
				int ground = (sky >> 1) & 0x7f7f7f;
				BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < 90; y++) {
					for (int x = 0; x < 120; x++) {
						image.setRGB(x, y, y < 60 ? sky : ground);
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "png", out);
				return new Reply(200, "image/png", out.toByteArray());
			}
		}
		return Reply.json(404, "{\"message\":\"No such webcam\"}");
	}
}
