package standin.artifact;

import com.lanbelor.security.signature.xml.XMLDigitalSignature;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * STAND-IN for a SAML artifact issuer (an identity provider, a sign-in service that is not rebuilt), a servlet of the web
 * start: takes a signed AuthnRequest by the HTTP-POST binding (form field SAMLRequest), checks its signature and its
 * attributes kvnr, birthTime and documentUniqueId, and answers 303 with the assertion consumer service URL plus a
 * SAML 2.0 artifact (type 0x0004, index 0, SHA-1 of the issuer, 20 random bytes) as Location.
 */
public class ArtifactIssuerStandIn extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private final SecureRandom random = new SecureRandom();

	@Override
	protected void doPost(HttpServletRequest rq, HttpServletResponse rsp) throws IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(Base64.getDecoder().decode(rq.getParameter("SAMLRequest"))));
			Element root = doc.getDocumentElement();
			root.setIdAttribute("ID", true);
			new XMLDigitalSignature().validate((Element) doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0));
			for (String name : new String[] { "kvnr", "birthTime", "documentUniqueId" })
				if (!attributeGiven(root, name))
					throw new IllegalArgumentException("attribute " + name + " missing");
			String issuer = doc.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Issuer").item(0).getTextContent();
			byte[] art = new byte[44];
			art[1] = 4;
			System.arraycopy(MessageDigest.getInstance("SHA-1").digest(issuer.getBytes(StandardCharsets.UTF_8)), 0, art, 4, 20);
			byte[] handle = new byte[20];
			random.nextBytes(handle);
			System.arraycopy(handle, 0, art, 24, 20);
			String acs = root.getAttribute("AssertionConsumerServiceURL");
			rsp.setStatus(303);
			rsp.setHeader("Location", acs + (acs.contains("?") ? "&" : "?") + "SAMLart=" + URLEncoder.encode(Base64.getEncoder().encodeToString(art), StandardCharsets.UTF_8));
		} catch (Exception e) {
			rsp.sendError(400, "invalid SAMLRequest: " + e.getMessage());
		}
	}

	private static boolean attributeGiven(Element root, String name) {
		var attrs = root.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute");
		for (int i = 0; i < attrs.getLength(); i++)
			if (name.equals(((Element) attrs.item(i)).getAttribute("Name")) && !attrs.item(i).getTextContent().isBlank())
				return true;
		return false;
	}
}
