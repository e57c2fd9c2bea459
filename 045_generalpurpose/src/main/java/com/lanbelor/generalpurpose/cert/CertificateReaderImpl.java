package com.lanbelor.generalpurpose.cert;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Reads key material whose format is not known beforehand: a PKCS12 or JKS key store opened
 * with the password, else X.509 certificates (PEM or DER, one or more), which are put as trusted
 * entries into a new key store, each under its subject name.
 */
public class CertificateReaderImpl {

	public KeyStore readUnknownCertificate(File f, char[] pwd) throws Exception {
		return readUnknownCertificate(Files.readAllBytes(f.toPath()), pwd);
	}

	public KeyStore readUnknownCertificate(byte[] data, char[] pwd) throws Exception {
		Exception first = null;
		for (String type : new String[] { "PKCS12", "JKS" }) {
			try {
				KeyStore ks = KeyStore.getInstance(type);
				ks.load(new ByteArrayInputStream(data), pwd);
				return ks;
			} catch (Exception e) {
				if (first == null)
					first = e;
			}
		}
		Collection<? extends Certificate> certs;
		try {
			certs = CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data));
		} catch (Exception e) {
			e.addSuppressed(first);
			throw e;
		}
		if (certs.isEmpty())
			throw new IllegalArgumentException("neither a key store nor a certificate", first);
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(null, pwd);
		for (Certificate c : certs)
			ks.setCertificateEntry(((X509Certificate) c).getSubjectX500Principal().getName(), c);
		return ks;
	}
}
