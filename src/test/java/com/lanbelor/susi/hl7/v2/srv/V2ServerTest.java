package com.lanbelor.susi.hl7.v2.srv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.hl7.v2.client.HL7V2Client;
import com.lanbelor.susi.hl7.v2.client.V2XMLValueValidator;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2ValidatingValueResolver;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.STLRecords;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.susi.DtoDSService;

import ca.uhn.hl7v2.parser.PipeParser;

/**
 * NettyServerMain started through SusiMain with the code system V2ServerTest (the V2Server sample on
 * free ports); the messages are sent with HL7V2Client, the forward queue is the local PostgreSQL.
 */
class V2ServerTest {

	static final Path MESSAGES = Paths.get("spiritCfg/testData/hl7v2");

	static NettyServerMain main;
	static int mainPort;
	static int tlsPort;
	static DatagramSocket audits;
	static Path work;
	static DtoDSService db;

	@RegisterExtension
	final STLRecords stl = new STLRecords(Level.INFO);

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		audits = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		audits.setSoTimeout(5000);
		mainPort = freePort();
		tlsPort = freePort();
		work = dir.resolve("work");
		String cfg = Files.readString(Paths.get(V2ServerTest.class.getResource("/spiritCfg/cs/V2ServerTest/V2ServerTest.xml").toURI()))
				.replace("@MAIN@", "" + mainPort).replace("@PEER@", "" + freePort()).replace("@TLS@", "" + tlsPort)
				.replace("@AUDIT@", "" + audits.getLocalPort()).replace("@WORK@", work.toString());
		Files.writeString(Files.createDirectories(dir.resolve("V2ServerTest")).resolve("V2ServerTest.xml"), cfg);
		System.setProperty("SPIRIT_CODESYSTEM_DIR", dir.toString());
		db = (DtoDSService) SUSICfgAccess.accessResource("V2ServerTest:DtoDatasource");
		try (Connection c = db.getConnection(); Statement s = c.createStatement()) {
			s.execute(new String(V2ServerTest.class.getResourceAsStream("/sql/forward_queue.sql").readAllBytes(), StandardCharsets.UTF_8));
			s.execute("delete from forward_queue where forward_group = 'V2ServerTest'");
		}
		COBClassModelHL7V2Server.init();
		main = new NettyServerMain(new String[] { "V2ServerTest" }, V2Server.class, "V2ServerTest");
		main.start();
	}

	@AfterAll
	static void stop() {
		main.stop();
		audits.close();
		System.clearProperty("SPIRIT_CODESYSTEM_DIR");
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A sample message, segments joined with CR, with each pair of strings replaced. */
	static String message(String file, String... replace) throws Exception {
		String msg = String.join("\r", Files.readAllLines(MESSAGES.resolve(file)));
		for (int i = 0; i < replace.length; i += 2)
			msg = msg.replace(replace[i], replace[i + 1]);
		return msg;
	}

	static String send(String msg) throws Exception {
		return new HL7V2Client("localhost", "" + mainPort, "5000", "10000").send(new STLSysOut(), msg, false);
	}

	@Test
	void adtIsAcknowledgedWithAA() throws Exception {
		String ack = send(message("ADT_A01.hl7", "MSG00001", "T-ACK"));
		assertTrue(ack.startsWith("MSH|^~\\&|SUSI|SUSIFAC|SENDAPP|SENDFAC|") && ack.contains("|ACK^A01^ACK|"), ack);
		assertTrue(ack.endsWith("MSA|AA|T-ACK\r"), ack);
	}

	/** an HL7 character set name (table 0211) that is no legal Java charset name */
	@Test
	void adtWithCharsetIsoIr6IsAcknowledgedWithAA() throws Exception {
		String ack = send(message("ADT_A01.hl7", "MSG00001", "T-IR6", "UNICODE UTF-8", "ISO IR6"));
		assertTrue(ack.endsWith("MSA|AA|T-IR6\r"), ack);
	}

	/** Tls has a trust store: a client with the sample client certificate gets the ACK, a client without one is refused. */
	@Test
	void tlsServerWithTrustStoreRequiresAClientCertificate() throws Exception {
		KeyStore client = KeyStore.getInstance("PKCS12");
		KeyStore trust = KeyStore.getInstance("PKCS12");
		try (InputStream k = new FileInputStream("spiritCfg/config/tls/client.p12"); InputStream t = new FileInputStream("spiritCfg/config/tls/truststore.p12")) {
			client.load(k, "susi-sample".toCharArray());
			trust.load(t, "susi-sample".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(client, "susi-sample".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext withCertificate = SSLContext.getInstance("TLSv1.2");
		withCertificate.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		SSLContext withoutCertificate = SSLContext.getInstance("TLSv1.2");
		withoutCertificate.init(null, tmf.getTrustManagers(), null);
		String msg = message("ADT_A01.hl7", "MSG00001", "T-TLS");
		String ack = sendTls(withCertificate, msg);
		assertTrue(ack.endsWith("MSA|AA|T-TLS\r"), ack);
		assertThrows(IOException.class, () -> sendTls(withoutCertificate, msg));
	}

	/** The message framed (MLLP) over TLS to Tls; the answer up to the end of its frame. */
	static String sendTls(SSLContext ctx, String msg) throws Exception {
		try (SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket("localhost", tlsPort)) {
			s.setSoTimeout(5000);
			s.getOutputStream().write(("\u000b" + msg + "\u001c\r").getBytes(StandardCharsets.UTF_8));
			s.getOutputStream().flush();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			for (int b; (b = s.getInputStream().read()) != -1 && b != 0x1c;)
				if (b != 0x0b)
					answer.write(b);
			return answer.toString(StandardCharsets.UTF_8);
		}
	}

	@Test
	void messageNoFilterAcceptsGetsErrorAck() throws Exception {
		String ack = send(message("SIU_S12.hl7"));
		assertTrue(ack.contains("\rMSA|AE|MSG00004|") && ack.contains("[SUSI-0056] Unable to locate unique transaction"), ack);
		assertTrue(ack.contains("\rERR|^^^207&Application Internal Error&hl70357&&&&"), ack);
	}

	/** With a readable MSH-10 the ACK of a synthetic 2.3 header; without a header a plain text. */
	@Test
	void unparsableMessagesGetErrorAnswers() throws Exception {
		String ack = send(message("UNPARSABLE.hl7"));
		assertTrue(ack.contains("|ACK^^ACK|") && ack.contains("|P|2.3\rMSA|AE|MSG00005|") && ack.contains("The HL7 version 9.9 is not recognized"), ack);
		try (Socket s = new Socket("localhost", mainPort)) {
			s.setSoTimeout(5000);
			s.getOutputStream().write("\u000bHello\u001c\r".getBytes(StandardCharsets.US_ASCII));
			byte[] answer = new byte[1000];
			String text = new String(answer, 0, s.getInputStream().read(answer), StandardCharsets.US_ASCII);
			assertTrue(text.startsWith("Unable to parse InputMessage - error :") && text.contains("no MSH segment found"), text);
		}
	}

	/** V2Filter (attribute with a child validator, the PID-3-4-2 domain rule), V2AddressFilter; V2ByteFilter in oru...(). */
	@Test
	void filtersChooseTheTransaction() throws Exception {
		String ack = send(message("ADT_A01.hl7", "MSG00001", "T-A08", "ADT^A01^ADT_A01", "ADT^A08^ADT_A01"));
		assertTrue(ack.endsWith("MSA|AA|T-A08\r"), ack);
		for (int i = 0; i < 50 && stl.records.stream().noneMatch(r -> r.contains("FINISHED transaction <<<<< 'V2ServerTest/V2Server[Main]/V2Transaction[SwissUpdate]'")); i++)
			Thread.sleep(100); // the log is written after the answer
		assertTrue(stl.records.stream().anyMatch(r -> r.contains("FINISHED transaction <<<<< 'V2ServerTest/V2Server[Main]/V2Transaction[SwissUpdate]'")), stl.records.toString());
		ack = send(message("ADT_A01.hl7", "MSG00001", "T-A05", "ADT^A01^ADT_A01", "ADT^A05^ADT_A05"));
		assertTrue(ack.contains("MSA|AE|T-A05|") && ack.contains("SUSI-0056"), ack);
	}

	/** A V2ValueValidator (segment cache) and a V2XMLValueValidator (message XML) refuse a value. */
	@Test
	void validationRefusesInvalidValues() throws Exception {
		String ack = send(message("ADT_A01.hl7", "MSG00001", "T-SEX", "19800315|M", "19800315|X"));
		assertTrue(ack.contains("MSA|AE|T-SEX|") && ack.contains("[HL7V2S-0030] Value validation failed - [SUSI-0073]")
				&& ack.contains("V2XMLValueValidator[string(//*:PID/*:PID.8)]"), ack);
		ack = send(message("ADT_A01.hl7", "MSG00001", "T-PID", "|4711^^^", "|A4711^^^"));
		assertTrue(ack.contains("MSA|AE|T-PID|") && ack.contains("(received:A4711, regEx :[0-9.]+)"), ack);
	}

	@Test
	void byteReplaceRenamesTheFacilityBeforeParsing() throws Exception {
		String ack = send(message("ADT_A01.hl7", "MSG00001", "T-RPLC", "SENDFAC", "OLDFAC"));
		assertTrue(ack.startsWith("MSH|^~\\&|SUSI|SUSIFAC|SENDAPP|SENDFAC|") && ack.endsWith("MSA|AA|T-RPLC\r"), ack);
	}

	@Test
	void repeatedMessageIdIsRefused() throws Exception {
		String msg = message("ADT_A01.hl7", "MSG00001", "T-TWICE");
		assertTrue(send(msg).endsWith("MSA|AA|T-TWICE\r"));
		String ack = send(msg);
		assertTrue(ack.contains("MSA|AE|T-TWICE|") && ack.contains("[DTO-0001] Duplicate message identifier received"), ack);
	}

	@Test
	void messageIsDumpedToTheWorkDirectory() throws Exception {
		String msg = message("ADT_A01.hl7", "MSG00001", "T-DUMP");
		send(msg);
		try (Stream<Path> files = Files.walk(work.resolve("SUSI/HL7V2"))) {
			assertTrue(files.filter(f -> f.getFileName().toString().matches("ADT_A01_\\d{17}\\.txt")).anyMatch(f -> read(f).equals(msg)));
		}
	}

	static String read(Path f) {
		try {
			return Files.readString(f);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void messageIsQueuedInTheForwardQueue() throws Exception {
		String msg = message("ADT_A01.hl7", "MSG00001", "T-QUEUE");
		send(msg);
		try (Connection c = db.getConnection(); PreparedStatement s = c.prepareStatement(
				"select forward_type, data_file, transaction_id from forward_queue where forward_group = 'V2ServerTest' and position(? in data_file) > 0")) {
			s.setBytes(1, "T-QUEUE".getBytes(StandardCharsets.US_ASCII));
			ResultSet rs = s.executeQuery();
			assertTrue(rs.next());
			assertEquals("HANDLER:ProxyHl7V2", rs.getString(1));
			assertEquals("\u000b" + msg + "\r\u001c\r", new String(rs.getBytes(2), StandardCharsets.UTF_8));
			assertTrue(rs.getString(3).matches("[0-9a-f-]{36}"), rs.getString(3));
		}
	}

	/** The audit of the ADT transaction carries the values of the configured v2 resolvers. */
	@Test
	void resolversGiveTheAuditValues() throws Exception {
		String msg = message("ADT_A01.hl7", "MSG00001", "T-AUDIT", "Muster^Hans", "Audit^Anna", "|M\r", "|F\r");
		send(msg);
		String audit;
		do {
			DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
			audits.receive(p);
			audit = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
		} while (!audit.contains(detail("name", "Audit")));
		assertTrue(audit.contains(detail("pid", "756.1234.5678.97^^^&2.16.756.5.30.1.127.3.10.3&ISO")), audit);
		assertTrue(audit.contains(detail("event", "A01")) && audit.contains(detail("sex", "female")) && audit.contains(detail("kisid", "4711")), audit);
		assertTrue(audit.contains(detail("birth", "" + LocalDate.of(1980, 3, 15).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli())), audit);
		assertTrue(audit.contains(detail("message", Base64.getEncoder().encodeToString(msg.getBytes(StandardCharsets.UTF_8)))), audit);
	}

	static String detail(String type, String value) {
		return "type=\"" + type + "\" value=\"" + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)) + "\"";
	}

	/** The ORU is transformed by the XSL (MSH-5 becomes LAB) and forwarded: the peer's ACK comes back for the sent ID. */
	@Test
	void oruIsTransformedAndForwardedToThePeer() throws Exception {
		String ack = send(message("ORU_R01.hl7", "MSG00002", "T-ORU"));
		assertTrue(ack.startsWith("MSH|^~\\&|LAB|SUSIFAC|LABAPP|LABFAC|") && ack.endsWith("MSA|AA|T-ORU\r"), ack);
	}

	/** The processor forwards the queued ADTs of two patients to Peer, whose ACKs come back, and marks their rows done. */
	@Test
	void queuedAdtsAreForwardedToThePeer() throws Exception {
		send(message("ADT_A01.hl7", "MSG00001", "T-FQ1"));
		send(message("ADT_A01.hl7", "MSG00001", "T-FQ2", "4711^", "4712^", "Muster^Hans", "Meier^Eva", "|M\r", "|F\r"));
		awaitRows("0/0", "T-FQ1", "T-FQ2");
		assertTrue(stl.records.stream().anyMatch(r -> r.contains("/Peer Ack ") && r.contains("patID=4712^")), "" + stl.records);
	}

	/** While Peer is down the rows stay active and their retries rise; once it is back they are forwarded. */
	@Test
	void queuedAdtsWaitForTheUnreachablePeer() throws Exception {
		SusiService peer = (SusiService) new SUSICfgAccess("V2ServerTest").cfg().getCI("Peer");
		peer.stopMainService(new STLSysOut());
		send(message("ADT_A01.hl7", "MSG00001", "T-FQ3"));
		send(message("ADT_A01.hl7", "MSG00001", "T-FQ4", "4711^", "4713^", "Muster^Hans", "Huber^Max"));
		awaitRows("1/[1-9]\\d*", "T-FQ3", "T-FQ4");
		peer.startMainService(new STLSysOut());
		awaitRows("0/[1-9]\\d*", "T-FQ3", "T-FQ4");
	}

	/** A row whose retries pass ForwardDto.MAX_RETRY is read no more: it stays as it is once Peer is back. */
	@Test
	void queuedAdtIsGivenUpAfterMaxRetries() throws Exception {
		SusiService peer = (SusiService) new SUSICfgAccess("V2ServerTest").cfg().getCI("Peer");
		peer.stopMainService(new STLSysOut());
		send(message("ADT_A01.hl7", "MSG00001", "T-FQ5"));
		String givenUp = "1/" + (ForwardDto.MAX_RETRY + 1);
		awaitRows(givenUp, "T-FQ5");
		peer.startMainService(new STLSysOut());
		Thread.sleep(2000);
		awaitRows(givenUp, "T-FQ5");
	}

	/** Waits up to 10 seconds until the forward-queue row of each message is "active/retry" as the regEx says. */
	static void awaitRows(String regEx, String... msgIDs) throws Exception {
		String rows = "";
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			rows = "";
			try (Connection c = db.getConnection(); PreparedStatement s = c.prepareStatement(
					"select active, retry from forward_queue where forward_group = 'V2ServerTest' and position(? in data_file) > 0")) {
				for (String id : msgIDs) {
					s.setBytes(1, id.getBytes(StandardCharsets.US_ASCII));
					ResultSet rs = s.executeQuery();
					rows += (rows.isEmpty() ? "" : ",") + (rs.next() ? rs.getInt(1) + "/" + rs.getInt(2) : "none");
				}
			}
			if (Stream.of(rows.split(",")).allMatch(r -> r.matches(regEx)))
				return;
		}
		throw new AssertionError("forward-queue rows " + rows + " do not match " + regEx);
	}

	static CodeObject rule(String key) throws Exception {
		List<CodeObject> rules = ((CodeObject) new SUSICfgAccess("V2ServerTest").cfg().getCI("ResolverRules")).getChilds();
		return rules.stream().filter(r -> r.getKey().equals(key)).findFirst().orElseThrow();
	}

	static String resolve(String key, String message) throws Exception {
		return ((ValueResolverBase<?>) rule(key)).resolveValue(new V2TransactionData(new STLSysOut(), new PipeParser().parse(message)), null, new STLSysOut());
	}

	@Test
	void resolverRules() throws Exception {
		String adt = message("ADT_A01.hl7");
		assertEquals("4711", resolve("kisPID", adt));
		SException e = assertThrows(SException.class, () -> resolve("unknownDomain", adt));
		assertTrue(e.getMessage().contains("Unable to resolve unique PID with domain"), e.getMessage());
		assertEquals("4700", resolve("mergedPID", adt.replace("ADT^A01^ADT_A01", "ADT^A40^ADT_A39").replace("\rPV1", "\rMRG|4700^^^KIS&1.2.3.4.5&ISO^PI\rPV1")));
		assertEquals(List.of("4711", "756.1234.5678.97"), ((ValueResolverBase<?>) rule("allIDs"))
				.resolveValueList(new V2TransactionData(new STLSysOut(), new PipeParser().parse(adt)), null, new STLSysOut()));
		assertEquals("M", resolve("unmapped", adt));
		e = assertThrows(SException.class, () -> resolve("noSegment", message("ORU_R01.hl7", "|CE|", "|TX|")));
		assertTrue(e.getMessage().contains("Mandatory value"), e.getMessage());
		// both validators read the same OBX: the third one, not the second (FORMATCODE) judged with the third's CE
		assertEquals("urn:ihe:iti:xds-sd:pdf:2008", resolve("formatCode", message("MDM_T02.hl7", "OBX|1|TX|", "OBX|1|CE|CODE^OTHER||other\rOBX|2|TX|")));
		// validateAll="false": a passing global validator (TXA) lets the walk go on to the OBX validator
		assertEquals("urn:ihe:iti:xds-sd:pdf:2008", resolve("documentPdf", message("MDM_T02.hl7")));
	}

	@Test
	void mainsReadTheGivenFile() throws Exception {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream text = new ByteArrayOutputStream(), errors = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true));
		System.setErr(new PrintStream(errors, true));
		try {
			V2ValidatingValueResolver.main(new String[] { MESSAGES.resolve("MDM_T02.hl7").toString() });
			V2XMLValueValidator.main(new String[] { MESSAGES.resolve("ORU_R01.hl7").toString() });
			V2XMLValueValidator.main(new String[] { MESSAGES.resolve("ADT_A01.hl7").toString() });
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		assertTrue(text.toString().startsWith("4711\nurn:ihe:iti:xds-sd:pdf:2008\n") && text.toString().contains("<OBX.5>"), text.toString());
		assertTrue(errors.toString().startsWith("com.lanbelor.exception.SException: [SUSI-0076] Validated value is null"), errors.toString());
	}
}
