package com.lanbelor.hl7.v3.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.clients.V3Client;
import com.lanbelor.hl7v3.clients.XCPDInitiatingGateway;
import com.lanbelor.hl7v3.clients.response.PixResponse;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.extractor.CrossGatewayPatientDiscoveryExtractor;
import com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.log.msg.STLSysOut;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 011's HL7 v3 handlers as SOAP services in an embedded Jetty, in front of the file-based peer Hl7V3Peer.
 */
class Hl7V3HandlerTest
{
	static final String CS = "Hl7V3HandlerTest";
	static Server server;
	static String base;

	@BeforeAll
	static void start(@TempDir Path csDir) throws Exception
	{
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		connector.open();
		base = "http://localhost:" + connector.getLocalPort() + "/susi/";
		try(InputStream in = Hl7V3HandlerTest.class.getResourceAsStream("/spiritCfg/cs/" + CS + "/" + CS + ".xml"))
		{
			Files.writeString(Files.createDirectories(csDir.resolve(CS)).resolve(CS + ".xml"),
					new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@PORT@", "" + connector.getLocalPort()));
		}
		System.setProperty("SPIRIT_CODESYSTEM_DIR", csDir.toString());
		ServletContextHandler context = new ServletContextHandler("/susi");
		context.setInitParameter("SUSI_CS", CS);
		for(String service : new String[] { "Hl7V3Peer", "PdqPix", "PixFilter", "XcpdIg", "PacsPix", "EpdPix" })
		{
			ServletHolder holder = new ServletHolder(service, SusiSoapServer.class);
			holder.setInitOrder(1);
			context.addServlet(holder, "/" + service + "/*");
		}
		server.setHandler(context);
		server.start();
	}

	@AfterAll
	static void stop() throws Exception
	{
		server.stop();
		System.clearProperty("SPIRIT_CODESYSTEM_DIR");
	}

	static <T extends V3Client<?, ?>> T client(T client, String path) throws Exception
	{
		client.setEndpoint(new URL(base + path));
		client.setSender(IdentifierCreator.createIdentifier("1.2.3.999.10", null), IdentifierCreator.createIdentifier("1.2.3.999.11", null));
		client.setReceiver(IdentifierCreator.createIdentifier("1.2.3.999.20", null), IdentifierCreator.createIdentifier("1.2.3.999.21", null));
		client.getSoapLoggingHandler().setLogger(new STLSysOut());
		return client;
	}

	static List<String> extensions(List<II> ids)
	{
		return ids.stream().map(II::getExtension).collect(Collectors.toList());
	}

	@Test
	void pdqWithPixQueryTrigger() throws Exception
	{
		PdqV3Consumer pdq = client(new PdqV3Consumer(), "PdqPix");
		pdq.addId(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"));
		PRPAIN201306UV02 rsp = pdq.findCandidatesQuerySend(pdq.findCandidatesQueryParse());
		// the PDQ patient (4711, K-0815) with the PIX manager's ids appended
		assertEquals(List.of("4711", "4711", "K-0815", "K-0815"), extensions(PatientExtractor.extractGroupedIDs(FindCandidatesResponseExtractor.extractPatient(rsp, 0))));
	}

	@Test
	void identifierFilter() throws Exception
	{
		PixResponse rsp = client(new PixV3Consumer(), "PixFilter").getIdentifiersQuery(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"), null);
		assertTrue(rsp.isSuccess());
		assertEquals(List.of("4711"), extensions(rsp.getPatientIds()));
	}

	@Test
	void xcpdTwoCommunities() throws Exception
	{
		PdqV3Consumer pdq = client(new PdqV3Consumer(), "XcpdIg");
		pdq.addId(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"));
		PRPAIN201306UV02 rsp = client(new XCPDInitiatingGateway(), "XcpdIg").crossGatewayPatientDiscoverySend(pdq.findCandidatesQueryParse());
		assertEquals("OK", rsp.getControlActProcess().getQueryAck().getQueryResponseCode().getCode());
		// one patient from each community's responding gateway, merged with the home community id of its answer
		assertEquals(List.of("1.2.3.999.20", "1.2.3.999.20"), rsp.getControlActProcess().getSubject().stream()
				.map(CrossGatewayPatientDiscoveryExtractor::extractHomeCommunityID).collect(Collectors.toList()));
	}

	static String pacs(String body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection)new URL(base + "PacsPix").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		c.setRequestProperty("SOAPAction", "\"urn:emds:rfc:GetRegionalId\"");
		c.getOutputStream().write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
				+ "<s:Header><a:MessageID>urn:uuid:pacs-1</a:MessageID></s:Header><s:Body><tns:GetRegionalId xmlns:tns=\"urn:emds:rfc\">" + body
				+ "</tns:GetRegionalId></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
		try(InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void pacsPixQuery() throws Exception
	{
		String found = pacs("<tns:pid>4711</tns:pid><tns:hid>2</tns:hid>");
		assertTrue(found.contains("<tns:status>0</tns:status>") && found.contains("<tns:regionalId>K-0815</tns:regionalId>"), found);
		String unknownHid = pacs("<tns:pid>4711</tns:pid><tns:hid>7</tns:hid>");
		assertTrue(unknownHid.contains("<tns:status>2</tns:status>") && unknownHid.contains("No domain could be found for the provided hid"), unknownHid);
	}

	@Test
	void epdPixQueryNeedsDataSource() throws Exception
	{
		PixV3Consumer pix = client(new PixV3Consumer(), "EpdPix");
		Exception e = assertThrows(Exception.class, () -> pix.getIdentifiersQuerySend(pix.getIdentifiersQueryParse(IdentifierCreator.createIdentifier("1.2.40.0.34.99.1", "4711"), null)));
		assertTrue(e.getMessage().contains("DataSource section must be specified!"), e.getMessage());
	}
}
