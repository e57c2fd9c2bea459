package com.lanbelor.susi.security.jwt.handler;

import com.auth0.jwk.Jwk;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectCacheAccess;
import com.lanbelor.cache.entry.ObjectCacheEntry;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.jwtutils.builders.RSACredentials;
import com.lanbelor.security.configuration.IdentityManagement;
import com.lanbelor.security.configuration.IdentityProvider;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.security.jwt.TokenValidationException;
import com.lanbelor.translog.log.msg.STL;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is being used to house the Credentials used for JWT Token
 * Validation, it can be instantiated using only Default Credentials and then
 * Credentials can be provided using the TrustStore configuration OR using
 * Accepted Identity Providers and the configuration, in that case it will
 * retrieve the Credentials from the provider (and put it in the cache).
 * */
public class CredentialsHolder {

	/** RSA Credentials Map keyed by issuer, kid or trust store alias */
	private Map<String, RSACredentials> defaultCredentials = null;

	/** Identity Management Configuration */
	private IdentityManagement identityManagement = null;

	/** For Caching Credentials */
	private SusiBaseCacheProvider credentialsCache = null;

	/**
	 * Constructor
	 * 
	 * @param defaultTrustStore the trustStore for the JWT Token Validation
	 * 
	 * @throws Exception
	 */
	public CredentialsHolder(TrustStoreCfg defaultTrustStore) throws Exception {
		// Without identity management or a cache, only the trust store entries and the
		// single-entry fallback are available.
		this(null, defaultTrustStore, null);
	}

	/**
	 * Constructor
	 * 
	 * @param identityManagement AcceptedIdentityProvider configuration
	 * @param defaultTrustStore  TrustStore configuration
	 * @param credentialsCache   Cache Provider for the JWT Credentials
	 * 
	 * @throws Exception
	 */
	public CredentialsHolder(IdentityManagement identityManagement, TrustStoreCfg defaultTrustStore,
			SusiBaseCacheProvider credentialsCache) throws Exception {
		this(identityManagement, getRSACredentialsFromTrustStore(defaultTrustStore), credentialsCache);
	}

	/**
	 * Constructor
	 * 
	 * @param identityManagement   AcceptedIdentityProvider configuration
	 * @param defaultCredentialMap a Map with RSACredentials
	 * @param credentialsCache     Cache Provider for the JWT Credentials
	 * 
	 * @throws Exception
	 */
	public CredentialsHolder(IdentityManagement identityManagement, Map<String, RSACredentials> defaultCredentialMap,
			SusiBaseCacheProvider credentialsCache) throws Exception {
		this.identityManagement = identityManagement;
		this.defaultCredentials = defaultCredentialMap;
		this.credentialsCache = credentialsCache;
	}

	/**
	 * Method to obtain the corresponding RSACredentials.
	 * 
	 * @return the RSACredentials for the given issuer or kid, or the only
	 *         default one if nothing else is found.
	 * */
	public RSACredentials getCredentials(String idpKey, String kid, STL stl) throws TokenValidationException {

		stl.info("Looking for Credentials for Issuer: " + idpKey);
		RSACredentials ret = defaultCredentials.get(idpKey);
		if (ret == null) {
			stl.info("No Credentials found for Issuer:" + idpKey);
			if (kid != null) {
				stl.info("Looking for Credentials for KID: " + kid);
				ret = defaultCredentials.get(kid);
				if (ret == null) {
					// The remote lookup runs only when a kid is given and both identity management
					// and a cache were supplied.
					if (identityManagement != null && credentialsCache != null) {
						stl.info("No Credentials found for KID:" + kid);
						stl.info("IdentityManagement Configuration and CredentialsCache are NOT null, retrieveCredentials...");
						ret = retrieveCredentials(credentialsCache, kid,
								identityManagement.getIDPEndpointByIssuer(idpKey), stl);
					}
				}
			}
		}
		// A lone configured credential is used whatever the issuer or kid, so a mismatched kid
		// still validates against it.
		if (ret == null && defaultCredentials.size() == 1) {
			stl.info("Can not find Credentials for the provided Issuer and kid, using the default one.");
			ret = defaultCredentials.entrySet().iterator().next().getValue();
		}
		if (ret == null) {
			throw new TokenValidationException(
					"No Credentials can be found for the provided kid:" + kid + " and Issuer " + idpKey, 401);
		}
		return ret;
	}

