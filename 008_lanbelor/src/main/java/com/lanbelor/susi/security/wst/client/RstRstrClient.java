/*
 * Turns WS-Trust responses into checked results for an STS client. A SOAP reply is first reduced
 * to its single body root element, and that element is unmarshalled into an RSTR collection. From
 * there, one path walks each response's requested tokens and wraps every SAML 2 assertion,
 * optionally telling a listener about each one. Other paths confirm a Validate reply carries the
 * valid status code, or a Cancel reply reports the token cancelled. Each check signals failure by
 * throwing SException rather than returning a flag.
 */
package com.lanbelor.susi.security.wst.client;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.wstrust.GeneralWSTrustException;
import com.lanbelor.wstrust.WSTrustContext;
import com.lanbelor.wstrust.WSTrustRSTBuilder;
import com.lanbelor.wstrust.WSTrustUtilities;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.soap.wstrust.RequestSecurityTokenResponse;
import org.opensaml.soap.wstrust.RequestSecurityTokenResponseCollection;
import org.opensaml.soap.wstrust.RequestedSecurityToken;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class RstRstrClient
{
	/**
	 * Used only by checkNotNull: when true, null values and null-or-empty strings pass without
	 * error.
	 */
	private boolean allowNullValues = false;

	public RstRstrClient(boolean allowNullValues)
	{
		super();
		this.allowNullValues = allowNullValues;
	}

	public RstRstrClient()
	{
		super();
	}
	
	public void setAllowNullValues(boolean b)
	{
		this.allowNullValues = b;
	}
	
	/**
	 * Delegates RST construction to WSTrustRSTBuilder and rewraps its GeneralWSTrustException as
	 * SException carrying the caller's error info.
	 */
	protected Element buildElementFromContext(WSTrustContext context,SExceptionInfo eInfo) throws SException
	{
		WSTrustRSTBuilder builder = new WSTrustRSTBuilder(context);
		try
		{	
			return builder.buildRequestSecurityToken();
		}
		catch(GeneralWSTrustException e)
		{
			throw new SException(eInfo, "TRSRstRstr", e);
		}		
	}
	
	/**
	 * Strings are tested with SUtil.nullOrEmpty, so "" fails as well as null; any other type fails
	 * only when null. The message embeds the tag and the rejected value.
	 */
	protected void checkNotNull(Object value,String tag,SExceptionInfo eInfo) throws SException
	{
		if (value instanceof String)
		{
			if ((!allowNullValues)&&(SUtil.nullOrEmpty((String)value)))
				throw new SException(eInfo,"tag:"+tag+", value :"+value,"TRSRstRstr");				
		}
		else
			if ((!allowNullValues)&&(value == null))
				throw new SException(eInfo,"tag:"+tag+", value :"+value,"TRSRstRstr");				
	}		
	
	protected Element getRootElemFromSoap(SOAPMessage soap,String method4Log) throws SException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();          					
		OutputFormat format = new OutputFormat();
		format.setIndent(0); 
	
		try
		{						    
			// serialize the SOAP document and parse it again to get a standalone DOM
			XmlSerializer ser = new XmlSerializer();		        
			// Indent 0 keeps whitespace text nodes out of the serialized bytes that are parsed
			// again below.
			ser.serialize(soap.getSOAPBody().getOwnerDocument(),baos,format);

		    ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());		    
		    XmlReader reader = new XmlReader(); 
		    // The freshly parsed document element is handed to STLSoapUtil to pick the single
		    // element under the SOAP body, which the extract and check methods expect to be the
		    // RSTR collection.
		    return STLSoapUtil.getSingleBodyRootElem(reader.read(is).getDocumentElement(),true);		        		    
	    }
	    catch(SOAPException e)
	    {
	    	throw new SException(SExceptionInfo.NodeAdoptionWorkaroundFailed,"SusiSoapTransactionData",e);
	    }
		catch(ParserConfigurationException e)
		{
			throw new SException(SExceptionInfo.NodeAdoptionWorkaroundFailed,"SusiSoapTransactionData",e);
		}
		catch(SAXException e)
		{
			throw new SException(SExceptionInfo.NodeAdoptionWorkaroundFailed,"SusiSoapTransactionData",e);
		}
		catch(IOException e)
		{
			throw new SException(SExceptionInfo.NodeAdoptionWorkaroundFailed,"SusiSoapTransactionData",e);
		}			
	}
	
	protected RequestSecurityTokenResponseCollection toRSTRC(Element RSTRC,String method4Log) throws SException
	{
		try
		{
			// The cast assumes the element is an RSTR collection; a different XMLObject type would
			// raise ClassCastException rather than SException.
			return (RequestSecurityTokenResponseCollection)WSTrustUtilities.fromElement(RSTRC);
		}
		catch(GeneralWSTrustException e)
		{
			throw new SException(SExceptionInfoWST.UnableToMarshallRSTRCToElement,"TRSRstRstr/"+method4Log);			
		}	
	}	
	
	/**
	 * Flags select the rules: errorIfNoResult rejects an empty collection, single rejects more
	 * than one response. For example, with both true, 0 responses throws the "no response" error,
	 * 2 throws the "multiple" error, and 1 is returned.
	 */
	public List<RequestSecurityTokenResponse> extractSingelRSTR(Element rstrcElem,String errorTxt,boolean single,boolean errorIfNoResult) throws SException
	{
		RequestSecurityTokenResponseCollection rstrc = toRSTRC(rstrcElem,"extractSingelAssertion");		
		
		List<RequestSecurityTokenResponse> listRsps = rstrc.getRequestSecurityTokenResponses();		
		if ((errorIfNoResult)&&(listRsps.size() == 0))
			throw new SException(SExceptionInfoSTS.NORequestSecurityTokenResponseReceivedInRSTR,errorTxt,"STSRstRstrClient/extractSingelAssertion");
		if ((single)&&(listRsps.size() > 1))
			throw new SException(SExceptionInfoSTS.MultipleRequestSecurityTokenResponsesReceivedInRSTR,errorTxt,"STSRstRstrClient/extractSingelRSTR");
				
		return listRsps;
	}
	
	/**
	 * Like extractSingelRSTR with errorIfNoResult set and single cleared: any non-empty list is
	 * returned.
	 */
	public List<RequestSecurityTokenResponse> extractRSTR(Element rstrcElem,String errorTxt) throws SException
	{
		RequestSecurityTokenResponseCollection rstrc = toRSTRC(rstrcElem,"extractSingelAssertion");		
		
		List<RequestSecurityTokenResponse> listRsps = rstrc.getRequestSecurityTokenResponses();		
		if (listRsps.size() == 0)
			throw new SException(SExceptionInfoSTS.NORequestSecurityTokenResponseReceivedInRSTR,errorTxt,"STSRstRstrClient/extractRSTR");
				
		return listRsps;
	}
	
	public WrappedSAMLAssertion extractSingleAssertion(SOAPMessage rstrcSoap,String errorTxt) throws SException
	{
		return extractSingleAssertion(getRootElemFromSoap(rstrcSoap,errorTxt),errorTxt);
	}

	/**
	 * Requires exactly one response and at most one assertion in it; an empty assertion list is
	 * raised here, so a successful return always has one assertion.
	 */
	public WrappedSAMLAssertion extractSingleAssertion(Element rstrcElem,String errorTxt) throws SException
	{		
		List<WrappedSAMLAssertion> list = extractAssertionFromRSTR(extractSingelRSTR(rstrcElem,errorTxt,true,true),errorTxt,true,null);	
		if (list.size() == 0)
			throw new SException(SExceptionInfoSTS.NOAssertionReceivedInTheRST,errorTxt,"STSRstRstrClient/extractSingleAssertion");
		return list.get(0);
	}
	
	public List<WrappedSAMLAssertion> extractAssertions(SOAPMessage rstrcSoap,String errorTxt,boolean errorIfNoResult,RSTRReaderListener listener) throws SException
	{
		return extractAssertions(getRootElemFromSoap(rstrcSoap,errorTxt),errorTxt,errorIfNoResult,listener);		
	}
	
	public List<WrappedSAMLAssertion> extractAssertions(Element rstrcElem,String errorTxt,boolean errorIfNoResult,RSTRReaderListener listener) throws SException
	{		
		// Multiple responses and multiple assertions are both accepted here; an empty collection
		// only fails when errorIfNoResult is true.
		return extractAssertionFromRSTR(extractSingelRSTR(rstrcElem,errorTxt,false,errorIfNoResult),errorTxt,false,listener);		
	}
	
	/**
	 * Collects SAML 2 assertions from all responses in list order. Requested tokens holding
	 * anything other than an Assertion, and children that are not requested tokens, are skipped
	 * without error.
	 */
	public List<WrappedSAMLAssertion> extractAssertionFromRSTR(List<RequestSecurityTokenResponse> rstr,String errorTxt,boolean singleAssertion,RSTRReaderListener listener) throws SException
	{
		List<WrappedSAMLAssertion> list = new ArrayList<WrappedSAMLAssertion>();
		
		for (RequestSecurityTokenResponse rstrObj : rstr)
		{
			List<XMLObject> assertions = rstrObj.getUnknownXMLObjects();
			for (XMLObject xml : assertions)
				if (xml instanceof RequestedSecurityToken)
				{
					RequestedSecurityToken rst = (RequestedSecurityToken)xml;
					XMLObject xmlObject = rst.getUnknownXMLObject();
					if (xmlObject instanceof Assertion)
					{
						// Every wrapped assertion is marked as received from the STS before the
						// listener sees it.
						WrappedSAMLAssertion wa = new WrappedSAMLAssertion((Assertion)xmlObject,null);	
						wa.receivedFromSTS(true);
						// The listener runs before the assertion is added, so if it throws, the
						// extraction aborts and nothing is returned.
						if (listener != null)
							listener.readRSTR(wa,rstrObj,rst);
						list.add(wa);
					}			
				}
		}
		
		// Checked only after the loop, so the listener has already been called for every assertion
		// when the "multiple" error is raised.
		if ((singleAssertion)&&(list.size() > 1))
			throw new SException(SExceptionInfoSTS.MultipleAssertionReceivedInTheRST,errorTxt,"STSRstRstrClient/extractRSTR");
		return list;
	}	
	
	
	
	/**
	 * Null is rejected before conversion; the result then flows through the Element and collection
	 * overloads in turn.
	 */
	public void checkIsCanceled(SOAPMessage soap,URI tokenType) throws SException
	{
		if (soap == null)
			throw new SException(SExceptionInfoSoap.SOAPMessageIsNull,"STSRstRstrClient/checkIsCanceled");
		checkIsCanceled(getRootElemFromSoap(soap,"checkIsCanceled"),tokenType);
	}
	
	public void checkIsCanceled(Element rstrc,URI tokenType) throws SException
	{
		if (rstrc == null)
			throw new SException(SExceptionInfoSoap.ElementIsNull,"STSRstRstrClient/checkIsCanceled");
		checkIsCanceled(toRSTRC(rstrc,"checkIsCanceled"),tokenType);
	}

	public String[] checkIsValidated(SOAPMessage soap,URI tokenType) throws SException
	{
		if (soap == null)
			throw new SException(SExceptionInfoSoap.SOAPMessageIsNull,"STSRstRstrClient/checkIsValidated");
		return checkIsValidated(getRootElemFromSoap(soap,"checkIsValidated"),tokenType);
	}
	
	public String[] checkIsValidated(Element rstrc,URI tokenType) throws SException
	{
		if (rstrc == null)
			throw new SException(SExceptionInfoSoap.ElementIsNull,"STSRstRstrClient/checkIsValidated");

		// The utility returns the status code at index 0 and the reason at index 1, looked up for
		// the given token type.
		String[] stra = WSTrustUtilities.getWSTStatusCodeAndReason(toRSTRC(rstrc,"checkIsValidated"),tokenType);		
		if (stra == null)
			throw new SException(SExceptionInfoWST.ReceivedNoStatusInValidateRSTR,"for tokenType '"+tokenType+"'","STSRstRstrClient/checkIsValidated");		
		if (stra[0] == null)			
			throw new SException(SExceptionInfoWST.ReceivedNoStatusCodeInValidateRSTR,"for tokenType '"+tokenType+"'","STSRstRstrClient/checkIsValidated");
		
		// Only the WS-Trust "valid" status code is accepted, and the array is returned so the
		// caller can read the reason.
		if (stra[0].equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/valid"))
			return stra;
		
		// Any other code, including an invalid status, ends here with both code and reason in the
		// message.
		throw new SException(SExceptionInfoWST.RemoteAssertionValidationFailed,"StatusCode :"+stra[0]+", StatusReason :"+stra[1]);
	}	
	
	/**
	 * Throws unless WSTrustUtilities reports the token of this type as cancelled in the
	 * collection.
	 */
	public void checkIsCanceled(RequestSecurityTokenResponseCollection rstrc,URI tokenType) throws SException
	{
		if (!WSTrustUtilities.getWSTTokenIsCancelled(rstrc, tokenType))
			throw new SException(SExceptionInfoWST.RSTRCIncludesNoRequestedTokenCancelled,"for tokenType '"+tokenType+"'","STSRstRstrClient/checkIsCanceled");
	}	
}
