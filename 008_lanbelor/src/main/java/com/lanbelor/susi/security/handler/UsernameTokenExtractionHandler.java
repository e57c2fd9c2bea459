/*
 * Extracts WS-Security UsernameToken elements from the SOAP header of the current phase, request
 * or response, and checks their count against configured bounds. execute runs getSoapHeader, then
 * getUserNameTokenNodeList, then createUsernameTokens, then the bound checks, and finally appends
 * the tokens to a UserNameTokenContainer cached on the transaction. The header must contain at
 * most one Security element, and it must sit directly under the SOAP Header. A missing Security
 * element is an error only when a positive minimum is configured.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.security.saml.UserNameTokenContainer;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

import jakarta.xml.soap.SOAPHeader;

import java.util.ArrayList;
import java.util.List;

import org.apache.wss4j.common.bsp.BSPEnforcer;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.message.token.UsernameToken;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class    UsernameTokenExtractionHandler  extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance>
{
    /**
     * A value of -1 disables the bound. classLoaded replaces both fields with configured values,
     * defaulting to a maximum of 10 and a minimum of 0.
     */
    protected                        int      maximumNumberOfTokens = -1;
    protected                        int      minimumNumberOfTokens = -1;

	@Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
        maximumNumberOfTokens = handler().getAttrValInt("maximumNumberOfTokens", 10);
        minimumNumberOfTokens = handler().getAttrValInt("minimumNumberOfTokens", 0);
    }

    @Override
    public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
    {
        NodeList tokenNodeList = getUserNameTokenNodeList(trans, getSoapHeader(trans));

        List<UsernameToken> tokens = createUsernameTokens(tokenNodeList);
        // A null list, meaning no Security header was found, counts as zero tokens.
        int                   count = tokens != null ? tokens.size() : 0;
        // For example, with a minimum of 1 and no tokens, the request is rejected. With the
        // default maximum of 10, 11 tokens are rejected by the next check.
        if (minimumNumberOfTokens != -1 && count < minimumNumberOfTokens)
        {
            throw new SException(SExceptionInfoWSSE.WSSE_InvalidSecurity, "required: "+minimumNumberOfTokens+", received :"+count, handler().buildCfgHierarchyInfo());
        }

        if (maximumNumberOfTokens != -1 && count > maximumNumberOfTokens)
        {
            throw new SException(SExceptionInfoWSSE.WSSE_InvalidSecurity, "required: "+maximumNumberOfTokens+", received :"+count, handler().buildCfgHierarchyInfo());
        }

        // The cache is touched only when tokens exist. The container is created on first lookup
        // and then receives every token from this message.
        if (count > 0)
        {
            try
            {
                UserNameTokenContainer   container = (UserNameTokenContainer) trans.data().getCachedObject("UserNameTokenContainer", key->new UserNameTokenContainer());
                for  (UsernameToken token: tokens)
                {
                    container.addToken(token);
                }
            }
            catch(Exception e)
            {
                 throw new SException(SExceptionInfoSoap.UnableToAddChacheObject,handler().buildCfgHierarchyInfo(), e);
            }
        }

        return HandlerTerminationCondition.CONTINUE;
    }

	/**
	 * Returns null when the node list is null, rather than an empty list. The first element that
	 * cannot be parsed aborts the whole extraction, and tokens parsed before it are discarded.
	 */
	private List<UsernameToken> createUsernameTokens(NodeList tokenNodeList) throws SException
	{
		List<UsernameToken>    ret = null;
		if (tokenNodeList != null)
		{
			ret = new ArrayList<UsernameToken>();
			for (int i = 0; i < tokenNodeList.getLength(); i++)
			{
				try
				{
					// Each element is parsed under a fresh BSPEnforcer.
					ret.add(new UsernameToken((Element)tokenNodeList.item(i), false, new BSPEnforcer()));
				}
				catch  (WSSecurityException e)
				{
					throw new SException(SExceptionInfoWSSE.GenericProcessingException, handler().buildCfgHierarchyInfo(), "Unable to create UserName Token", e);
				}
			}
		}
		return ret;
	}

	protected final SOAPHeader getSoapHeader(SusiSoapTransactionInstance trans) throws SException
	{
		SOAPHeader             soapHeader = null;
		// The header is taken from the message that belongs to the current phase.
		if (trans.isRequestPhase())
		{
			soapHeader = trans.data().soapRqHeader();
		}
		else
		{
			soapHeader = trans.data().soapRspHeader();
		}
		// A missing header is always an error, whatever the token bounds.
		if (soapHeader == null)
		{
			throw new InternalExternalException(new SException(SExceptionInfoSoap.SOAPHeaderIsNull, handler().buildCfgHierarchyInfo()), SExceptionInfoWSSE.WSSE_InvalidSecurity);
		}
		return soapHeader;
	}

	protected final NodeList   getUserNameTokenNodeList(SusiSoapTransactionInstance trans, SOAPHeader sHeader)  throws SException
    {

        // A SAAJ SOAPHeader is also a DOM Element, so DOM namespace searches can run on it
        // directly.
        Element    soapHeaderElem = sHeader;
        // getElementsByTagNameNS searches all descendants, so a Security element nested at any
        // depth also counts toward secLen.
        NodeList   nlSec = soapHeaderElem.getElementsByTagNameNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security");
        int        secLen = nlSec.getLength();
        if (secLen > 1)
        {
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.MultipleSecurityHeadersFound, "found: "+secLen+" Security Headers - only one is allowed", handler().buildCfgHierarchyInfo()), SExceptionInfoWSSE.WSSE_InvalidSecurity);
        }
        // Without a Security element, an error is raised only when at least one token is required.
        if (secLen == 0 && minimumNumberOfTokens > 0)
        {
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.NOSecurityHeaderFoundInTheSoapHeader, handler().buildCfgHierarchyInfo()), SExceptionInfoWSSE.WSSE_InvalidSecurity);
        }
        // no security header and none required: no tokens to extract
        if (secLen == 0)
        {
            return null;
        }
        Element    secHeader = (Element) nlSec.item(0);
        Object     headerIdnet = secHeader.getParentNode();
        Object     secIdent = sHeader;
        // The single Security element found must be a direct child of this header. Otherwise the
        // message is rejected.
        if (!headerIdnet.equals(secIdent))
        {
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.SecurityHeaderNotParentOfSoapHeader, "should be :"+headerIdnet+", but is :"+secIdent, handler().buildCfgHierarchyInfo()), SExceptionInfoWSSE.WSSE_InvalidSecurity);
        }

        // When configured, the Security element is moved into a new DOM document before the tokens
        // are searched.
        boolean adopt = handler().getAttrValBool("domAdoptionSoapHeader", false);
        if (adopt)
        {
            secHeader = SusiSoapTransactionData.domAdoptionToNewDocument(trans.stl(), secHeader, "SoapSecurityHeader");
        }
        //TODO if we use the xml digitaly singed element
        //as parent element we have to vlaidate the digital signature if existant
        return secHeader.getElementsByTagNameNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "UsernameToken");
    }

}
