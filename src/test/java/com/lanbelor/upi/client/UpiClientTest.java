/*
 * Starts an embedded Jetty with one SusiSoapServer servlet on a free localhost port, points
 * SPIRIT_CODESYSTEM_DIR at a temporary copy of the UpiTest configuration, and runs Main once so
 * that its written request files exist for every test. The tests read Main's data_ file back and
 * unmarshal it into a Request, sometimes with the VN swapped or a second getInfoPersonRequest
 * added. They send it through UPIConsumer to that servlet and check the Response, the logging
 * handler's stream and STL output, and the SOAP fault for an unanswered VN. The static server,
 * endpoint and mainDir are set once in start and shared by all tests.
 */
package com.lanbelor.upi.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.logging.log4j.Level;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.lanbelor.generalpurpose.utils.reflection.ClassForName;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.STLRecords;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLFacBase;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;

import ch.ech.xmlns.ech_0214._1.Request;
import ch.ech.xmlns.ech_0214._1.Response;
import jakarta.xml.ws.soap.SOAPFaultException;

/**
 * The UPI client: Main's sample request, sent by UPIConsumer to the web sample's UPI stand-in (service UpiSpid, a SusiSoapServer in an
 * embedded Jetty on a free port, configuration UpiTest).
 */
class UpiClientTest {

	/**
	 * Started in start and stopped in stop; every test talks to the same instance.
	 */
	static Server server;
	/**
	 * Built from the port the connector actually bound, so it is only known after connector.open()
	 * in start.
	 */
	static URL endpoint;
	/**
	 * Directory handed to Main; written() lists it and expects exactly one file per prefix.
	 */
	static Path mainDir;

