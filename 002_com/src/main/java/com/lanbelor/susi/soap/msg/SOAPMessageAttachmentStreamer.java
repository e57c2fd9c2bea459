package com.lanbelor.susi.soap.msg;

import com.lanbelor.susi.soap.MyMimeBodyPartInputStream;
import com.lanbelor.translog.soap.STLSoap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeader;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPConstants;
import jakarta.xml.soap.SOAPMessage;

/**
 * Sends a SOAP request over an HTTP connection and reads the response as a stream: of a multipart
 * (MTOM) response only the root part becomes the returned SOAPMessage; the attachment parts go one
 * after the other to the AttachmentStreamHandler. Without a handler the response stream is left
 * standing after the root part (remainingStream(), boundary()) for the caller to read.
 */
public class SOAPMessageAttachmentStreamer {
	private InputStream remaining = null;
	private String boundary = null;

	public SOAPMessage stream(STLSoap stl, SOAPMessage rq, HttpURLConnection uc, AttachmentStreamHandler handler) throws Exception {
		if (rq.saveRequired())
			rq.saveChanges();
		uc.setRequestMethod("POST");
		uc.setDoOutput(true);
		for (Iterator<MimeHeader> it = rq.getMimeHeaders().getAllHeaders(); it.hasNext();) {
			MimeHeader h = it.next();
			uc.setRequestProperty(h.getName(), h.getValue());
		}
		try (OutputStream out = uc.getOutputStream()) {
			rq.writeTo(out);
		}
		int status = uc.getResponseCode();
		InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? uc.getInputStream() : uc.getErrorStream();
		String contentType = uc.getContentType();
		stl.debug("streamed SOAP response - HTTP status :" + status + ", content type :" + contentType);
		if (in == null)
			throw new IOException("HTTP status " + status + " without a response body");

		boundary = contentType != null && contentType.toLowerCase(Locale.ROOT).contains("multipart/") ? parameter(contentType, "boundary") : null;
		if (boundary == null) {
			try {
				SOAPMessage rsp = message(contentType, in);
				rsp.getSOAPBody();
				return rsp;
			}
			finally {
				in.close();
			}
		}

		PushbackInputStream pin = new PushbackInputStream(new BufferedInputStream(in), boundary.length() + 8);
		MyMimeBodyPartInputStream root;
		SOAPMessage rsp;
		try {
			String line;
			do {
				line = readLine(pin);
				if (line == null)
					throw new IOException("multipart response without the boundary '" + boundary + "'");
			} while (!line.trim().equals("--" + boundary));

			Map<String, String> headers = readHeaders(pin);
			root = new MyMimeBodyPartInputStream(pin, boundary);
			String type = parameter(contentType, "start-info") != null ? parameter(contentType, "start-info") : headers.get("content-type");
			rsp = message(type, new ByteArrayInputStream(root.readAllBytes()));
			rsp.getSOAPBody();
		}
		catch (Exception e) {
			pin.close();
			throw e;
		}

		if (root.isLastPart()) {
			pin.close();
			return rsp;
		}
		if (handler == null) {
			remaining = pin;
			return rsp;
		}
		try {
			attachments(pin, boundary, handler, stl);
		}
		finally {
			pin.close();
		}
		return rsp;
	}

	/**
	 * hands the parts of a multipart stream, read up to the boundary line of the next part, one after the other to the
	 * handler, up to the last part (the stream stays open)
	 */
	public static void attachments(PushbackInputStream pin, String boundary, AttachmentStreamHandler handler, STLSoap stl) throws Exception {
		boolean last = false;
		while (!last) {
			Map<String, String> headers = readHeaders(pin);
			MyMimeBodyPartInputStream part = new MyMimeBodyPartInputStream(pin, boundary);
			handler.attachment(headers.get("content-id"), headers.get("content-type"), part, stl);
			while (part.read() >= 0)
				;
			last = part.isLastPart();
		}
	}

	/** after stream() without a handler: the response stream behind the root part, null if none */
	public InputStream remainingStream() {
		return remaining;
	}

	/** the boundary of a multipart response */
	public String boundary() {
		return boundary;
	}

	private static SOAPMessage message(String contentType, InputStream in) throws Exception {
		boolean soap12 = contentType == null || contentType.toLowerCase(Locale.ROOT).contains("soap+xml");
		MimeHeaders mh = new MimeHeaders();
		mh.addHeader("Content-Type", soap12 ? SOAPConstants.SOAP_1_2_CONTENT_TYPE : SOAPConstants.SOAP_1_1_CONTENT_TYPE);
		return MessageFactory.newInstance(soap12 ? SOAPConstants.SOAP_1_2_PROTOCOL : SOAPConstants.SOAP_1_1_PROTOCOL).createMessage(mh, in);
	}

	/** the value of a parameter of a header value (quotes removed), null if absent */
	private static String parameter(String value, String name) {
		for (String p : value.split(";")) {
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name))
				return p.substring(eq + 1).trim().replaceAll("^\"|\"$", "");
		}
		return null;
	}

	/** the part headers up to the empty line, names in lower case */
	private static Map<String, String> readHeaders(PushbackInputStream in) throws IOException {
		Map<String, String> headers = new HashMap<>();
		for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
			int c = line.indexOf(':');
			if (c > 0)
				headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
		}
		return headers;
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c = in.read();
		if (c < 0)
			return null;
		for (; c >= 0 && c != '\n'; c = in.read())
			if (c != '\r')
				sb.append((char) c);
		return sb.toString();
	}
}
