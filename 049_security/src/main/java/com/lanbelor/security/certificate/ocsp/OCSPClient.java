/*
 * Checks one certificate's revocation status over OCSP. A caller stores the certificate for its
 * thread with setCertificateToCheck, then calls checkValidity on the same thread. checkValidity
 * finds the issuer among the trusted certificates of the security configuration and reads the
 * responder URL from the certificate's Authority Information Access extension. It then posts a DER
 * request and reads the status only after the response signature is verified. Because the
 * certificate is held per thread, the single shared instance can serve several threads at once.
 */
package com.lanbelor.security.certificate.ocsp;

import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.security.configuration.SecurityConfiguration;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Asks the OCSP responder named in the Authority Information Access of a certificate (RFC 6960)
 * whether the certificate is revoked. The issuer certificate comes from the trust store of the
 * {@link SecurityConfiguration}; the answer must be signed by the issuer or by a responder
 * certificate the issuer signed for OCSP.
 */
public final class OCSPClient {

	private static final OCSPClient instance = new OCSPClient();

	/** the certificate each thread set, so that threads sharing the instance check their own */
	private final ThreadLocal<X509Certificate> certificate = new ThreadLocal<>();

	private OCSPClient() {
	}

	public static OCSPClient getInstance() {
		return instance;
	}

	public void setCertificateToCheck(X509Certificate certificate) {
		this.certificate.set(certificate);
	}

	/**
	 * @return true when the responder answers "good", false for "revoked" or "unknown"
	 * @throws Exception when there is no responder, it cannot be asked, or its answer is not valid
	 */
	public boolean checkValidity() throws Exception {
		// Must have been set on this thread by setCertificateToCheck; with none, the lookups below
		// throw a NullPointerException.
		X509Certificate certificate = this.certificate.get();
		X509Certificate issuer = issuer();
		String url = responderUrl();
		// The ID hashes the issuer's name and public key with SHA-1 and adds the serial number;
		// the same ID later picks this certificate's entry out of the answer.
		CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
				new JcaX509CertificateHolder(issuer), certificate.getSerialNumber());
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/ocsp-request");
		// Try-with-resources closes the request body before getInputStream opens the response.
		try (OutputStream out = connection.getOutputStream()) {
			out.write(new OCSPReqBuilder().addRequest(id).build().getEncoded());
		}
		OCSPResp response;
		try (InputStream in = connection.getInputStream()) {
			response = new OCSPResp(in.readAllBytes());
		}
		// A non-successful status, such as a malformed request or try later, carries no response
		// body, so it is raised as an error rather than read as a revocation.
		if (response.getStatus() != OCSPResp.SUCCESSFUL) {
			throw new Exception("the OCSP responder " + url + " answered with status " + response.getStatus());
		}
		BasicOCSPResp basic = (BasicOCSPResp) response.getResponseObject();
		// checkSigned throws unless the issuer or a delegated responder signed the answer, so no
		// status is read from an unverified answer.
		checkSigned(basic, issuer);
		for (SingleResp single : basic.getResponses()) {
			if (single.getCertID().equals(id)) {
				// A nextUpdate in the past makes the answer stale; with no nextUpdate the answer
				// is taken as current.
				if (single.getNextUpdate() != null && single.getNextUpdate().before(new Date())) {
					throw new Exception("the answer of the OCSP responder " + url + " is out of date");
				}
				return single.getCertStatus() == CertificateStatus.GOOD;
			}
		}
		// Reached when the answer lists only other certificates, or none.
		throw new Exception("the answer of the OCSP responder " + url + " holds no status of " + certificate.getSubjectX500Principal());
	}

	private X509Certificate issuer() throws Exception {
		X509Certificate certificate = this.certificate.get();
		TrustStoreCfg trustStore = SecurityConfiguration.getInstance().getConfiguration().getTrustStore();
		if (trustStore != null) {
			for (X509Certificate candidate : trustStore.trustedCertificates()) {
				// Several trusted certificates may share the issuer name; the signature check
				// keeps the one whose key actually signed the certificate.
				if (candidate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
					try {
						certificate.verify(candidate.getPublicKey());
						return candidate;
					} catch (GeneralSecurityException e) {
						// another certificate of the same name
					}
				}
			}
		}
		throw new Exception("the issuer of " + certificate.getSubjectX500Principal() + " is not in the trust store of the security configuration");
	}

	private String responderUrl() throws Exception {
		X509Certificate certificate = this.certificate.get();
		// getExtensionValue returns the extension wrapped in an OCTET STRING, which
		// parseExtensionValue unwraps before the AIA parse.
		byte[] extension = certificate.getExtensionValue(Extension.authorityInfoAccess.getId());
		if (extension != null) {
			for (AccessDescription description : AuthorityInformationAccess.getInstance(JcaX509ExtensionUtils.parseExtensionValue(extension))
					.getAccessDescriptions()) {
				// Only an id-ad-ocsp entry holding a URI qualifies; caIssuers entries and other
				// name forms are skipped, and the first match wins.
				if (AccessDescription.id_ad_ocsp.equals(description.getAccessMethod())
						&& description.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier) {
					return ASN1IA5String.getInstance(description.getAccessLocation().getName()).getString();
				}
			}
		}
		throw new Exception("no OCSP responder in the certificate " + certificate.getSubjectX500Principal());
	}

	private static void checkSigned(BasicOCSPResp basic, X509Certificate issuer) throws Exception {
		ContentVerifierProvider byIssuer = new JcaContentVerifierProviderBuilder().build(issuer.getPublicKey());
		// An answer signed directly with the issuer key is accepted at once.
		if (basic.isSignatureValid(byIssuer)) {
			return;
		}
		for (X509CertificateHolder responder : basic.getCerts()) {
			ExtendedKeyUsage usage = ExtendedKeyUsage.fromExtensions(responder.getExtensions());
			// A delegated responder must carry the OCSP-signing extended key usage, be signed by
			// the issuer, and have signed the answer itself.
			if (usage != null && usage.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning) && responder.isSignatureValid(byIssuer)
					&& basic.isSignatureValid(new JcaContentVerifierProviderBuilder().build(responder))) {
				return;
			}
		}
		throw new Exception("the OCSP answer is not signed by the issuer " + issuer.getSubjectX500Principal() + " or its responder");
	}
}
