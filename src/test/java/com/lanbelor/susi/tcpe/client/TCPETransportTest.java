/*
 * Starts the code system TCPETest through SusiMain, using a configuration whose ports are filled
 * in at start. It then sends data over the configured TCPE transports to echo servers on loopback.
 * The ports and the started SusiMain are static, so all tests share them. The tests check
 * connection pooling, TLS with client authentication, retry of a queued entry and signing of audit
 * messages. The Echo class accepts connections on its own threads, echoes each line and records
 * what it saw for the asserts.
 */
package com.lanbelor.susi.tcpe.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoA2R2;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.GenericSusiService;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;

/** TCPE transports of the code system TCPETest (started through SusiMain) against loopback echo servers of the test. */
class TCPETransportTest {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	/**
	 * Each port is substituted into the configuration before start, and each test binds its own
	 * Echo server to one of them.
	 */
	private static int plainPort, tlsPort, queuePort;
	private static SusiMain<GenericSusiService> main;
	private static SusiService client;
	/**
	 * Each test instance gets its own transaction log to pass to the transports.
	 */
	private final STL stl = SusiServiceImpl.coreStl(getClass(), new STLAction("test"));

	@BeforeAll
	static void start() throws Exception {
		// Each port is found by binding and then closing a loopback socket, which leaves the port
		// for an Echo server to bind later.
		plainPort = freePort();
		tlsPort = freePort();
		queuePort = freePort();
		Path dir = Files.createTempDirectory("tcpe");
		Files.createDirectories(dir.resolve("TCPETest"));
		try (InputStream in = TCPETransportTest.class.getResourceAsStream("/tcpe/TCPETest.xml")) {
			// The template on the classpath has the placeholders @PLAIN@, @TLS@ and @QUEUE@, which
			// are replaced by the chosen port numbers.
			Files.writeString(dir.resolve("TCPETest/TCPETest.xml"), new String(in.readAllBytes(), UTF_8).replace("@PLAIN@", "" + plainPort)
					.replace("@TLS@", "" + tlsPort).replace("@QUEUE@", "" + queuePort));
		}
		// The property must be set before SusiMain is built, because it tells where the code
		// system directory holding TCPETest/TCPETest.xml lies.
		System.setProperty("SPIRIT_CODESYSTEM_DIR", dir.toString());
		main = new SusiMain<GenericSusiService>(new String[] { "TCPETest" }, GenericSusiService.class, "unused");
		main.start();
		// The service named "Client" in the TCPETest configuration is the entry from which each
		// transport is resolved by key.
		client = new SUSICfgAccess("TCPETest").cfg().filter().service("Client", false);
	}

	@AfterAll
	static void stop() {
		main.stop();
	}

	private static int freePort() throws IOException {
		// Port 0 makes the system choose the port; the socket is closed by try-with-resources once
		// its number has been read.
		try (ServerSocket s = new ServerSocket(0, 1, LOOPBACK)) {
			return s.getLocalPort();
		}
	}

	private static TCPETransport transport(String key) throws Exception {
		// The cast holds only if the configuration entry for the key is a TCPETransport.
		return (TCPETransport) client.filter().resolveHierarchical(key);
	}

	/** Writes a line and reads the answer line, as the v2 forward handler writes and reads through the transport. */
	private String sendLine(TCPETransport transport, String line) throws SException {
		// A one-element array lets the anonymous handler hand its line back to this method.
		String[] answer = new String[1];
		transport.send(stl, new TransportHandler() {
			@Override
			public void writeData(OutputStream os) throws IOException {
				// The newline ends the line for the echo server, which reads line by line and
				// answers only after it has a full line.
				os.write((line + "\n").getBytes(UTF_8));
				os.flush();
			}

			@Override
			public void readData(InputStream is) throws IOException {
				// Only the first answer line is read. readLine returns null if the stream ends
				// first, and that null is then returned.
				answer[0] = new BufferedReader(new InputStreamReader(is, UTF_8)).readLine();
			}
		});
		return answer[0];
	}

	/** Plain TCP, pool of one: both messages are answered over the one pooled connection. */
	@Test
	void sendsOverTcpThroughItsPooledConnection() throws Exception {
		try (Echo echo = new Echo(new ServerSocket(plainPort, 50, LOOPBACK))) {
			TCPETransport plain = transport("Plain");
			assertEquals("first", sendLine(plain, "first"));
			assertEquals("second", sendLine(plain, "second"));
			// A count of 1 shows that the second message went over the same pooled connection as
			// the first.
			assertEquals(1, echo.connections.get());
		}
	}

