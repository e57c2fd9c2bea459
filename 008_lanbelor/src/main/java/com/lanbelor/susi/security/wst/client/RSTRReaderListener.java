/*
 * Callback that receives each SAML assertion wrapped from an RSTR, together with the response and
 * requested-token element it came from.
 */
package com.lanbelor.susi.security.wst.client;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;

import org.opensaml.soap.wstrust.RequestSecurityTokenResponse;
import org.opensaml.soap.wstrust.RequestedSecurityToken;

public interface RSTRReaderListener
{
	
	public void readRSTR(WrappedSAMLAssertion wa,RequestSecurityTokenResponse rstr,RequestedSecurityToken rt) throws SException;
	
}
