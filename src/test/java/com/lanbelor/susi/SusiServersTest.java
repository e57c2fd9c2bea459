/*
 * Starts one TestJetty for the class with the SOAP servlets SoapDemo and SoapProxy and the HTTP
 * servlets HttpDemo and HttpProxy of the SusiServersTest configuration. The tests drive them over
 * real HTTP with the JDK client, building requests through envelope, soap12 and post. They check
 * SOAP 1.1 and 1.2 answers with their addressing headers, faults for unknown actions, missing
 * message ids and invalid bodies, and asynchronous ReplyTo handling. Forwarding through the
 * proxies, status reports and a daemon below HttpDemo are also covered; its transactions are
 * caught by the STLRecords extension. The AfterAll checks that stopping Jetty stops that daemon.
 */
package com.lanbelor.susi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.apache.logging.log4j.Level;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.service.ServiceRunningStatus;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.http.SusiHttpServer;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.translog.STLRecords;

/**
 * The SUSI servlets as web.xml deploys them (servlet name = service key, mapping /name/*, SUSI_CS), in an embedded Jetty
 * on a free loopback port, serving the test configuration SusiServersTest.
 */
class SusiServersTest {

	/**
	 * Valid request body with one Text element; the schema test replaces Text with an element
	 * named Wrong to get it rejected.
	 */
	static final String ECHO = "<Echo xmlns=\"urn:susi:sample\"><Text>hello</Text></Echo>";

	/**
	 * Shared by all tests. base comes from TestJetty and ends with "/", so a service name is
	 * simply appended.
	 */
	static TestJetty jetty;
	static String base;

	/**
	 * Collects transaction log records at level INFO for each test; the daemon test searches them
	 * for a monitor run.
	 */
	@RegisterExtension
	final STLRecords stl = new STLRecords(Level.INFO);

	@BeforeAll
	static void start(@TempDir Path csDir) throws Exception {
		jetty = new TestJetty(csDir, "SusiServersTest", "/susi").servlets(SusiSoapServer.class, "SoapDemo", "SoapProxy")
				.servlets(SusiHttpServer.class, "HttpDemo", "HttpProxy").start();
		base = jetty.base;
	}

	@AfterAll
	static void stop() throws Exception {
		// Fetched before Jetty stops; its status is read after the stop.
		SusiService daemon = sysMon();
		jetty.stop();
		assertEquals(ServiceRunningStatus.STOPPED, daemon.status(), "stopping the servlets stops the daemon below HttpDemo");
	}

	/**
	 * Walks the SusiServersTest configuration to the service HttpDemo and then to the object
	 * SysMon below it.
	 */
	static SusiService sysMon() throws Exception {
		return (SusiService) new SUSICfgAccess("SusiServersTest").cfg().filter().service("HttpDemo", false).filter().findObject("SysMon", false);
	}

	/**
	 * Action and MessageID are left out when null, which lets a test send a request without a
	 * message id, or with the action only in a SOAPAction header.
	 */
	static String envelope(String soapNs, String action, String msgId, String body) {
		return "<s:Envelope xmlns:s=\"" + soapNs + "\" xmlns:a=\"http://www.w3.org/2005/08/addressing\"><s:Header>"
				+ (action != null ? "<a:Action>" + action + "</a:Action>" : "") + (msgId != null ? "<a:MessageID>" + msgId + "</a:MessageID>" : "")
				+ "</s:Header><s:Body>" + body + "</s:Body></s:Envelope>";
	}

	/**
	 * SOAP 1.2 requests carry no SOAPAction header; the action travels only in wsa:Action.
	 */
	static HttpResponse<String> soap12(String service, String action, String msgId, String body) throws Exception {
		return post(service, "application/soap+xml; charset=utf-8", null, envelope("http://www.w3.org/2003/05/soap-envelope", action, msgId, body));
	}

