package com.lanbelor.susi.core.resource.cert;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.security.CRLCfg;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Element "SSLConfig": a TLS set-up for the sides named in "type" (SSLConfigType names, default
 * Client). Its key store, trust store and CRL are the objects named by the attributes "keyStore",
 * "trustStore" and "crl" (looked up from here up the configuration), else its children of these
 * types; each may be absent. "algorithm" (default SunX509) is used for the key and trust manager
 * factories, "tlsVersion" (default TLSv1.2) and "cipherSuites" (a list, default none: the JVM's)
 * for the connection.
 */
public class SSLConfigImpl extends SusiResourceImpl implements SSLConfig {

	private static final long serialVersionUID = 1L;

	private List<SSLConfigType> types = new ArrayList<SSLConfigType>();
	private transient KeyStoreCfg keyStore = null;
	private transient TrustStoreCfg trustStore = null;
	private transient CRLCfg crl = null;
	private String algorithm = null;
	private String tlsVersion = null;
	private List<String> cipherSuites = null;
	private volatile boolean sslSetupDone = false;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		try {
			for (String t : getAttrValStrgList("type", SSLConfigType.Client.name())) {
				types.add(SSLConfigType.valueOf(t));
			}
		} catch (IllegalArgumentException e) {
			throw new CodeSystemException("unknown SSLConfigType in :" + buildCfgHierarchyInfo(), e);
		}
		keyStore = (KeyStoreCfg) part("keyStore", KeyStoreCfg.class);
		trustStore = (TrustStoreCfg) part("trustStore", TrustStoreCfg.class);
		crl = (CRLCfg) part("crl", CRLCfg.class);
		algorithm = getAttrVal("algorithm", "SunX509");
		tlsVersion = getAttrVal("tlsVersion", "TLSv1.2");
		cipherSuites = getAttrValStrgList("cipherSuites", null);
	}

	private Object part(String attribute, Class<?> type) throws CodeSystemException {
		String ref = getAttrVal(attribute, null);
		CodeObject c = ref == null ? filter().findObject(new COBIteratorFilterClass(type), false, true) : resolveHierarchical(ref);
		if (c != null && !type.isInstance(c)) {
			throw new CodeSystemException(attribute + " '" + c.getKey() + "' is no " + type.getSimpleName() + " in :" + buildCfgHierarchyInfo());
		}
		if (c == null && ref != null) {
			throw new CodeSystemException(attribute + " '" + ref + "' NOT found from :" + buildCfgHierarchyInfo());
		}
		return c;
	}

	@Override
	public String cfgKey() {
		return buildCfgHierarchyInfo();
	}

	@Override
	public boolean hasSSLConfigType(SSLConfigType type) {
		return types.contains(type);
	}

	@Override
	public KeyStoreCfg keyStore() {
		return keyStore;
	}

	@Override
	public TrustStoreCfg trustStore() {
		return trustStore;
	}

	@Override
	public CRLCfg crl() {
		return crl;
	}

	@Override
	public String algorithm() {
		return algorithm;
	}

	@Override
	public String tlsVersion() {
		return tlsVersion;
	}

	@Override
	public List<String> cipherSuites() {
		return cipherSuites;
	}

	@Override
	public boolean sslSetupDone() {
		return sslSetupDone;
	}

	@Override
	public void sslSetupDone(boolean done) {
		this.sslSetupDone = done;
	}
}
