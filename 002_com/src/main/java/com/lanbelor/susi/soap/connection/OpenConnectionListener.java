package com.lanbelor.susi.soap.connection;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Told about each connection a SoapUrlStreamHandler opens, before it is used.
 */
public interface OpenConnectionListener {
	void openConnection(URLConnection conn, URL u) throws IOException;
}
