/*
 * Gives the time from the device clock or from an HTTPS server's Date header, formatted as
 * "yyyy-MM-dd HH:mm:ss" under the root locale. The server path sends a HEAD request on its own
 * thread, and the caller waits a bounded time for the result. That request uses a socket factory
 * that adds TLSv1.1 and TLSv1.2 to each socket's enabled protocols. A result of 0 means no server
 * time: the request failed, ran past the wait, was interrupted, or the response had no Date
 * header.
 */
package app.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public abstract class NetworkTime {

    public static String getCurrentTimestamp() {
	return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Calendar.getInstance().getTime());
    }
    
    public static String fetchServerTimeFormatted(String url_) {
	String result;
	
	long time = NetworkTime.fetchServerTime(url_);
	
	// Zero is the failure value from fetchServerTime, so a server date of exactly the epoch would
	// also print as "none".
	if(0 != time) {
	    result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(time));
	} else {
	    result = "none";
	}
	
	return result;
    }
    
    public static long fetchServerTime(String url_) {
	final class ServerDateFetcher implements Runnable {
	    private String url;
	    /**
	     * Volatile because the worker thread writes it and the caller reads it after join, which
	     * may return before the worker finishes.
	     */
	    private volatile long date;

	    private long getDate() {
		return date;
	    }

	    ServerDateFetcher(String url_) {
		this.url  = url_;
		this.date = 0;
	    }

	    @Override
	    public void run() {
		try {
		    URL url_obj = new URL(this.url);
		    HttpsURLConnection conn = (HttpsURLConnection) url_obj.openConnection();

		    conn.setSSLSocketFactory(new TlsSocketFactory());
		    conn.setConnectTimeout(60000);
		    conn.setReadTimeout(60000);
		    conn.setRequestMethod("HEAD");

		    // getDate sends the request and returns the Date header in milliseconds since the
		    // epoch, or 0 when the header is absent.
		    this.date = conn.getDate();
		} catch (Exception e) {
		    this.date = 0;
		}
	    }
	}

	ServerDateFetcher fetcher = new ServerDateFetcher(url_);
	Thread fetcherThread = new Thread(fetcher);
	fetcherThread.start();

	try {
	    // The wait is slightly longer than one 60-second timeout, but the connect and read
	    // timeouts can add up. In that case join returns while the worker still runs, and the
	    // field is still 0. The worker keeps going in the background.
	    fetcherThread.join(60300);
	} catch(InterruptedException e) {
	    return 0;
	}

	return fetcher.getDate();
    }
    
    // Socket factory that makes sure TLSv1.1 and TLSv1.2 are enabled on every created socket.
    private static class TlsSocketFactory extends SSLSocketFactory {

    	private final SSLSocketFactory delegate;

    	public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
    	    // Null arguments make init use the default key managers, trust managers and random
    	    // source.
    	    final SSLContext sc = SSLContext.getInstance("TLSv1.2");
    	    sc.init(null, null, null);
    	    delegate = sc.getSocketFactory();
    	}

    	@Override
    	public String[] getDefaultCipherSuites() {
    	    return delegate.getDefaultCipherSuites();
    	}

    	@Override
    	public String[] getSupportedCipherSuites() {
    	    return delegate.getSupportedCipherSuites();
    	}

    	@Override
    	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    	    return enableTlsProtocols(delegate.createSocket(socket, host, port, autoClose));
    	}

    	@Override
    	public Socket createSocket(String host, int port) throws IOException {
    	    return enableTlsProtocols(delegate.createSocket(host, port));
    	}

    	@Override
    	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
    	    return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
    	}

    	@Override
    	public Socket createSocket(InetAddress host, int port) throws IOException {
    	    return enableTlsProtocols(delegate.createSocket(host, port));
    	}

    	@Override
    	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    	    return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));
    	}

    	/**
    	 * Sockets that are not SSLSockets pass through unchanged. For an SSL socket missing either
    	 * version, both are appended to its current protocols, so enabled TLSv1 becomes TLSv1,
    	 * TLSv1.1, TLSv1.2.
    	 */
    	private Socket enableTlsProtocols(Socket socket) {
    	    List<String> targetProtocols = new ArrayList<>();
    	    targetProtocols.add("TLSv1.1");
    	    targetProtocols.add("TLSv1.2");

    	    Collection<String> enabledProtocols = new HashSet<>();

    	    if (socket instanceof SSLSocket) {
    		SSLSocket sslSocket = (SSLSocket)socket;
    		Collections.addAll(enabledProtocols, sslSocket.getEnabledProtocols());
    		if (!enabledProtocols.containsAll(targetProtocols)) {
    		    List<String> newProtocols = new ArrayList<>(enabledProtocols);
    		    newProtocols.addAll(targetProtocols);
    		    sslSocket.setEnabledProtocols(newProtocols.toArray(new String[0]));
    		}
    	    }

    	    return socket;
    	}
    }
}
