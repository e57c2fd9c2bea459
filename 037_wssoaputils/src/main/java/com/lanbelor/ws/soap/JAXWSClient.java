package com.lanbelor.ws.soap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfig;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.handler.Handler;

/**
 * Base of the JAX-WS (jakarta.xml.ws) clients: a subclass hands each port it gets to
 * setConnectionProperties, which points it at the endpoint set here and adds the STL logging
 * handler to its handler chain.
 */
public abstract class JAXWSClient {

	private URL endpoint = null;
	private SOAPSTLLoggingHandler soapHandler = null;
	private SSLSocketFactory sslSocketFactory = null;

	public void setEndpoint(URL endpoint) {
		this.endpoint = endpoint;
	}

	public void setEndpoint(WSE wse) throws MalformedURLException {
		setEndpoint(wse.URL());
	}

	/** TLS of the ports from the key and trust store of the configuration. */
	public void setSSLConfiguration(SSLConfig cfg) throws Exception {
		SSLContext ctx = SSLContext.getInstance(cfg.tlsVersion());
		ctx.init(cfg.keyStore() == null ? null : cfg.keyStore().createKeyManagers(cfg.algorithm()),
				cfg.trustStore() == null ? null : cfg.trustStore().createTrustManagers(cfg.algorithm()), null);
		sslSocketFactory = ctx.getSocketFactory();
	}

	/** The endpoint set; null: the address of the service's WSDL is used. */
	public URL getEndpoint() {
		return endpoint;
	}

	protected void setSoapHandler(SOAPSTLLoggingHandler soapHandler) {
		this.soapHandler = soapHandler;
	}

	/** Whether ports are requested with WS-Addressing (enabled and required); a subclass may switch it on. */
	protected boolean isAddressingFeature() throws SOAPException {
		return false;
	}

	@SuppressWarnings("rawtypes")
	protected void setConnectionProperties(BindingProvider bp) throws SOAPException {
		if (bp == null)
			return;
		if (endpoint != null)
			bp.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpoint.toExternalForm());
		if (sslSocketFactory != null)
			bp.getRequestContext().put("com.sun.xml.ws.transport.https.client.SSLSocketFactory", sslSocketFactory);
		if (soapHandler != null) {
			List<Handler> handlers = new ArrayList<>(bp.getBinding().getHandlerChain());
			if (!handlers.contains(soapHandler)) {
				handlers.add(soapHandler);
				bp.getBinding().setHandlerChain(handlers);
			}
		}
	}
}
