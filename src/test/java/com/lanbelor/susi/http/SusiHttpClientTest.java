/*
 * Starts a JDK HttpServer on a free localhost port that answers /echo with 200 and a JSON object
 * built from the request method, body and X-Test header, and every other path with 404 and a
 * plain-text body. The tests point SusiHttpClient at that peer. One test connects with PUT and
 * then GET on the same client and checks what the peer saw. The other calls httpRq on a missing
 * path and expects an SException that carries the status and the body. The static peer and its
 * base URL are shared by both tests and stopped once after them.
 */
package com.lanbelor.susi.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.sun.net.httpserver.HttpServer;

/**
 * SusiHttpClient against a local peer that echoes the request as JSON on /echo and answers 404 elsewhere.
 */
class SusiHttpClientTest {

	static HttpServer peer;
	static String base;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port, and base is read back from the bound address,
		// so the tests never depend on a fixed port.
		peer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		peer.createContext("/", x -> {
			byte[] in = x.getRequestBody().readAllBytes();
			boolean echo = x.getRequestURI().getPath().equals("/echo");
			// The request body goes into the JSON unescaped, so test bodies must hold no quotes or
			// backslashes; "abc" sent with PUT and header v yields
			// {"method":"PUT","body":"abc","h":"v"}.
			byte[] out = (echo ? "{\"method\":\"" + x.getRequestMethod() + "\",\"body\":\"" + new String(in, StandardCharsets.UTF_8) + "\",\"h\":\""
					+ x.getRequestHeaders().getFirst("X-Test") + "\"}" : "nothing here").getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(echo ? 200 : 404, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		peer.start();
		base = "http://localhost:" + peer.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		peer.stop(0);
	}

	@Test
	void sendsMethodHeadersAndBodyAndReadsTheAnswer() throws Exception {
		SusiHttpClient client = new SusiHttpClient(new WSEImpl(base + "/echo"), new STLSysOut(), "test", null, Map.of("X-Test", "v"), true);
		client.connect(SusiHttpClient.HttpMethod.PUT);
		assertEquals("{\"method\":\"PUT\",\"body\":\"abc\",\"h\":\"v\"}", new String(client.process("abc"), StandardCharsets.UTF_8));
		// The same client is connected again, now with GET, after a processed request; processJson
		// parses the echo so its method field can be read.
		client.connect(SusiHttpClient.HttpMethod.GET);
		assertEquals("GET", client.processJson().getString("method"));
		assertEquals(200, client.lastHttpRspStatus());
	}

	@Test
	void anAnswerOutsideTheSuccessCodesFailsWithItsStatus() {
		SusiHttpClient client = new SusiHttpClient(new WSEImpl(base + "/missing"), new STLSysOut(), "test", null, false);
		SException e = assertThrows(SException.class, () -> client.httpRq(SusiHttpClient.HttpMethod.GET));
		assertEquals(404, client.lastHttpRspStatus());
		assertTrue(e.getMessage().contains("404") && e.getMessage().contains("nothing here"), e.getMessage());
	}
}
