/*
 * Loads a trust store named in configuration and exposes its certificates, the key and chain of an
 * optional alias, and trust managers built from it. afterInitCS resolves the configured path,
 * reads the file bytes unless the path is a directory, decrypts the password, reads the selection
 * mode and alias, and then calls loadTrustStore. loadTrustStore either parses the bytes or merges
 * every file in the directory into one KeyStore, and then fills trustedCertificates according to
 * the mode. The accessors return the fields and lists as they are, so they hold data only after
 * afterInitCS has run.
 */
package com.lanbelor.susi.core.resource.cert;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.generalpurpose.cert.CertificateReaderImpl;
import com.lanbelor.generalpurpose.utils.crypt.SimpleCryptUtil;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class TrustStoreCfgImpl extends SusiResourceImpl implements TrustStoreCfg {

	private static final long serialVersionUID = -2090920722351311635L;

	private static final String HardCodedKeySpecKey = "YOUR_16CHAR_KEY_";

	/**
	 * Chooses what goes into trustedCertificates: ALL_ALIASES takes the certificate of every
	 * alias, ALIAS_CHAIN takes the full chain of the configured alias, and ALIAS_ONLY takes only
	 * that alias's own certificate.
	 */
	public static enum TrustedCertsImpl {
		ALL_ALIASES,
		ALIAS_CHAIN,
		ALIAS_ONLY;
	}

	/**
	 * For a single file this holds the raw file bytes; for a directory it holds the merged store,
	 * encoded again after each file is added.
	 */
	private transient ByteBuffer trustStore;

	private String trustStorePwd;

	private String trustStoreAlias;

	/**
	 * While a directory is being loaded, a null value here marks the first file, which becomes the
	 * base store.
	 */
	private transient KeyStore ts = null;

	private List<X509Certificate> trustStoreAliasCertificateChain = new ArrayList<X509Certificate>();

	private List<X509Certificate> trustedCertificates = new ArrayList<X509Certificate>();

	private PrivateKey trustStoreAliasKey;

	private X509Certificate trustStoreAliasCertificate;

	private TrustedCertsImpl trustedCertsImpl;

	private File trustStorePath = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		String path = getAttrValNotNull("trustStorePath");
		try {
			// A path that starts with the separator is used as it is; any other path is resolved
			// against the working directory, so "certs/ts.jks" becomes "<working
			// dir>/certs/ts.jks".
			if (path.startsWith(File.separatorChar + "")) {
				trustStorePath = new File(path);
			} else {
				trustStorePath = new File(new File(path).getAbsolutePath());
			}
			if (!trustStorePath.isDirectory()) {
				trustStore = ByteBuffer.wrap(FileSystemUtil.readFromFile(trustStorePath));
			}
		} catch (Exception e) {
			throw new CodeSystemException(
					"Unable to read truststore file :" + trustStorePath.getAbsolutePath(), e);
		}

		try {
			// The configured password is stored as encrypted hex and is decrypted with the class's
			// key spec constant.
			trustStorePwd = SimpleCryptUtil.decryptHexPwdFromCfg(getAttrValNotNull("trustStorePwd"), HardCodedKeySpecKey);
		} catch (Exception e) {
			throw new CodeSystemException("Unable to decrypt truststorePwd", e);
		}

		// Defaults to ALL_ALIASES; an unknown name makes valueOf throw IllegalArgumentException,
		// which is not wrapped here.
		trustedCertsImpl = TrustedCertsImpl.valueOf(getAttrVal("trustedCertsImpl", TrustedCertsImpl.ALL_ALIASES.name()));
		trustStoreAlias = getAttrVal("trustStoreAlias", null);
		// A blank alias counts as unset, so the mode checks in loadTrustStore treat it like a
		// missing one.
		if ((trustStoreAlias != null && trustStoreAlias.trim().length() == 0)) {
			trustStoreAlias = null;
		}
		// This call must come last, because loadTrustStore reads the password, the mode and the
		// alias set above.
		loadTrustStore();
	}

	private void loadTrustStore() throws CodeSystemException {

		try {
			if (trustStorePath.isDirectory()) {
				boolean overWriteAlias = getAttrValBool("overWriteAlias", false);
				ArrayList<File> files = new ArrayList<File>();
				FileSystemUtil.convertDirToList(trustStorePath, files, false);
				for (int i = 0; i < files.size(); i++) {
					File file = files.get(i);
					// The first file becomes the base store and is encoded with the same password.
					if (ts == null) {
						ts = new CertificateReaderImpl().readUnknownCertificate(file, trustStorePwd.toCharArray());
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						ts.store(out, trustStorePwd.toCharArray());
						trustStore = ByteBuffer.wrap(out.toByteArray());
					} else {
						KeyStore ks =
								new CertificateReaderImpl().readUnknownCertificate(file, trustStorePwd.toCharArray());
						Enumeration<String> aliases = ks.aliases();
						while (aliases.hasMoreElements()) {
							String alias = aliases.nextElement();
							X509Certificate trustedCert = (X509Certificate) ks.getCertificate(alias);
							boolean exists = ts.containsAlias(alias);
							// alias might already exist
							if (overWriteAlias || !exists) {
								ts.setCertificateEntry(alias, trustedCert);
							} else if (exists) {
								ts.setCertificateEntry(alias + "_" + i, trustedCert);
							}
						}
						// The bytes are refreshed after every merged file, so trustStoreBytes
						// reflects the complete merge once the loop ends.
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						ts.store(out, trustStorePwd.toCharArray());
						trustStore = ByteBuffer.wrap(out.toByteArray());
					}
				}
			} else {
				ts = new CertificateReaderImpl().readUnknownCertificate(trustStore.array(), trustStorePwd.toCharArray());
			}
		} catch (Exception ex) {
			throw new CodeSystemException("Unable to load truststore :" + ex.getMessage(), ex);
		}
		// Every alias adds its certificate here, key entries included; a certificate that is not
		// X509 would fail the cast and end in CodeSystemException.
		if (trustedCertsImpl == TrustedCertsImpl.ALL_ALIASES) {
			try {
				Enumeration<String> aliases = ts.aliases();
				while (aliases.hasMoreElements()) {
					String alias = aliases.nextElement();
					X509Certificate trustedCert = (X509Certificate) ts.getCertificate(alias);
					trustedCertificates.add(trustedCert);
				}
			} catch (KeyStoreException ex) {
				throw new CodeSystemException("Unable to list aliases of trustStore", ex);
			}
		}
		if (trustStoreAlias != null) {
			Certificate[] chain;
			try {
				// Under the KeyStore contract, getCertificateChain returns null unless the alias
				// is a key entry, so an alias naming a plain certificate entry is rejected below.
				chain = ts.getCertificateChain(trustStoreAlias);
			} catch (KeyStoreException e) {
				throw new CodeSystemException("Unable to get certificate chain for truststoreAlias :" + trustStoreAlias,
						e);
			}
			if (chain == null) {
				throw new CodeSystemException("NO certificate chain found for truststoreAlias :" + trustStoreAlias);
			}
			
			for (int j = 0; j < chain.length; j++) {
				trustStoreAliasCertificateChain.add((X509Certificate) chain[j]);
			}
			
			if (trustedCertsImpl == TrustedCertsImpl.ALIAS_CHAIN) {
				trustedCertificates.addAll(trustStoreAliasCertificateChain);
			}
			try {
				// The alias key is read with the same password as the store itself.
				trustStoreAliasKey = (PrivateKey) ts.getKey(trustStoreAlias, trustStorePwd.toCharArray());
			} catch (Exception e) {
				throw new CodeSystemException("Unable to get key from truststore for truststoreAlias :"
						+ trustStoreAlias, e);
			}
			try {
				trustStoreAliasCertificate = (X509Certificate) ts.getCertificate(trustStoreAlias);
				if (trustedCertsImpl == TrustedCertsImpl.ALIAS_ONLY) {
					trustedCertificates.add(trustStoreAliasCertificate);
				}
			} catch (Exception e) {
				throw new CodeSystemException("Unable to get get certificate from truststore for truststoreAlias :"
						+ trustStoreAlias, e);
			}
		} else {
			// Both alias-based modes need an alias, so configuring one of them without an alias
			// stops initialization.
			if (trustedCertsImpl == TrustedCertsImpl.ALIAS_ONLY || trustedCertsImpl == TrustedCertsImpl.ALIAS_CHAIN ) {
				throw new CodeSystemException("trustedCertsImpl :" + trustedCertsImpl + ", but NO trustStoreAlias configured:"
						+ buildCfgHierarchyInfo());
			}
		}
	}



	public ByteBuffer trustStoreBytes() {
		return trustStore;
	}

	public String trustStorePwd() {
		return trustStorePwd;
	}

	public String trustStoreAlias() {
		return trustStoreAlias;
	}

	public String cfgKey() {
		return buildCfgHierarchyInfo();
	}

	/**
	 * Returns the live list, so changes made by a caller also change this object's state.
	 */
	@Override
	public List<X509Certificate> trustStoreAliasCertificateChain() {
		return trustStoreAliasCertificateChain;
	}

	public PrivateKey trustStoreAliasKey() {
		return trustStoreAliasKey;
	}

	@Override
	public X509Certificate trustStoreAliasCertificate() {
		return trustStoreAliasCertificate;
	}

	@Override
	public List<X509Certificate> trustedCertificates() {
		return trustedCertificates;
	}

	/**
	 * Null until afterInitCS has loaded the store.
	 */
	public KeyStore trustStore() {
		return ts;
	}

	/**
	 * The factory is initialized with the whole KeyStore, not with trustedCertificates, so the
	 * returned managers do not depend on trustedCertsImpl. An unknown algorithm or an init failure
	 * is reported as SException with the configuration path.
	 */
	public TrustManager[] createTrustManagers(String algorithm) throws SException {
		TrustManagerFactory tmf;
		try {
			tmf = TrustManagerFactory.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new SException(SExceptionInfo.TrustManagerFactoryAlgorithmNotKnown, algorithm,
					buildCfgHierarchyInfo(), e);
		}
		try {
			tmf.init(trustStore());
		} catch (KeyStoreException e) {
			throw new SException(SExceptionInfo.UnableToInitTrustManagerFactory, algorithm, buildCfgHierarchyInfo(), e);
		}
		return tmf.getTrustManagers();
	}
}
