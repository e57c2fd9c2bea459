/*
 * Loads a key store described by configuration and exposes its contents for TLS setup. afterInitCS
 * reads the store file into memory, decrypts the configured password, takes the optional alias and
 * then loads the store. When an alias is set, the certificate chain, private key and leaf
 * certificate for it are extracted once. The accessors and createKeyManagers only return or use
 * this state, so they depend on afterInitCS having completed.
 */
package com.lanbelor.susi.core.resource.cert;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.generalpurpose.cert.CertificateReaderImpl;
import com.lanbelor.generalpurpose.utils.crypt.SimpleCryptUtil;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

public class KeyStoreCfgImpl extends SusiResourceImpl implements KeyStoreCfg {

	private static final long													serialVersionUID		= -2090920722351311635L;
	private static final String												HardCodedKeySpecKey	= "KEYSPEC_KEY_HERE";

	private transient ByteBuffer											keystore;
	private String																		keystorePwd;
	private String																		keystoreAlias;
	private transient KeyStore												ks									= null;
	/**
	 * Filled only when an alias is configured; otherwise it stays empty.
	 */
	private List<X509Certificate>											keystoreAliasCertificateChain		= new ArrayList<>();
	private PrivateKey																keystoreAliasKey;
	private X509Certificate														keystoreAliasCertificate;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		
		// read keystore data
		String path					= getAttrValNotNull("keyStorePath");
		File keyStorePath;
		
		// Handle absolute vs. relative paths
	    if (path.startsWith(File.separatorChar + "")) {
	      keyStorePath = new File(path);
	    } else {
	      keyStorePath = new File(new File(path).getAbsolutePath());
	    }
		
		try {
			this.keystore = ByteBuffer.wrap(FileSystemUtil.readFromFile(keyStorePath));
		} catch (Exception e) {
			throw new CodeSystemException("Unable to read keystore file :" + keyStorePath.getAbsolutePath(), e);
		}
		// decrypt keystore password
		try {
			this.keystorePwd = SimpleCryptUtil.decryptHexPwdFromCfg(getAttrValNotNull("keyStorePwd"), HardCodedKeySpecKey);
			// After decryption the attribute is overwritten with a mask, so later reads of the
			// configuration attributes no longer see the stored value. The decrypted password is
			// kept only in keystorePwd.
			setAttribute("keyStorePwd", "*******");
		} catch (Exception e) {
			throw new CodeSystemException("Unable to decrypt keystorePwd", e);
		} 
		// set keystore alias if available
		this.keystoreAlias = getAttrVal("keyStoreAlias",null);
		// A blank alias such as "  " is treated as absent, so loadKeyStore skips the
		// alias-specific extraction.
		if ((this.keystoreAlias!=null)&&(this.keystoreAlias.trim().length()==0))
			this.keystoreAlias=null;
		
		loadKeyStore();
	}

	/**
	 * reads keyStore and sets alias data if available
	 * 
	 * @throws CodeSystemException
	 */
	private void loadKeyStore() throws CodeSystemException {
		// read keyStore
		try {
			// The in-memory bytes and the decrypted password are handed to CertificateReaderImpl,
			// and any failure is wrapped together with its message.
			this.ks = new CertificateReaderImpl().readUnknownCertificate(this.keystore.array(), this.keystorePwd.toCharArray());
		} catch (Exception e) {
			throw new CodeSystemException("Unable to load keyStore :" + e.getMessage(), e);
		}
		// if the keyStoreAlias is configured pre set chain, certificate and key
		if(this.keystoreAlias!=null){
			// get certificate chain
			Certificate[] chain;
			try {
				chain = this.ks.getCertificateChain(this.keystoreAlias);
			} catch (KeyStoreException e) {
				throw new CodeSystemException("Unable to get certificate chain for keystoreAlias :" + this.keystoreAlias, e);
			}
			// KeyStore returns null when the alias is unknown or holds no certificate chain, and
			// both cases stop initialisation.
			if(chain==null)
				throw new CodeSystemException("NO certificate chain found for keystoreAlias :" + this.keystoreAlias);
			
			// Chain entries keep the order KeyStore returns, with the leaf first, and each entry
			// is cast to X509Certificate.
			for(int j=0;j<chain.length;j++)
				this.keystoreAliasCertificateChain.add((X509Certificate)chain[j]);
			// get key
			try {
				// The key is recovered with the store password, so an entry protected by a
				// different key password fails here.
				this.keystoreAliasKey = (PrivateKey) this.ks.getKey(this.keystoreAlias, this.keystorePwd.toCharArray());
			} catch (Exception e) {
				throw new CodeSystemException("Unable to get key from keyStore for keystoreAlias :" + this.keystoreAlias, e);
			}
			try {
				// The first chain entry becomes the alias certificate. Because a null chain has
				// already stopped initialisation, the fallback lookup runs only for an empty
				// chain.
				if(this.keystoreAliasCertificateChain.size()>0)
					this.keystoreAliasCertificate = this.keystoreAliasCertificateChain.get(0);
				else
					this.keystoreAliasCertificate = (X509Certificate) this.ks.getCertificate(this.keystoreAlias);
			} catch (Exception e) {
				throw new CodeSystemException("Unable to get get certificate from keyStore for keystoreAlias :" + this.keystoreAlias, e);
			}
		}
	}

	public ByteBuffer keyStoreBytes() {
		return this.keystore;
	}

	public String keyStorePwd() {
		return this.keystorePwd;
	}

	public String keyStoreAlias() {
		return this.keystoreAlias;
	}
	
	public String cfgKey(){
	  return getKey();
	}
	
	@Override
	public List<X509Certificate> keystoreAliasCertificateChain(){
		return this.keystoreAliasCertificateChain;
	}
	 
	public PrivateKey keyStoreAliasKey(){
		return this.keystoreAliasKey;
	}
	
	@Override
	public X509Certificate keyStoreAliasCertificate(){
		return this.keystoreAliasCertificate;
	}
	
	public KeyStore keyStore(){
		return this.ks;
	}
	
	/**
	 * Builds key managers for the given algorithm name over the loaded store and its password.
	 * Each JSSE failure is mapped to its own SException code, together with the algorithm and the
	 * configuration path.
	 */
	public KeyManager[] createKeyManagers(String algorithm) throws SException {
		// try to get a key manager factory instance
		KeyManagerFactory kmf;
		try {
			kmf = KeyManagerFactory.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new SException(SExceptionInfo.KeyManagerFactoryAlgorithmNotKnown, algorithm,buildCfgHierarchyInfo(),e);
		}
		// try to init kmf with keystore
		try {
			kmf.init(this.keyStore(), this.keyStorePwd().toCharArray());
		} catch (UnrecoverableKeyException e) {
			throw new SException(SExceptionInfo.KeyStoreKeyNotRecoverable, algorithm,buildCfgHierarchyInfo(),e);
		} catch (KeyStoreException e) {
			throw new SException(SExceptionInfo.UnableToInitKeyManagerFactory, algorithm,buildCfgHierarchyInfo(),e);
		} catch (NoSuchAlgorithmException e) {
			throw new SException(SExceptionInfo.KeyManagerFactoryAlgorithmNotKnown, algorithm,buildCfgHierarchyInfo(),e);
		}
		return kmf.getKeyManagers();
	}
}
