/*
 * Reads WS-Trust claim values from the token request and stores them in a container cached on the
 * transaction under "SAMLAttributeResourceContainer". classLoaded collects the SAMLAssertionValue
 * children of the handler configuration once. After that, each execute call reads one claim per
 * collected value, using the transaction's "wsTrustDialect" attribute, and stores it under that
 * value's key.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.security.cfg.resolver.SAMLAssertionValue;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.security.wst.WSTBaseRSTReader;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public final class TokenRequestHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance>
{
	/**
	 * Set by classLoaded, and then only read by execute on each transaction.
	 */
	private   List<SAMLAssertionValue>        SAMLAssertionValues = null;


	/**
	 * Keeps only the configuration children that are SAMLAssertionValue entries.
	 */
	private static final   COBIteratorFilter       COB_FILTER = new COBIteratorFilter()
	{
		@Override
		public boolean matches(CodeObject c)
		{
			return c instanceof SAMLAssertionValue;
		}
	};

	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		IteratorCOB<SAMLAssertionValue>        values = new IteratorCOBImpl<SAMLAssertionValue>(COB_FILTER, handler().getChilds()){};
		SAMLAssertionValues = values.getList();

	}


	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
	{
		SAMLAttributeValueResourceContainer  valuesContainer = (SAMLAttributeValueResourceContainer)trans.data().getCachedObject("SAMLAttributeResourceContainer");
		// The container is created and cached the first time it is needed. Later handlers in the
		// same transaction find the same instance under this name.
		if (valuesContainer == null)
		{
			valuesContainer = new SAMLAttributeValueResourceContainer();
			trans.data().storeCachedObject("SAMLAttributeResourceContainer", valuesContainer);
		}

		String             claimDialect = trans.transaction().getAttrVal("wsTrustDialect");
		WSTBaseRSTReader   objReader = new WSTBaseRSTReader(trans.data(), trans.stl(), trans.location());
		for ( SAMLAssertionValue  v : SAMLAssertionValues)
		{
			// Each configured attribute must be a syntactically valid URI. The error info passed
			// here identifies a claim that cannot be read.
			String   claimValue = objReader.getWSTClaimType(toURI(v.attribute()), claimDialect, SExceptionInfoWSSE.UnableToGetXSPA_ORG_ID);
			trans.stl().trace("TokenRequestHandler.getWSTClaimType: "+v.attribute()+"='"+claimValue+"'");
			valuesContainer.put(v.getKey(), claimValue);
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Converts a URISyntaxException into an unchecked IllegalArgumentException, which propagates
	 * out of execute.
	 */
	private static URI toURI(String uriValue)
	{
	    try
		{
			return new URI(uriValue);
		}
		catch (URISyntaxException e)
		{
			throw new IllegalArgumentException(e);
		}
	}
}
