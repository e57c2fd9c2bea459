package com.lanbelor.susi.soap.connection;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens the connections of an https URL with the socket factory and host name verifier of its TLS
 * set-up and hands each one to the listener.
 */
public class SoapUrlStreamHandler extends URLStreamHandler {
	private final SSLSocketFactory socketFactory;
	private final HostnameVerifier hostnameVerifier;
	private final OpenConnectionListener listener;

	public SoapUrlStreamHandler(SSLSocketFactory socketFactory, HostnameVerifier hostnameVerifier, OpenConnectionListener listener) {
		this.socketFactory = socketFactory;
		this.hostnameVerifier = hostnameVerifier;
		this.listener = listener;
	}

	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		// a URL without this handler, so the default https handler makes the connection
		URLConnection conn = new URL(u.toExternalForm()).openConnection();
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
			if (hostnameVerifier != null)
				((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
		}
		if (listener != null)
			listener.openConnection(conn, u);
		return conn;
	}
}
