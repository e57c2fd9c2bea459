/*
 * verifyCertificateCRLs takes the URIs that getCrlDistributionPoints reads from the certificate,
 * loads each list with downloadCRL, has verifyCRLIssuer confirm that a trusted certificate of the
 * issuer signed it, and only then asks whether the certificate is revoked. The first failure ends
 * the check with an exception; a certificate naming no URI passes without any download. Nothing is
 * cached, so each call fetches the lists again.
 */
package com.lanbelor.susi.security.handler.nhin.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * Checks a certificate against the revocation lists of its CRL distribution points (extension
 * 2.5.29.31), loaded from their URLs (HTTP(S), LDAP).
 */
public class CRLVerifier {

	/** the URLs of the certificate's CRL distribution points, empty when it names none */
	public static List<String> getCrlDistributionPoints(X509Certificate certificate) throws IOException {
		List<String> urls = new ArrayList<String>();
		// getExtensionValue gives the DER OCTET STRING wrapping the extension; parseExtensionValue
		// unwraps it before CRLDistPoint parses it.
		byte[] extension = certificate.getExtensionValue(Extension.cRLDistributionPoints.getId());
		if (extension == null) {
			return urls;
		}
		for (DistributionPoint point : CRLDistPoint.getInstance(JcaX509ExtensionUtils.parseExtensionValue(extension)).getDistributionPoints()) {
			DistributionPointName name = point.getDistributionPoint();
			// Only full names are read; a point given relative to the CRL issuer, or by its CRL
			// issuer alone, adds no URL.
			if (name != null && name.getType() == DistributionPointName.FULL_NAME) {
				for (GeneralName generalName : GeneralNames.getInstance(name.getName()).getNames()) {
					// Other general names, such as directory names, are skipped; a point with both
					// an HTTP and an LDAP URI adds both.
					if (generalName.getTagNo() == GeneralName.uniformResourceIdentifier) {
						urls.add(ASN1IA5String.getInstance(generalName.getName()).getString());
					}
				}
			}
		}
		return urls;
	}

	/**
	 * throws when the certificate is on one of its CRLs, a CRL cannot be loaded or is not signed by the certificate's issuer
	 * among the trusted certificates
	 */
	public static void verifyCertificateCRLs(X509Certificate certificate, X509Certificate[] trusted) throws Exception {
		for (String url : getCrlDistributionPoints(certificate)) {
			X509CRL crl = downloadCRL(url);
			// The signer is checked before isRevoked, so a list that cannot be verified fails the
			// check even when it does not list the certificate.
			verifyCRLIssuer(crl, certificate, trusted, url);
			if (crl.isRevoked(certificate)) {
				throw new CertificateException("the certificate " + certificate.getSubjectX500Principal() + " is revoked by the CRL " + url);
			}
		}
	}

	private static void verifyCRLIssuer(X509CRL crl, X509Certificate certificate, X509Certificate[] trusted, String url) throws CRLException {
		// A CRL whose issuer name differs from the certificate's issuer skips the loop and reaches
		// the exception.
		if (crl.getIssuerX500Principal().equals(certificate.getIssuerX500Principal())) {
			for (X509Certificate issuer : trusted) {
				if (issuer != null && issuer.getSubjectX500Principal().equals(crl.getIssuerX500Principal())) {
					try {
						// Several trusted entries may share the subject name; each is tried until
						// one's public key verifies the signature.
						crl.verify(issuer.getPublicKey());
						return;
					} catch (GeneralSecurityException e) {
						// not signed by this entry, try the next one
					}
				}
			}
		}
		throw new CRLException("the CRL " + url + " is not signed by the issuer " + certificate.getIssuerX500Principal() + " of the trust store");
	}

	private static X509CRL downloadCRL(String url) throws Exception {
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		// LDAP URLs are read through JNDI: the binary attribute certificateRevocationList of the
		// entry the URL names holds the DER-encoded list.
		if (url.startsWith("ldap://") || url.startsWith("ldaps://")) {
			Hashtable<String, String> env = new Hashtable<String, String>();
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL, url);
			DirContext context = new InitialDirContext(env);
			try {
				byte[] crl = (byte[]) context.getAttributes("").get("certificateRevocationList;binary").get();
				return (X509CRL) factory.generateCRL(new ByteArrayInputStream(crl));
			} finally {
				// Closed in finally so the LDAP connection is released even when reading or
				// parsing fails.
				context.close();
			}
		}
		try (InputStream in = new URL(url).openStream()) {
			return (X509CRL) factory.generateCRL(in);
		}
	}
}
