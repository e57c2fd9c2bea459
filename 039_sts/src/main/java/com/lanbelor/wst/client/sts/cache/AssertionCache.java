/*
 * Keeps one SAML assertion per organization id in a concurrent map and returns it, building a new
 * one when none is cached or the cached one will not stay valid for the next 10 seconds.
 * getAssertion does the check and the replacement inside ConcurrentHashMap.compute, so concurrent
 * callers asking for the same organization do not regenerate at the same time. Regeneration puts
 * the organization id and name into fresh transaction data and self-issues an assertion with
 * TokenIssuerUtil. When the configuration asks for it, that assertion is then exchanged at the STS
 * for a generic token. Checked failures inside the remapping function travel out as
 * IllegalArgumentException, and getAssertion turns them back into an SException.
 */
package com.lanbelor.wst.client.sts.cache;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.wst.client.sts.STSSoapClient;
import com.lanbelor.wstrust.claims.ElgaClaims;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.w3c.dom.Element;

/**
 * 
 * the wrapper for create and cache self generate tokens
 *
 */
public class AssertionCache
{
	/**
	 * Keyed by organization id; the constructor creates it as a ConcurrentHashMap so that compute
	 * runs atomically per key.
	 */
	private Map<String, WrappedSAMLAssertion> ASSERTION_CACHE = null;
	private AssertionIssuerConfiguration issuerConfiguration = null;
	
	/**
	 * Fails fast on a missing issuer config or STS endpoint, because regeneration reads both from
	 * the configuration.
	 */
	public AssertionCache(AssertionIssuerConfiguration issuerConfiguration) {
		if (issuerConfiguration == null) {
			throw new IllegalArgumentException("issuerConfiguration Can not be null!");
		}
		if (issuerConfiguration.getIssuerCfg() == null) {
			throw new IllegalArgumentException("Token Issuer Can not be null!");
		}
		if (issuerConfiguration.getStsWse() == null) {
			throw new IllegalArgumentException("STS WSE Can not be null!");
		}
		this.issuerConfiguration = issuerConfiguration;
		this.ASSERTION_CACHE = new ConcurrentHashMap<>();
	}
	
	public WrappedSAMLAssertion getAssertion(String organizationId, String organizationName, STLSoap stl) throws SException {
		WrappedSAMLAssertion assertion = null;
		try {
			// compute hands over the cached value as oldValue: returning it keeps the entry and
			// returning a new object replaces it. If the function throws, the mapping for this key
			// is left as it was. Claims are always passed as null here.
			assertion = ASSERTION_CACHE.compute(organizationId, (organizationKey, oldValue) -> reGenerateAssertion(oldValue, issuerConfiguration, organizationKey, organizationName, null, stl));
		} catch (Throwable t) {
			// look for a wrapped SException in the cause chain
			Throwable th = t;
			SException se = null;
			// Only the causes are inspected, not t itself, and the first SException found wins;
			// e.g. an IllegalArgumentException wrapping an SException rethrows that SException.
			while (th.getCause() != null && se == null) {
				if (th.getCause() instanceof SException) {
					se = (SException)th.getCause();
				}
				th = th.getCause();
			}
			if (se == null) {
				// When no SException is found, th is the deepest cause reached, or t itself when t
				// has no cause.
				se = new SException(SExceptionInfoSTS.UnableToProcessIssueGenericRSTViaSOAPClient, "Can not generate Assertion", (String) null, th);
			}
			throw se;

		}
		return assertion;
	}
	
	private static WrappedSAMLAssertion reGenerateAssertion(WrappedSAMLAssertion oldAssertion, AssertionIssuerConfiguration configuration, String organizationId, String organizationName, ElgaClaims claims, STLSoap stl) {
		try {
			WrappedSAMLAssertion ret = oldAssertion;
			// regenerate if there is no assertion yet or it is not valid for the next 10 seconds
		    if (oldAssertion == null || ! oldAssertion.validFromNow(10000, stl)) {
				
				// A new data object per regeneration; both the token issuer and the STS client
				// receive it with the two organization attributes set.
				SusiTransactionData data = new SusiTransactionDataImpl() {};
				data.storeCachedObject("urn:oasis:names:tc:xspa:1.0:subject:organization-id", organizationId);
				data.storeCachedObject("urn:oasis:names:tc:xspa:1.0:subject:organization", organizationName);
				
				TokenIssuerUtil issuerUtil = new TokenIssuerUtil(configuration.getIssuerCfg(), data, stl);
				ret = (new WrappedSAMLAssertion(issuerUtil.createAssertion(), stl));
							
				// The STS result overwrites ret, so with useRST the cache holds the STS-issued
				// token, not the self-issued one.
				if (configuration.isUseRST()) {
				// AND use this assertion in the assertion element array when wrap the RST document
					STSSoapClient stsClient = new STSSoapClient(configuration.getStsWse(), new Element[] { ret.assertionElement() }, stl, data);
					
					DateTime created = null;
					DateTime expires = null;
					
					// Only a positive lifetime sends a time window; e.g. 300000 gives expires five
					// minutes after now, while 0 leaves both null.
					if (configuration.getAssertionLifeTime() > 0) {
						created = new DateTime();
						expires = created.plusMillis(configuration.getAssertionLifeTime());
					}
					
					ret = stsClient.issueGeneric(configuration.getDialect(), configuration.getTokenType(), claims, created, expires);
				}
				
				// Applied to whichever assertion ended up in ret, self-issued or STS-issued.
				if (configuration.getAssertionType() != null) { 
					ret.type(configuration.getAssertionType());
				}
		    }
			return ret;
		} catch (SException e) {
			// The compute remapping function cannot throw a checked exception, so SException is
			// wrapped here and unwrapped again in getAssertion.
			throw new IllegalArgumentException("Can not generate an Assertion", e);
		}
	}
}