	/** TLS with the sample client key store and trust store; the server requires and sees the client certificate. */
	@Test
	void sendsOverTlsWithTheSampleKeyStores() throws Exception {
		KeyStore server = KeyStore.getInstance("PKCS12");
		KeyStore trust = KeyStore.getInstance("PKCS12");
		// Both stores are PKCS12 files under spiritCfg/config/tls and share the password
		// "susi-sample".
		try (InputStream k = new FileInputStream("spiritCfg/config/tls/server.p12"); InputStream t = new FileInputStream("spiritCfg/config/tls/truststore.p12")) {
			server.load(k, "susi-sample".toCharArray());
			trust.load(t, "susi-sample".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(server, "susi-sample".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ctx = SSLContext.getInstance("TLS");
		// The server offers server.p12 as its key and accepts client certificates that
		// truststore.p12 can verify.
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(tlsPort, 50, LOOPBACK);
		// With client authentication required, the handshake fails unless the transport presents a
		// certificate.
		ss.setNeedClientAuth(true);
		try (Echo echo = new Echo(ss)) {
			assertEquals("hello over TLS", sendLine(transport("TLS"), "hello over TLS"));
			// The Echo sets peer from the TLS session, so this checks that the transport's
			// certificate subject was the sample client.
			assertEquals("CN=SUSI Sample Client", echo.peer);
		}
	}

	/** The queue's entry finds nothing listening, is retried after the configured wait and reaches the server once it is up. */
	@Test
	void queuedEntryIsRetriedAfterARefusedConnection() throws Exception {
		TCPETransport queued = transport("Queued");
		byte[] data = "queued\n".getBytes(UTF_8);
		// process sends through the queued transport, and data returns the bytes that are queued.
		QueueEntry entry = new QueueEntry() {
			@Override
			protected void process(STL l) throws SException {
				queued.send(l, new ByteArrayTransportHandler(data));
			}

			@Override
			protected byte[] data() {
				return data;
			}
		};
		// No server listens on queuePort yet, so the first attempt is refused and the entry stays
		// in the queue.
		entry.queueOrProcess(stl, queued);
		// Checks every 20 ms, for at most 5 seconds, until the entry reports at least one retry.
		for (long until = System.currentTimeMillis() + 5000; entry.retried() == 0 && System.currentTimeMillis() < until;) {
			Thread.sleep(20);
		}
		assertTrue(entry.retried() >= 1);
		// Only now does a server bind queuePort. The next retry reaches it, and the poll waits up
		// to 5 seconds for the line.
		try (Echo echo = new Echo(new ServerSocket(queuePort, 50, LOOPBACK))) {
			assertEquals("queued", echo.lines.poll(5, TimeUnit.SECONDS));
		}
	}

	/** The transports' audit signer signs an audit message (enveloped) with the sample key; a changed message no longer validates. */
	@Test
	void auditSignerSignsAnAuditMessage() throws Exception {
		AuditSigner signer = transport("Plain").getAuditSigner();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document audit = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(
				"<AuditMessage><EventIdentification EventActionCode=\"E\" EventOutcomeIndicator=\"0\"/></AuditMessage>")));
		Document signed = signer.signAudit(audit, stl);
		// The signature is the first element named Signature in the XML signature namespace below
		// the root of the signed document.
		Element signature = (Element) signed.getDocumentElement().getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
		assertNotNull(signature);
		// Whitespace is removed before the search because the Base64 text in the signature may be
		// wrapped over lines. A match shows that the signing certificate is embedded.
		assertTrue(signature.getTextContent().replaceAll("\\s", "").contains(
				java.util.Base64.getEncoder().encodeToString(signer.getSigningCertificate().getEncoded())));
		// Returning without an exception means the signature is valid for the unchanged document.
		signer.validateAudit(signature, stl);

		((Element) signed.getElementsByTagName("EventIdentification").item(0)).setAttribute("EventOutcomeIndicator", "8");
		// The attribute was changed after signing, so validation throws an
		// InternalExternalException whose internal info is SIGNATURE_NOT_VALID.
		InternalExternalException e = assertThrows(InternalExternalException.class, () -> signer.validateAudit(signature, stl));
		assertSame(SExceptionInfoA2R2.SIGNATURE_NOT_VALID, e.getInternal().getInfo());
	}

	/** A loopback echo server: answers each line with the line, counts its connections, keeps the lines and the TLS peer. */
	private static final class Echo implements Closeable {
		private final ServerSocket server;
		/**
		 * Counts the accepted sockets and is read by the pooling test.
		 */
		final AtomicInteger connections = new AtomicInteger();
		/**
		 * Receives each line before it is echoed, so a test can wait on it with poll.
		 */
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		/**
		 * Volatile because a connection thread writes it and the test thread reads it.
		 */
		volatile String peer;

		Echo(ServerSocket server) {
			this.server = server;
			// The accept loop runs until accept throws, which happens when close() closes the
			// server socket.
			new Thread(() -> {
				try {
					while (true) {
						Socket s = server.accept();
						connections.incrementAndGet();
						// Each connection gets its own thread, so an open pooled connection does
						// not block the accept loop.
						new Thread(() -> echo(s)).start();
					}
				} catch (IOException closed) {
				}
			}).start();
		}

		private void echo(Socket s) {
			// The socket is closed when the client ends its stream or an I/O error occurs.
			try (s) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
				OutputStream out = s.getOutputStream();
				if (s instanceof SSLSocket) {
					// Getting the session completes the TLS handshake. If it fails, the
					// IOException ends this connection quietly.
					peer = ((SSLSocket) s).getSession().getPeerPrincipal().getName();
				}
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
					out.write((line + "\n").getBytes(UTF_8));
					out.flush();
				}
			} catch (IOException e) {
			}
		}

		@Override
		public void close() throws IOException {
			// This stops the accept loop only; connection threads run on until their clients
			// close.
			server.close();
		}
	}
}
