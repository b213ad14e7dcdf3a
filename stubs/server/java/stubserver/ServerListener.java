// Stand-in support: starts LocalServer (the local stand-in for the app's remote servers) when the
// test run starts, before any Robolectric sandbox exists. Named as surefire's listener in pom.xml.
package stubserver;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		LocalServer.start(); // does nothing when it is already running
		// One request now sets up the JDK's TLS classes before Robolectric adds its own security
		// providers, which the JDK's TLS server cannot use.
		HttpURLConnection first = (HttpURLConnection) new URL("https://localhost/").openConnection();
		first.getResponseCode();
		first.disconnect();
	}
}
