package com.lanbelor.fhir.client;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.client.apache.ApacheRestfulClientFactory;

import com.lanbelor.config.interfaces.security.SSLConfig;

import javax.net.ssl.SSLContext;

import org.apache.http.impl.client.HttpClients;

/**
 * A FHIR context whose REST clients connect with the key and trust stores of an SSL configuration.
 */
public class CustomFhirContext extends FhirContext {

	public CustomFhirContext(FhirVersionEnum version) {
		super(version);
	}

	/**
	 * The clients of this context use the TLS setup of sslConfig; null keeps the default one.
	 */
	public void setSSLContext(SSLConfig sslConfig) throws Exception {
		if (sslConfig == null) {
			return;
		}
		SSLContext ctx = SSLContext.getInstance(sslConfig.tlsVersion());
		ctx.init(sslConfig.keyStore().createKeyManagers(sslConfig.algorithm()),
				sslConfig.trustStore().createTrustManagers(sslConfig.algorithm()), null);
		((ApacheRestfulClientFactory) getRestfulClientFactory()).setHttpClient(HttpClients.custom().setSSLContext(ctx).build());
	}
}