	/**
	 * Instance field, so JUnit's default per-method lifecycle gives each test its own extension
	 * instance; the logging test searches its records.
	 */
	@RegisterExtension
	final STLRecords stlRecords = new STLRecords(Level.DEBUG); // the messages are contents at DEBUG

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		// Opening the connector before server.start() binds the default port 0 to a free port now,
		// so getLocalPort() already returns the real port for the endpoint URL.
		connector.open();
		endpoint = new URL("http://localhost:" + connector.getLocalPort() + "/susi/UpiSpid");
		// Copies the resource to <tmp>/cs/UpiTest/UpiTest.xml; the property set next points at
		// <tmp>/cs, and both happen before server.start() initializes the servlet.
		try (InputStream in = UpiClientTest.class.getResourceAsStream("/spiritCfg/cs/UpiTest/UpiTest.xml")) {
			Files.copy(in, Files.createDirectories(dir.resolve("cs/UpiTest")).resolve("UpiTest.xml"));
		}
		System.setProperty("SPIRIT_CODESYSTEM_DIR", dir.resolve("cs").toString());
		ServletContextHandler context = new ServletContextHandler("/susi");
		// SUSI_CS names the configuration the servlet runs under, matching the UpiTest directory
		// created above.
		context.setInitParameter("SUSI_CS", "UpiTest");
		ServletHolder holder = new ServletHolder("UpiSpid", SusiSoapServer.class);
		// A non-negative init order makes the servlet initialize during server.start() instead of
		// on the first request, so configuration problems show up in start.
		holder.setInitOrder(1);
		context.addServlet(holder, "/UpiSpid/*");
		server.setHandler(context);
		server.start();
		mainDir = Files.createDirectories(dir.resolve("main"));
		// Main runs after the server is up; the tests below only read the files it leaves in
		// mainDir.
		Main.main(new String[] { mainDir.toString() });
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		// Clears the property so later test classes in the same JVM do not see this class's
		// temporary directory.
		System.clearProperty("SPIRIT_CODESYSTEM_DIR");
	}

	/**
	 * Returns the file name, a newline, then the file's contents; it fails the test unless exactly
	 * one file in mainDir starts with prefix, and callers strip the first line to get the XML
	 * back.
	 */
	static String written(String prefix) throws Exception {
		try (Stream<Path> files = Files.list(mainDir)) {
			List<Path> found = files.filter(f -> f.getFileName().toString().startsWith(prefix)).toList();
			assertEquals(1, found.size(), prefix + " files :" + found);
			return found.get(0).getFileName() + "\n" + Files.readString(found.get(0));
		}
	}

	/** Main's sample request, its VN replaced by vn. */
	static Request mainRequest(String vn) throws Exception {
		// replaceFirst removes only the file-name line, because . does not match a newline; the VN
		// is replaced only as whole element text, so passing the original VN leaves the request
		// unchanged.
		String xml = written("data_").replaceFirst("^.*\n", "").replace(">7560455909127<", ">" + vn + "<");
		return (Request) MarshallerProvider.getUPIUnmarshaller(Request.class).unmarshal(new StringReader(xml));
	}

	static UPIConsumer consumer() {
		UPIConsumer consumer = new UPIConsumer();
		consumer.setEndpoint(endpoint);
		return consumer;
	}

	@Test
	void mainWritesTheRequestAndItsEnvelopeUnderOneMessageId() throws Exception {
		String data = written("data_"), envelope = written("envl_");
		// The message id is the text between the prefix and .xml, e.g. data_ABC.xml gives ABC.
		String msgId = data.substring("data_".length(), data.indexOf(".xml"));
		assertTrue(data.contains("messageId>" + msgId + "</") && data.contains("vn>7560455909127</") && data.contains("SPIDCategory>EPD-ID.BAG.ADMIN.CH</")
				&& data.contains("recipientId>T3-CH-24</"), data);
		// The envelope file must carry the same id in its name and in its body, which ties it to
		// the data file.
		assertTrue(envelope.startsWith("envl_" + msgId + ".xml") && envelope.contains("messageId>" + msgId + "</") && envelope.contains("messageType>1021</")
				&& envelope.contains("version=\"1.0\""), envelope);
	}

	@Test
	void querySpidReadsThePersonOfTheAnswer() throws Exception {
		Response rsp = consumer().querySpid(mainRequest("7560455909127"));
		Response.Content.GetInfoPersonResponse person = rsp.getContent().getGetInfoPersonResponse().get(0);
		assertEquals(7560455909127L, person.getPid().getVn());
		assertEquals(List.of("761337610411265304"), person.getPid().getSpid());
		// Joins the four fields into one string so that a failure shows all of them at once.
		assertEquals("Muster Anna 2 1980-03-14", person.getPerson().getOfficialName() + " " + person.getPerson().getFirstName() + " "
				+ person.getPerson().getSex() + " " + person.getPerson().getDateOfBirth());
	}

	@Test
	void twoVnsAreAnsweredWithTwoPersons() throws Exception {
		String xml = written("data_").replaceFirst("^.*\n", "");
		// Matches the first getInfoPersonRequest under any namespace prefix; \1 forces the closing
		// tag to use the same prefix, and (?s) lets .*? span lines.
		Matcher item = Pattern.compile("(?s)<([\\w:]*)getInfoPersonRequest>.*?</\\1getInfoPersonRequest>").matcher(xml);
		assertTrue(item.find(), xml);
		// The copy carrying the second VN is inserted right after the matched element, so the
		// request holds two items in that order.
		xml = xml.substring(0, item.end()) + item.group().replace(">7560455909127<", ">7561234567897<") + xml.substring(item.end());
		Response rsp = consumer().querySpid((Request) MarshallerProvider.getUPIUnmarshaller(Request.class).unmarshal(new StringReader(xml)));
		// The persons come back in request order, the original VN first.
		assertEquals(List.of(7560455909127L, 7561234567897L), rsp.getContent().getGetInfoPersonResponse().stream().map(p -> p.getPid().getVn()).toList());
		assertEquals("Beispiel", rsp.getContent().getGetInfoPersonResponse().get(1).getPerson().getOfficialName());
	}

	@Test
	void loggingHandlerLogsRequestAndResponseToItsStreamAndSTL() throws Exception {
		// The SOAP STL factory is loaded by class name and initialized, then one STL is created
		// for action querySpid for the handler to log into.
		STLFacBase<STL> fac = new ClassForName<STLFacBase<STL>>("com.lanbelor.translog.soap.STLFacSoap", true).instance();
		fac.init(STLType.Frontend, STLDevice.SUSI, STLActor.PdqV3, new STLActorInstance("upi"), null, STLCurrentThreadPolicy.DoNotAddToCurrentThread);
		STL stl = fac.instantiate(new STLAction("querySpid"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		UPIConsumer consumer = consumer();
		// Both sinks are set before the call, so the handler writes each message to the byte
		// stream and to the STL.
		consumer.getSoapLoggingHandler().setOutputStream(out);
		consumer.getSoapLoggingHandler().setLogger(stl);
		consumer.querySpid(mainRequest("7560455909127"));
		// Committed before stlRecords is searched below, where the querySpid record is expected to
		// be present.
		stl.commit();

		String log = out.toString(StandardCharsets.UTF_8);
		// The outgoing header and the request VN must come before the incoming header, and the
		// answer's family name after it.
		int in = log.indexOf("Incoming Message:");
		assertTrue(log.indexOf("Outgoing Message:") < in && log.indexOf("vn>7560455909127<") < in && log.indexOf("Muster") > in, log);
		// If no record matches, it falls back to all records as text, so the next assertion fails
		// while showing what was logged.
		String record = stlRecords.records.stream().filter(r -> r.contains("PdqV3/upi querySpid")).findFirst().orElse(stlRecords.records.toString());
		assertTrue(record.contains("content request Spid Outbound Message") && record.contains("Spid Inbound Message"), record);
	}

	@Test
	void unknownVnComesBackAsTheStandInsFault() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		UPIConsumer consumer = consumer();
		consumer.getSoapLoggingHandler().setOutputStream(out);
		// The configured service has no person for this VN; its fault reaches the caller as
		// SOAPFaultException and the handler logs its fault path to the stream.
		SOAPFaultException fault = assertThrows(SOAPFaultException.class, () -> consumer.querySpid(mainRequest("7560000000001")));
		assertTrue(fault.getMessage().contains("No person with this VN"), fault.getMessage());
		assertTrue(out.toString(StandardCharsets.UTF_8).contains("Fault Handling:"), out.toString(StandardCharsets.UTF_8));
	}
}