	/**
	 * This Method is to obtain the RSACredentials from the given
	 * Identity/TrustProvider. No credentials found, then it will call the given
	 * IDP endpoint and try to retrieve remote Credentials and cache the
	 * RSACredentials based on the "kid".
	 * 
	 * @return RSACredentials from Cache or from the JWK endpoint call, null if
	 *         no credentials were found.
	 * */
	private RSACredentials retrieveCredentials(SusiBaseCacheProvider cache, String kid, IdentityProvider IDP, STL stl)
			throws TokenValidationException {
		try {
			// Check if it is what it is expected!
			if (cache == null) {
				throw new IllegalArgumentException("Cache can not be Null");
			}
			if (kid == null) {
				throw new IllegalArgumentException("kid can not be Null");
			}
			if (IDP == null || IDP.getJWKEndpoint() == null) {
				throw new IllegalArgumentException("idpEndpoint can not be Null");
			}

			WSE idpEndpoint = IDP.getJWKEndpoint();

			RSACredentials ret = (RSACredentials) cache.get(kid, stl);

			stl.info((ret != null ? "A" : "NO") + " RSACredentials Found in the Cache");
			if (ret == null) {
				stl.info("NO RSACredentials Found in the Cache, Calling the IDP!");
				// A kid missing from the JWK set gives null, and that null is still cached.
				ret = retrieveCredentials(idpEndpoint, stl).get(kid);
				stl.info("New Caching RSACredentials: " + ret + " for kid: " + kid);
				// Locks the cache object itself so concurrent additions do not interleave; the
				// earlier get is not covered by the lock.
				synchronized (cache) {
					new ObjectCacheAccess(stl, cache).add(new ObjectCacheEntry(kid, ret));
				}
			}
			return ret;
		} catch (Exception e) {
			throw new TokenValidationException("Unable to retrieve Credentials", e, 401);
		}
	}

	/**
	 * Retrieve the RSA Credentials from a given JWK endpoint.
	 */
	private Map<String, RSACredentials> retrieveCredentials(WSE endpoint, STL stl) throws Exception {

		Map<String, RSACredentials> jwks = new HashMap<String, RSACredentials>();

		SusiHttpClient client = new SusiHttpClient(endpoint, stl, "JWK Query", null, true);

		byte[] rsp = client.httpRq(SusiHttpClient.HttpMethod.GET);

		Map<String, Object> jsonRsp = new ObjectMapper().readerFor(Map.class).readValue(rsp);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> keys = (List<Map<String, Object>>) jsonRsp.get("keys");
		if (keys == null || keys.isEmpty()) {
			throw new IllegalArgumentException("No keys found in " + endpoint.toString());
		}

		for (Map<String, Object> values : keys) {
			Jwk jwt = Jwk.fromValues(values);
			jwks.put(jwt.getId(), new RSACredentials(jwt.getPublicKey(), null));
		}

		return jwks;
	}

	/**
	 * A blank alias loads every trust store certificate keyed by its alias. Otherwise only the
	 * named alias is loaded, and a missing certificate raises an exception.
	 */
	private static Map<String, RSACredentials> getRSACredentialsFromTrustStore(TrustStoreCfg trustStore)
			throws Exception {
		Map<String, RSACredentials> ret = null;
		if (trustStore.trustStoreAlias() == null || trustStore.trustStoreAlias().trim().isEmpty()) {
			Enumeration<String> aliases = trustStore.trustStore().aliases();
			if (aliases != null) {
				ret = new HashMap<String, RSACredentials>();
				while (aliases.hasMoreElements()) {
					String alias = aliases.nextElement();
					X509Certificate cert = (X509Certificate) trustStore.trustStore().getCertificate(alias);
					ret.put(alias, new RSACredentials(cert, null));
				}
			}
		} else {
			X509Certificate cert = (X509Certificate) trustStore.trustStore()
					.getCertificate(trustStore.trustStoreAlias());
			if (cert != null) {
				ret = new HashMap<String, RSACredentials>();
				ret.put(trustStore.trustStoreAlias(), new RSACredentials(cert, null));
			}
		}
		if (ret == null) {
			throw new Exception(
					"Unable to obtain a certificate from with the given alias" + trustStore.trustStoreAlias());
		}
		return ret;
	}
}
