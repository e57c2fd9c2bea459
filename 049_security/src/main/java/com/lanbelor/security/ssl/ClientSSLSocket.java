package com.lanbelor.security.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509CRL;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A client TLS socket to host:port from a key store and a trust store, refusing certificates
 * revoked by the CRLs (as ClientHTTPSSocket); offers only the protocols set and the cipher suites
 * given. The handshake runs with the first read or write.
 */
public class ClientSSLSocket {

	private String[] protocols = null;

	public void setProtocols(String[] protocols) {
		this.protocols = protocols;
	}

	public Socket init(int port, String host, String[] ciphers, KeyStore ks, String ksPwd, KeyStore ts, List<X509CRL> crls) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, ksPwd.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ts);
		TrustManager[] tms = tmf.getTrustManagers();
		for (int i = 0; crls != null && !crls.isEmpty() && i < tms.length; i++) {
			if (tms[i] instanceof X509TrustManager)
				tms[i] = ClientHTTPSSocket.revocationChecking((X509TrustManager) tms[i], crls);
		}
		SSLContext ctx = SSLContext.getInstance(protocols == null ? "TLS" : protocols[0]);
		ctx.init(kmf.getKeyManagers(), tms, null);
		SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(host, port);
		try {
			if (protocols != null)
				s.setEnabledProtocols(protocols);
			if (ciphers != null && ciphers.length > 0)
				s.setEnabledCipherSuites(ciphers);
		} catch (RuntimeException e) {
			try {
				s.close();
			} catch (IOException ce) {
				e.addSuppressed(ce);
			}
			throw e;
		}
		return s;
	}
}
