// Stand-in for every remote server the app calls (api.openweathermap.org, appconfig.example,
// forecast.weather.gov, nominatim.openstreetmap.org, api.example, api.webcams.travel): one local
// server on 127.0.0.1, HTTPS on 443 and HTTP on 80, answering from the files in stubs/server/data.
// Host names reach it through the JVM hosts file stubs/server/hosts. Routes: Weather, Lookups.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServer implements HttpHandler {

	static String apiKey;
	private static boolean started;

	/** Starts both listeners once; returns when they accept connections. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		File data = new File(System.getProperty("stubserver.data", "stubs/server/data"));
		Properties props = new Properties();
		props.load(new StringReader(new String(Files.readAllBytes(new File(data, "server.properties").toPath()),
				StandardCharsets.UTF_8)));
		apiKey = props.getProperty("api_key");
		Lookups.load(data);

		ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}
		});
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		HttpsServer https;
		try {
			https = HttpsServer.create(new InetSocketAddress(loopback, 443), 16);
		} catch (BindException e) {
			System.out.println("stubserver: another instance already serves 127.0.0.1:443");
			return;
		}
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 16);
		for (HttpServer server : new HttpServer[] {https, http}) {
			server.createContext("/", new LocalServer());
			server.setExecutor(pool);
			server.start();
		}
		started = true;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/server.p12"));
		try {
			store.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	/** Runs the server alone until the process is stopped. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stubserver listening on 127.0.0.1:443 (https) and :80 (http)");
		Thread.currentThread().join();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT);
			if (host.indexOf(':') >= 0) {
				host = host.substring(0, host.indexOf(':'));
			}
			reply = route(host, exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.json(500, "{\"message\":\"" + json(String.valueOf(e)) + "\"}");
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	static Reply route(String host, String path, Map<String, String> q) throws IOException {
		if (host.equals("api.openweathermap.org") && path.startsWith("/data/2.5/")) {
			return Weather.service(path.substring("/data/2.5/".length()), q);
		}
		if (host.equals("appconfig.example") && path.equals("/data_url")) {
			return Reply.json(200, "{\"api_key\":\"" + json(apiKey) + "\"}");
		}
		// Only the JSON forecast type is answered here; the real MapClick.php also serves other
		// FcstType values, which here fall through to the 404 below.
		if (host.equals("forecast.weather.gov") && path.equals("/MapClick.php") && "json".equals(q.get("FcstType"))) {
			return Weather.observation(q);
		}
		if (host.equals("nominatim.openstreetmap.org") && path.equals("/search")) {
			return Lookups.search(q.get("q"));
		}
		if (host.equals("api.example") && path.equals("/service/user.php")) {
			return Lookups.storm(q.get("action"));
		}
		if (host.equals("api.webcams.travel") && path.equals("/rest")) {
			return Lookups.webcams(q);
		}
		if (host.equals("api.webcams.travel") && path.startsWith("/preview/") && path.endsWith(".png")) {
			return Lookups.preview(path.substring("/preview/".length(), path.length() - 4));
		}
		return Reply.json(404, "{\"message\":\"Not found\"}");
	}

	/** Query parameters, decoded; empty pieces (as in "?&APPID=") are skipped. */
	static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.length() > 0) {
					map.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	/** Lines of a data file split into at most n fields; '#' lines are comments. */
	static List<String[]> rows(File file, int n) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				rows.add(line.split(",", n));
			}
		}
		return rows;
	}

	/** A number from a query parameter, or null when it is missing or not a number. */
	static Double number(String text) {
		try {
			double value = Double.parseDouble(text);
			return Double.isNaN(value) || Double.isInfinite(value) ? null : value;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	static String json(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String f(String format, Object... args) {
		return String.format(Locale.US, format, args);
	}

	/** Status, content type and body of an answer. */
	static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(int status, String text) {
			return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Reply xml(int status, String text) {
			return new Reply(status, "application/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}
}
