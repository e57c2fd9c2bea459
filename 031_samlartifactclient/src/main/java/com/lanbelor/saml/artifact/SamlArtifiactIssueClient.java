/*
 * Builds, signs and posts a SAML 2.0 AuthnRequest, then returns the redirect location that the
 * issuer answers with. The constructor fixes the endpoint, the request's issuer, destination and
 * consumer URL, and the signing key pair. Each execute call builds a fresh DOM document, adds the
 * three patient attributes to Extensions, signs it, serialises it and posts it as a form. Calls
 * share only the one HttpClient.
 */
package com.lanbelor.saml.artifact;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.security.signature.xml.XMLDigitalSignature;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Base64;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Asks a SAML artifact issuer for the link (an artifact for the assertion consumer service) of one document of one
 * patient: a signed SAML 2.0 AuthnRequest (issuer, destination, assertion consumer service URL) whose Extensions hold
 * the attributes {@code kvnr}, {@code birthTime} and {@code documentUniqueId}, sent with the HTTP-POST binding
 * (form field SAMLRequest); the issuer answers with a redirect whose Location is the link.
 */
public class SamlArtifiactIssueClient {

	/**
	 * Namespace URIs of the SAML protocol (samlp) and assertion (saml) elements built below.
	 */
	private static final String SAMLP = "urn:oasis:names:tc:SAML:2.0:protocol";
	private static final String SAML = "urn:oasis:names:tc:SAML:2.0:assertion";

	private final WSE endpoint;
	private final String assertionConsumerServiceUrl, issuer, destination;
	private final PrivateKey signingKey;
	private final X509Certificate signingCertificate;
	/**
	 * Redirects are not followed, so the issuer's 3xx answer and its Location header reach
	 * execute.
	 */
	private final HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();

	public SamlArtifiactIssueClient(WSE endpoint, String assertionConsumerServiceUrl, String issuer, String destination,
			PrivateKey signingKey, X509Certificate signingCertificate) {
		this.endpoint = endpoint;
		this.assertionConsumerServiceUrl = assertionConsumerServiceUrl;
		this.issuer = issuer;
		this.destination = destination;
		this.signingKey = signingKey;
		this.signingCertificate = signingCertificate;
	}

	/** @return the location of the issued artifact */
	public String execute(String birthTime, String documentUniqueId, String kvnr, STL stl) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace awareness keeps the namespaces of the elements created below with
		// createElementNS.
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().newDocument();
		Element rq = doc.createElementNS(SAMLP, "samlp:AuthnRequest");
		doc.appendChild(rq);
		// declared, so that the signed canonical form is the one the issuer reads
		rq.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:samlp", SAMLP);
		rq.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:saml", SAML);
		// An XML ID must not start with a digit, which a UUID may do, hence the leading
		// underscore.
		rq.setAttribute("ID", "_" + UUID.randomUUID());
		rq.setAttribute("Version", "2.0");
		// Instant.toString gives UTC in ISO-8601 form, ending in Z.
		rq.setAttribute("IssueInstant", Instant.now().toString());
		rq.setAttribute("Destination", destination);
		rq.setAttribute("AssertionConsumerServiceURL", assertionConsumerServiceUrl);
		rq.setAttribute("ProtocolBinding", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact");
		// Marks ID as a DOM ID attribute, so the request can be found by its ID, as a
		// same-document signature reference needs.
		rq.setIdAttribute("ID", true);
		Element iss = doc.createElementNS(SAML, "saml:Issuer");
		iss.setTextContent(issuer);
		rq.appendChild(iss);
		Element ext = doc.createElementNS(SAMLP, "samlp:Extensions");
		rq.appendChild(ext);
		attribute(ext, "kvnr", kvnr);
		attribute(ext, "birthTime", birthTime);
		attribute(ext, "documentUniqueId", documentUniqueId);
		// Signing comes after all content is added, because any later change to the document would
		// no longer match the signature.
		new XMLDigitalSignature().envelopedSignature(new X509Certificate[] { signingCertificate }, signingKey, doc, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		// Base64 text holds +, / and =, so it is URL-encoded; an unencoded + would be read as a
		// space.
		String form = "SAMLRequest=" + URLEncoder.encode(Base64.getEncoder().encodeToString(out.toByteArray()), StandardCharsets.UTF_8);
		stl.info("SAML artifact request " + rq.getAttribute("ID") + " to " + endpoint.url());
		HttpResponse<String> rsp = http.send(HttpRequest.newBuilder(URI.create(endpoint.url()))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(),
				HttpResponse.BodyHandlers.ofString());
		// Null when the answer has no Location header.
		String location = rsp.headers().firstValue("Location").orElse(null);
		// Only a 3xx status with a location passes: 302/100 is 3, while 200/100 is 2 and throws,
		// with the response body kept in the message.
		if (rsp.statusCode() / 100 != 3 || location == null)
			throw new Exception("SAML artifact issuer answered HTTP " + rsp.statusCode() + " without a location: " + rsp.body());
		stl.info("SAML artifact location: " + location);
		return location;
	}

	/**
	 * Appends one saml:Attribute with the given Name and a single AttributeValue that holds the
	 * value as text.
	 */
	private static void attribute(Element ext, String name, String value) {
		Element a = ext.getOwnerDocument().createElementNS(SAML, "saml:Attribute");
		a.setAttribute("Name", name);
		Element v = ext.getOwnerDocument().createElementNS(SAML, "saml:AttributeValue");
		v.setTextContent(value);
		a.appendChild(v);
		ext.appendChild(a);
	}
}
