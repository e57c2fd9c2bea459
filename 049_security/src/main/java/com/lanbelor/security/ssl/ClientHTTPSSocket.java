/*
 * Builds client TLS socket factories and keeps them in a static registry under a string key.
 * initSSLHandler creates one and replaces any earlier one with the same key, getSSLHandler looks
 * it up, and delete removes it. revocationChecking wraps a trust manager so that it also rejects
 * certificates listed in CRLs, and ClientSSLSocket reuses it for the same purpose.
 * CipherSuitesFactory limits every socket it creates to the configured suites.
 */
package com.lanbelor.security.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The client side TLS setup of one SSL configuration, registered under its key: the socket factory of
 * an SSLContext from the key and trust managers, which rejects certificates revoked by the CRLs and
 * offers only the configured cipher suites.
 */
public class ClientHTTPSSocket {

	/**
	 * A concurrent map, so handlers can be registered, looked up and deleted from different
	 * threads.
	 */
	private static final Map<String, ClientHTTPSSocket> handlers = new ConcurrentHashMap<>();

	private final SSLSocketFactory socketFactory;

	private ClientHTTPSSocket(SSLSocketFactory socketFactory) {
		this.socketFactory = socketFactory;
	}

	public static void initSSLHandler(String key, KeyManager[] keyManagers, TrustManager[] trustManagers, List<X509CRL> crls,
			String cipherSuites, String tlsVersion) throws Exception {
		// The caller's trustManagers array is changed in place. Only X509 trust managers are
		// wrapped, and only when at least one CRL is given.
		if (crls != null && !crls.isEmpty() && trustManagers != null) {
			for (int i = 0; i < trustManagers.length; i++) {
				if (trustManagers[i] instanceof X509TrustManager)
					trustManagers[i] = revocationChecking((X509TrustManager) trustManagers[i], crls);
			}
		}
		// tlsVersion is the protocol name passed to SSLContext.getInstance. An unknown name
		// throws, and nothing is registered.
		SSLContext ctx = SSLContext.getInstance(tlsVersion);
		ctx.init(keyManagers, trustManagers, null);
		// Commas with any spaces around them split the list, so "A , B,C" gives [A, B, C]. A null
		// or blank list leaves the context's own defaults in place.
		String[] suites = cipherSuites == null || cipherSuites.isBlank() ? null : cipherSuites.split("\\s*,\\s*");
		// put replaces any handler already registered under the key.
		handlers.put(key, new ClientHTTPSSocket(suites == null ? ctx.getSocketFactory() : new CipherSuitesFactory(ctx.getSocketFactory(), suites)));
	}

	public static ClientHTTPSSocket getSSLHandler(String key) throws SSLHandlerNotFoundException {
		ClientHTTPSSocket h = handlers.get(key);
		if (h == null)
			throw new SSLHandlerNotFoundException(key);
		return h;
	}

	public static void delete(String key) {
		handlers.remove(key);
	}

	public SSLSocketFactory getSSLSocketFactory() {
		return socketFactory;
	}

	public HostnameVerifier getHostnameVerifier() {
		// Host names are checked by the JVM-wide default verifier of HttpsURLConnection.
		return HttpsURLConnection.getDefaultHostnameVerifier();
	}

	static X509TrustManager revocationChecking(X509TrustManager tm, List<X509CRL> crls) {
		return new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				// The wrapped manager's trust check runs first, so a chain that is not trusted
				// fails without consulting the CRLs.
				tm.checkClientTrusted(chain, authType);
				checkRevoked(chain);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				tm.checkServerTrusted(chain, authType);
				checkRevoked(chain);
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return tm.getAcceptedIssuers();
			}

			private void checkRevoked(X509Certificate[] chain) throws CertificateException {
				// Every certificate in the chain is checked against every CRL, and the first one
				// found revoked rejects the whole chain.
				for (X509Certificate c : chain)
					for (X509CRL crl : crls)
						if (crl.isRevoked(c))
							throw new CertificateException("certificate revoked :" + c.getSubjectX500Principal());
			}
		};
	}

	/** Enables only the configured cipher suites on every socket it creates. */
	private static class CipherSuitesFactory extends SSLSocketFactory {
		private final SSLSocketFactory f;
		private final String[] suites;

		CipherSuitesFactory(SSLSocketFactory f, String[] suites) {
			this.f = f;
			this.suites = suites;
		}

		private Socket set(Socket s) throws IOException {
			// setEnabledCipherSuites throws for a suite the socket does not support. The socket is
			// then closed before the exception propagates, so it is not leaked.
			try {
				((SSLSocket) s).setEnabledCipherSuites(suites);
			} catch (RuntimeException e) {
				s.close();
				throw e;
			}
			return s;
		}

		@Override
		public String[] getDefaultCipherSuites() {
			// Callers that ask for the default suites get exactly the configured ones.
			return suites;
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return f.getSupportedCipherSuites();
		}

		@Override
		public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
			// A layered socket over an existing connection gets the same restriction as a new one.
			return set(f.createSocket(s, host, port, autoClose));
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			return set(f.createSocket(host, port));
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			return set(f.createSocket(host, port, localHost, localPort));
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			return set(f.createSocket(host, port));
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
			return set(f.createSocket(address, port, localAddress, localPort));
		}
	}
}
