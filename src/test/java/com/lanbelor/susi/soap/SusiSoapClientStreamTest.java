/*
 * Checks that SusiSoapClient reads an MTOM multipart response in two modes against a local
 * HttpServer peer. The peer rebuilds the request, copies its message ID into a reply and adds two
 * text attachments. In the first mode a FileContainerStreamHandler writes each attachment to a
 * file. In the second mode the client leaves the attachments unread in an input stream for the
 * caller.
 */
package com.lanbelor.susi.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.soap.msg.FileContainerStreamHandler;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xml.reader.XmlReader;
import com.sun.net.httpserver.HttpServer;

import jakarta.activation.DataHandler;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPConstants;
import jakarta.xml.soap.SOAPMessage;

/**
 * SusiSoapClient reading an MTOM response as a stream, from a local peer that answers with two
 * attachments (the first holds a line that starts like a delimiter).
 */
class SusiSoapClientStreamTest {

	/**
	 * A content line that begins with "--" could be taken for a part delimiter. The test checks
	 * that it arrives whole in the file and in the stream.
	 */
	static final String FIRST = "first\r\n--not the boundary";

	@Test
	void attachmentsGoToTheHandlerOrStayInTheStream(@TempDir Path dir) throws Exception {
		// Port 0 lets the system choose a free port; the client URL reads the port back from the
		// server address.
		HttpServer peer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		peer.createContext("/", x -> {
			try {
				MimeHeaders h = new MimeHeaders();
				h.addHeader("Content-Type", x.getRequestHeaders().getFirst("Content-Type"));
				// The request is rebuilt with its own Content-Type, which carries the multipart
				// boundary, so that its SOAP header can be read.
				SOAPMessage rq = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(h, x.getRequestBody());
				// The reply carries the message ID taken from the request's SOAP header and two
				// attachments with content IDs a1 and a2.
				SOAPMessage rsp = new SoapMessageCreator().createSoapAttachment(
						new SoapParameter(new SoapEndpoint("to", SOAPConstants.SOAP_1_2_PROTOCOL), "urn:t:rsp", null, STLSoapUtil.getSOAPHeaderMsgID(rq.getSOAPHeader(), true), null),
						new XmlReader().read("<R xmlns='urn:t'/>"), new SoapAttachment[] { new SoapAttachment(new DataHandler(FIRST, "text/plain"), "text/plain", "<a1>"),
								new SoapAttachment(new DataHandler("second", "text/plain"), "text/plain", "<a2>") });
				// The message is written to a buffer first so that its length is known before
				// sendResponseHeaders is called.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				rsp.writeTo(out);
				// The Content-Type comes from the built message because it holds the boundary that
				// the client needs to split the parts.
				x.getResponseHeaders().add("Content-Type", rsp.getMimeHeaders().getHeader("Content-Type")[0]);
				x.sendResponseHeaders(200, out.size());
				x.getResponseBody().write(out.toByteArray());
			}
			catch (Exception e) {
				// A length of -1 sends the status with no body.
				x.sendResponseHeaders(500, -1);
			}
			x.close();
		});
		peer.start();
		try {
			// The "/mtom" path falls under the peer's "/" context.
			WSEImpl wse = new WSEImpl("http://localhost:" + peer.getAddress().getPort() + "/mtom");
			SusiSoapClient toFiles = new SusiSoapClient(wse, null, SusiHttpService.coreStlSoap(getClass(), new STLAction("test")));
			FileContainerStreamHandler files = new FileContainerStreamHandler(dir.toFile());
			// With the ID "doc", the first attachment goes to the file "doc" and the second to
			// "doc_2", as the asserts below read them.
			files.setID("doc");
			toFiles.setFileContainerStreamHandler(files);
			SoapRsp rsp = toFiles.processSoapMultipart(new XmlReader().read("<Q xmlns='urn:t'/>").getDocumentElement(), "urn:t:rq", new ArrayList<>());
			// The SOAP body is still parsed in this mode; its first child is the R element of the
			// reply.
			assertEquals("R", rsp.soap().getSOAPBody().getFirstChild().getLocalName());
			assertEquals(FIRST, Files.readString(dir.resolve("doc")));
			assertEquals("second", Files.readString(dir.resolve("doc_2")));

			SusiSoapClient streaming = new SusiSoapClient(wse, null, SusiHttpService.coreStlSoap(getClass(), new STLAction("test")));
			// In this mode the attachments are not consumed. What follows the SOAP part is left in
			// getStreamingInputstream, and its boundary is in getStreamingBoundary.
			streaming.setInputstreaming();
			streaming.processSoapMultipart(new XmlReader().read("<Q xmlns='urn:t'/>").getDocumentElement(), "urn:t:rq", new ArrayList<>());
			// ISO-8859-1 maps each byte to one char, so any bytes in the rest turn into a string
			// without loss.
			String rest = new String(streaming.getStreamingInputstream().readAllBytes(), StandardCharsets.ISO_8859_1);
			// The stream begins at the headers of the first attachment, just after the SOAP root
			// part and its following boundary line.
			assertTrue(rest.startsWith("Content-Type: text/plain") && rest.contains(FIRST), rest);
			// The stream runs to the end of the message, so it ends with the closing delimiter
			// "--boundary--".
			assertTrue(rest.trim().endsWith("--" + streaming.getStreamingBoundary() + "--"), rest);
		}
		finally {
			// A delay of 0 stops the peer at once, even when an assert has failed.
			peer.stop(0);
		}
	}
}