	static HttpResponse<String> post(String service, String contentType, String soapAction, String body) throws Exception {
		HttpRequest.Builder rq = HttpRequest.newBuilder(URI.create(base + service)).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofString(body));
		if (soapAction != null) {
			rq.header("SOAPAction", soapAction);
		}
		// Each call uses a new HttpClient.
		return HttpClient.newHttpClient().send(rq.build(), HttpResponse.BodyHandlers.ofString());
	}

	static HttpResponse<String> get(String pathAndQuery) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + pathAndQuery)).build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void soap12RequestGetsTheDummyResponse() throws Exception {
		HttpResponse<String> rsp = soap12("SoapDemo", "urn:susi:sample:Echo", "urn:uuid:soap12", ECHO);
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertTrue(rsp.headers().firstValue("Content-Type").orElse("").contains("application/soap+xml"), rsp.headers().toString());
		// The pattern allows any namespace prefix on EchoResponse and requires status SUCCESS
		// among its attributes; (?s) lets .* span line breaks.
		assertTrue(rsp.body().matches("(?s).*<([a-zA-Z0-9]+:)?EchoResponse [^>]*status=\"SUCCESS\".*"), rsp.body());
		// The response action is the request action with Response appended.
		assertTrue(rsp.body().contains("urn:susi:sample:EchoResponse</"), "response action :" + rsp.body());
		assertTrue(rsp.body().contains("RelatesTo>urn:uuid:soap12<"), "RelatesTo the request :" + rsp.body());
	}

	@Test
	void soap11RequestGetsTheDummyResponse() throws Exception {
		// SOAP 1.1 uses the text/xml content type and a quoted SOAPAction header instead of
		// wsa:Action.
		HttpResponse<String> rsp = post("SoapDemo", "text/xml; charset=utf-8", "\"urn:susi:sample:Echo\"",
				envelope("http://schemas.xmlsoap.org/soap/envelope/", null, "urn:uuid:soap11", ECHO));
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertTrue(rsp.body().matches("(?s).*<([a-zA-Z0-9]+:)?EchoResponse [^>]*status=\"SUCCESS\".*"), rsp.body());
		assertTrue(rsp.body().contains("RelatesTo>urn:uuid:soap11<"), "RelatesTo the request :" + rsp.body());
	}

	@Test
	void unknownActionGetsActionNotSupportedFault() throws Exception {
		HttpResponse<String> rsp = soap12("SoapDemo", "urn:susi:sample:Unknown", "urn:uuid:unknown", ECHO);
		// The fault text names the unsupported action in brackets.
		assertTrue(rsp.body().contains(":ActionNotSupported</") && rsp.body().contains("The [urn:susi:sample:Unknown] cannot be processed"), rsp.body());
	}

	/** a ReplyTo without an address is answered in the HTTP response, as an anonymous one */
	@Test
	void replyToWithoutAddressIsAnsweredSynchronously() throws Exception {
		// An empty Address element is added at the end of the header.
		String rq = envelope("http://www.w3.org/2003/05/soap-envelope", "urn:susi:sample:Echo", "urn:uuid:replyTo", ECHO)
				.replace("</s:Header>", "<a:ReplyTo><a:Address/></a:ReplyTo></s:Header>");
		HttpResponse<String> rsp = post("SoapDemo", "application/soap+xml; charset=utf-8", null, rq);
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertTrue(rsp.body().contains("RelatesTo>urn:uuid:replyTo<") && rsp.body().contains("EchoResponse"), rsp.body());
	}

	/**
	 * a request with a ReplyTo address is answered with 202 and processed by a thread of its own; that thread answers an
	 * unsupported action with a fault to the HTTP response after doPost has returned, which must not reach the requests after it
	 */
	@Test
	void asyncRequestsLeaveTheAnswersAfterThemWhole() throws Exception {
		// A single client lets consecutive requests share a connection, where a late fault written
		// by the processing thread could show up in the next answer.
		HttpClient client = HttpClient.newHttpClient();
		for (int i = 0; i < 10; i++) {
			// The unknown action makes the processing thread answer with a fault, and the ReplyTo
			// address makes the request asynchronous.
			String async = envelope("http://www.w3.org/2003/05/soap-envelope", "urn:susi:sample:Unknown", "urn:uuid:async" + i, ECHO)
					.replace("</s:Header>", "<a:ReplyTo><a:Address>http://localhost:1/replyTo</a:Address></a:ReplyTo></s:Header>");
			// The answer to the async request is not checked; only the synchronous answer that
			// follows it is.
			client.send(HttpRequest.newBuilder(URI.create(base + "SoapDemo")).header("Content-Type", "application/soap+xml; charset=utf-8")
					.POST(HttpRequest.BodyPublishers.ofString(async)).build(), HttpResponse.BodyHandlers.ofString());
			HttpResponse<String> rsp = client.send(HttpRequest.newBuilder(URI.create(base + "SoapDemo")).header("Content-Type", "application/soap+xml; charset=utf-8")
					.POST(HttpRequest.BodyPublishers.ofString(envelope("http://www.w3.org/2003/05/soap-envelope", "urn:susi:sample:Echo", "urn:uuid:after" + i, ECHO))).build(),
					HttpResponse.BodyHandlers.ofString());
			// Ten rounds give a late fault repeated chances to land in a following response.
			assertEquals(200, rsp.statusCode(), rsp.body());
			assertTrue(rsp.body().contains("RelatesTo>urn:uuid:after" + i + "<") && rsp.body().contains("EchoResponse"), rsp.body());
		}
	}

	@Test
	void requestWithoutMessageIdGetsItsFault() throws Exception {
		HttpResponse<String> rsp = soap12("SoapDemo", "urn:susi:sample:Echo", null, ECHO);
		// A missing MessageID gives status 500 with the SOAP-0007 text.
		assertEquals(500, rsp.statusCode(), rsp.body());
		assertTrue(rsp.body().contains("[SOAP-0007] NO soap message ID addressing header"), rsp.body());
	}

	@Test
	void bodyTheSchemaRejectsGetsAFault() throws Exception {
		HttpResponse<String> rsp = soap12("SoapDemo", "urn:susi:sample:Echo", "urn:uuid:invalid", "<Echo xmlns=\"urn:susi:sample\"><Wrong/></Echo>");
		// The fault carries the code SUSI-0033 and names the element Wrong.
		assertTrue(rsp.body().contains(":Fault>") && rsp.body().contains("SUSI-0033") && rsp.body().contains("Wrong"), rsp.body());
	}

	@Test
	void wseSetupForwardsToThePeerAndReturnsItsAnswer() throws Exception {
		// TestJetty writes this run's port in place of @PORT@ in the configuration, so the forward
		// reaches SoapDemo in this same Jetty.
		HttpResponse<String> rsp = soap12("SoapProxy", "urn:susi:sample:Echo", "urn:uuid:forward", ECHO);
		assertEquals(200, rsp.statusCode(), rsp.body());
		assertTrue(rsp.body().contains("dummyResponseBy") && rsp.body().contains("EchoResponse"), "SoapDemo's answer :" + rsp.body());
	}

	@Test
	void aliveAnswersWithStatusReportOnRequest() throws Exception {
		// A plain GET gets a liveness text naming the service.
		HttpResponse<String> rsp = get("HttpDemo");
		assertEquals(200, rsp.statusCode());
		assertTrue(rsp.body().contains("HttpDemo") && rsp.body().contains(" is alive "), rsp.body());
		String json = get("HttpDemo?addStatusReport=true").body();
		// The body has text before the JSON, so parsing starts at the first brace.
		JSONObject report = new JSONObject(json.substring(json.indexOf('{')));
		assertEquals("SUCCESS", report.getString("status"), json);
		// Service states are keyed by configuration path, here
		// SusiServersTest/HttpService[HttpDemo].
		assertEquals("STARTED", report.getJSONObject("SusiServersTest/HttpService[HttpDemo]").getString("state"), json);
		// format=XML returns the same report as an XML StatusReport element.
		String xml = get("HttpDemo?addStatusReport=true&format=XML").body();
		assertTrue(xml.contains("<StatusReport ") && xml.contains("key=\"SusiServersTest/HttpService[HttpDemo]\" state=\"STARTED\""), xml);
	}

	@Test
	void getOnTheSoapServiceListsItsWsdlPorts() throws Exception {
		HttpResponse<String> rsp = get("SoapDemo");
		assertEquals(200, rsp.statusCode());
		assertTrue(rsp.body().contains("{urn:susi:sample}EchoSoap12Port"), rsp.body());
		// The listing links the WSDL at the service's own URL with ?wsdl.
		assertTrue(rsp.body().contains("/susi/SoapDemo?wsdl"), rsp.body());
	}

	@Test
	void httpForwardCopiesTheDestinationsAnswer() throws Exception {
		// HttpProxy forwards the GET to HttpDemo and returns its liveness text.
		HttpResponse<String> rsp = get("HttpProxy");
		assertEquals(200, rsp.statusCode());
		assertTrue(rsp.body().contains("HttpDemo") && rsp.body().contains(" is alive "), rsp.body());
	}

	/** the destination's error status, headers and body are forwarded as they are */
	@Test
	void httpForwardCopiesTheDestinationsErrorAnswer() throws Exception {
		// The query parameters travel with the forward, so testError and failedHttpStatus reach
		// HttpDemo and set the 503 it answers with.
		HttpResponse<String> rsp = get("HttpProxy?testError=boom&failedHttpStatus=503");
		assertEquals(503, rsp.statusCode(), rsp.body());
		assertEquals("nosniff", rsp.headers().firstValue("X-Content-Type-Options").orElse(""), rsp.headers().toString());
		assertTrue(rsp.body().contains("HttpDemo") && rsp.body().contains(" is NOT ok "), rsp.body());
	}

	@Test
	void soapClientMainTalksToTheUrlGiven() throws Exception {
		// main returns normally for a reachable service; for an unknown path the 404 status shows
		// in the exception message.
		SusiSoapClient.main(new String[] { base + "HttpDemo" });
		Exception e = assertThrows(Exception.class, () -> SusiSoapClient.main(new String[] { base + "NoSuchService" }));
		assertTrue(e.getMessage().contains("404"), e.getMessage());
	}

	/** The daemon below HttpDemo starts with HttpDemo's servlet and commits a run of its monitors each second. */
	@Test
	void daemonBelowAServletsServiceRunsTheMonitors() throws Exception {
		assertEquals(ServiceRunningStatus.STARTED, sysMon().status());
		// Polls for up to 30 × 100 ms = 3 s, because the daemon commits a run only once a second
		// and the first may not be logged yet.
		for (int i = 0; i < 30 && stl.records.stream().noneMatch(r -> r.contains("SysMon_Transaction")); i++) {
			Thread.sleep(100);
		}
		// If no run was logged, the assertion message lists every captured record.
		String run = stl.records.stream().filter(r -> r.contains("SysMon_Transaction")).findFirst().orElseThrow(() -> new AssertionError(stl.records));
		// The record names the daemon by its path below the service, and its content includes
		// ThreadMonitor.
		assertTrue(run.contains("HttpService[HttpDemo]/Daemon[SysMon]") && run.contains("content ThreadMonitor"), run);
	}
}
