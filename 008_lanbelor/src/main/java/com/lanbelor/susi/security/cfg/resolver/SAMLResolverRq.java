package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;

import java.util.Map;

/**
 * Request parameters passed to the SAML value resolvers.
 */
public class SAMLResolverRq {
	
	/** allowInputAssertionReceivedFromSTS is used to define whether or not an assertion received
	 *  from the Security Token Service should be accepted for the mapping of the SAML Values. 
	 *  The default value is <code>false</code>. */
	private boolean allowInputAssertionReceivedFromSTS = false;
	/**
	 * Both flags default to false, so checkInputAssertionAllowed rejects non-valid assertions
	 * unless a flag is set.
	 */
	private boolean allowInputAssertionUnvalidated = false;
	/**
	 * When true, any non-valid assertion is accepted, regardless of the other two flags.
	 */
	private boolean  allowInputAssertionInvalid = false;
	/** Define the assertion which should be used instead of the one from the {@link SAMLAssertionContainer} */
	private WrappedSAMLAssertion ass = null;
	/** Define the data map which is used by resolvers such as {@link SAMLTokenIssuerValue} */	
	private Map<?, ?> instanceDataMap = null;
	/** creates a new instance */	
	public SAMLResolverRq(boolean allowInputAssertionReceivedFromSTS, boolean allowInputAssertionUnvalidated, WrappedSAMLAssertion ass, Map<?, ?> instanceDataMap) {
		// This constructor leaves allowInputAssertionInvalid false.
		this.ass = ass;
		this.instanceDataMap = instanceDataMap;
		this.allowInputAssertionReceivedFromSTS = allowInputAssertionReceivedFromSTS;
		this.allowInputAssertionUnvalidated = allowInputAssertionUnvalidated;
	}
	/** creates a new instance */	
	public SAMLResolverRq(boolean allowInputAssertionReceivedFromSTS, boolean allowInputAssertionUnvalidated, boolean allowInputAssertionInvalid,
				WrappedSAMLAssertion ass, Map<?, ?> instanceDataMap) {
			this.ass = ass;
			this.instanceDataMap = instanceDataMap;
			this.allowInputAssertionReceivedFromSTS = allowInputAssertionReceivedFromSTS;
			this.allowInputAssertionUnvalidated = allowInputAssertionUnvalidated;
			this.allowInputAssertionInvalid = allowInputAssertionInvalid;
		}

	/**
	 * @return the allowInputAssertionReceivedFromSTS
	 */
	public boolean allowInputAssertionReceivedFromSTS() {
		return this.allowInputAssertionReceivedFromSTS;
	}
	/**
	 * @return the allowInputAssertionUnvalidated
	 */
	public boolean allowInputAssertionUnvalidated() {
		return this.allowInputAssertionUnvalidated;
	}
	/**
	 * @return the allowInputAssertionInvalid
	 */
	public boolean allowInputAssertionInvalid() {
		return this.allowInputAssertionInvalid;
	}
	/**
	 * @return the ass
	 */
	public WrappedSAMLAssertion assertion() {
		// May be null. SAMLAssertionValue then takes the assertion from the
		// SAMLAssertionContainer.
		return this.ass;
	}
	/**
	 * @return the instanceDataMap
	 */
	public Map<?, ?> instanceDataMap() {
		return this.instanceDataMap;
	}
	
}
