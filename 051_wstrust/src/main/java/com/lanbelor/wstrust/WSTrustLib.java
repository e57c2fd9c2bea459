package com.lanbelor.wstrust;

import com.lanbelor.wstrust.claims.ClaimType;
import com.lanbelor.wstrust.claims.ClaimValue;

import org.apache.wss4j.common.saml.OpenSAMLUtil;
import org.opensaml.core.config.ConfigurationService;
import org.opensaml.core.config.InitializationException;
import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.config.XMLObjectProviderRegistry;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.impl.XSStringMarshaller;
import org.opensaml.core.xml.schema.impl.XSStringUnmarshaller;
import org.opensaml.soap.wstrust.RequestSecurityToken;

/**
 * Start of the WS-Trust library: initialises OpenSAML and registers the builder, marshaller and
 * unmarshaller of the claim elements (ClaimType, ClaimValue) that OpenSAML does not know.
 * WSS4J's first SAML use (OpenSAMLUtil.initSamlEngine) puts a configuration and registry of its own
 * in place, without the WS-Trust objects; it is therefore done first, and OpenSAML's initialisation
 * fills that registry, whichever of them a program uses first.
 */
public final class WSTrustLib {

	private WSTrustLib() {
	}

	/** Initialises OpenSAML and registers the claim elements. */
	public static synchronized void init() throws InitializationException {
		OpenSAMLUtil.initSamlEngine();
		InitializationService.initialize();
		register();
	}

	/**
	 * Makes sure that OpenSAML is initialised with the WS-Trust objects and that the claim elements are
	 * registered (again after another initialisation of OpenSAML); cheap when all is done, so it is
	 * called before each read.
	 */
	public static synchronized void registerOpenSamlFix() {
		if (ConfigurationService.get(XMLObjectProviderRegistry.class) == null
				|| XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(RequestSecurityToken.ELEMENT_NAME) == null) {
			try {
				init();
			} catch (InitializationException e) {
				throw new IllegalStateException("unable to initialize OpenSAML: " + e.getMessage(), e);
			}
		}
		if (!(XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(ClaimType.ELEMENT_NAME) instanceof ClaimType.Builder))
			register();
	}

	private static void register() {
		XMLObjectProviderRegistrySupport.registerObjectProvider(ClaimType.ELEMENT_NAME, new ClaimType.Builder(),
				new ClaimType.Marshaller(), new ClaimType.Unmarshaller());
		XMLObjectProviderRegistrySupport.registerObjectProvider(ClaimValue.ELEMENT_NAME, new ClaimValue.Builder(),
				new XSStringMarshaller(), new XSStringUnmarshaller());
	}
}
