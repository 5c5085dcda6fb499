/*
 * Starts a local HTTPS server from a test key store and checks that NetworkTime reads its time in
 * whole seconds within the call window. Also checks that an http URL gives 0 and "none", and that
 * the local timestamp has the expected format.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class NetworkTimeTest {

    private static final char[] PASSWORD = "changeit".toCharArray();

    @Test
    public void fetchesServerDateOverHttps() throws Exception {
	// The one key store is both the server's identity and, through the properties set below, the
	// client's trust store.
	String store = Paths.get(getClass().getResource("/localhost.p12").toURI()).toString();
	KeyStore keys = KeyStore.getInstance("PKCS12");
	try (FileInputStream in = new FileInputStream(store)) {
	    keys.load(in, PASSWORD);
	}
	KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
	kmf.init(keys, PASSWORD);
	SSLContext context = SSLContext.getInstance("TLS");
	context.init(kmf.getKeyManagers(), null, null);
	// Set before NetworkTime connects, so the default TLS setup it relies on accepts the server's
	// certificate.
	System.setProperty("javax.net.ssl.trustStore", store);
	System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));

	// Port 0 lets the system pick a free port, which is read back below.
	HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
	server.setHttpsConfigurator(new HttpsConfigurator(context));
	server.createContext("/", exchange -> {
	    // A length of -1 sends no body, so any time the client obtains can only come from the
	    // response headers.
	    exchange.sendResponseHeaders(200, -1);
	    exchange.close();
	});
	server.start();
	try {
	    String url = "https://localhost:" + server.getAddress().getPort() + "/";
	    long start = System.currentTimeMillis();
	    long time = NetworkTime.fetchServerTime(url);
	    String formatted = NetworkTime.fetchServerTimeFormatted(url);
	    long end = System.currentTimeMillis();

	    // The result carries only whole seconds, so its millisecond part is always zero.
	    assertEquals(0, time % 1000);
	    assertWithin(time, start, end);
	    assertWithin(parse(formatted), start, end);
	} finally {
	    server.stop(0);
	}
    }

    @Test
    public void plainHttpGivesNoTime() {
	// With no server started, an http URL must still yield 0 and "none" rather than throw.
	assertEquals(0, NetworkTime.fetchServerTime("http://localhost/"));
	assertEquals("none", NetworkTime.fetchServerTimeFormatted("http://localhost/"));
    }

    @Test
    public void currentTimestampIsNow() throws Exception {
	long start = System.currentTimeMillis();
	String timestamp = NetworkTime.getCurrentTimestamp();

	assertTrue(timestamp, timestamp.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
	assertWithin(parse(timestamp), start, System.currentTimeMillis());
    }

    private static long parse(String text) throws Exception {
	// Parsed in the default time zone, so the strings must be local time for the range checks to
	// hold.
	return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(text).getTime();
    }

    private static void assertWithin(long time, long start, long end) {
	// The start is rounded down to a whole second because the fetched time is truncated, for
	// example a start of 12345 becomes 12000, so a time of 12000 passes.
	assertTrue(time + " not in [" + start + ", " + end + "]", time >= start - start % 1000 && time <= end);
    }
}
