/*
 * Forwards a registry stored query to a registry endpoint and rewrites the reply as a
 * cross-gateway query response. The destination is the WSE cached under 'ForwardToWse' by an
 * earlier handler, or else the WSE configured below this handler. In the reply, the Content-Type,
 * WS-Addressing Action and MessageID are rewritten, and each element under the first
 * RegistryObjectList gets a 'home' attribute carrying the home community ID. A forwarding failure
 * is wrapped with the exception info chosen at class load, and errors reported in the reply are
 * then parsed into the transaction.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemItemNotFoundException;
import com.lanbelor.codesystem.exception.CodeSystemUniqueAttributeConstraintViolation;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.exception.SusiExceptionCOB;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.susi.security.cfg.values.SAMLStringAttribute;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.susi.soap.SoapRsp;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import jakarta.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RespondingGatewayRegistryStoredQueryForwardHandler extends XdsHandler {

	static {
		// Runs once at class initialisation, before classLoaded looks up exception info codes.
		SExceptionInfoXDS.init();
	}

	private WSE registryEndpoint = null;
	private SAMLAttributeResource homeCommunityIDAssertionAttribute = null;
	private String homeCommunityID = null;
	/**
	 * Comes from either an exception child or the 'exceptionInfoKey' attribute, never both, and
	 * stays null when neither is configured.
	 */
	protected SExceptionInfoBase exceptionInfo = null;

	public RespondingGatewayRegistryStoredQueryForwardHandler(){
	}

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();

		this.registryEndpoint = (WSE) handler().filter().findObject(
				new COBIteratorFilterClass(
						WSE.class), 
				false, true);

		this.homeCommunityIDAssertionAttribute = (SAMLStringAttribute)handler().getCI("homeCommunityIDAssertionAttribute");

		this.homeCommunityID = handler().getAttrVal("homeCommunityID",(String)null);

		SusiExceptionCOB exception = (SusiExceptionCOB) new IteratorCOBImpl(
				SusiExceptionCOB.class,
				handler().getChilds()).iterator().next();

		if ( exception != null ) this.exceptionInfo = exception.getInfo();

		String exceptionInfoKey = handler().getAttrVal("exceptionInfoKey");
		// Configuring both sources is rejected at load time, and an unknown key also fails loading
		// rather than surfacing at request time.
		if ( exceptionInfoKey != null ) {
			if ( this.exceptionInfo != null ) {
				throw new CodeSystemUniqueAttributeConstraintViolation(
						"you can either use an 'exceptionInfoKey': " +
								exceptionInfoKey +
								", or an Exception/Fault (" +
								exception.buildCfgHierarchyInfo() +
								") child - but not both");
			}

			this.exceptionInfo = SExceptionInfoBase.exceptionInfoForCode(exceptionInfoKey);
			if ( this.exceptionInfo == null ) {
				throw new CodeSystemItemNotFoundException(
						"the 'exceptionInfoKey': " +
								exceptionInfoKey +
								", is NOT available");
			}

		}
	}

	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
		try {			
			this.forwardRegistryStoredQuery(trans);			
		} catch (Exception e) {
			// Any exception from forwarding, checked ones included, is rewrapped with the
			// configured exception info and this handler's configuration path.
			throw new SException(this.exceptionInfo, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}

		// Errors reported in the response body are parsed and added to the transaction; the
		// service attribute 'returnReceivedXdsException' defaults to false.
		XdsStatusParser parser = new XdsStatusParser(
				trans.data().soapRspBodyRootElem(), trans.stl(),
				trans.service().getAttrValBool("returnReceivedXdsException", false));

		XdsHandler.addReceivedErrorsToTransaction(parser,trans);
		return HandlerTerminationCondition.CONTINUE;

	}

	private void forwardRegistryStoredQuery(XdsTransactionInstance trans) throws java.lang.Exception {

		WSE wse = (WSE)trans.data().getCachedObject("ForwardToWse");

		// Example: if no earlier handler cached a WSE and none is configured here, the result is
		// NoForwardDestinationFound.
		if ( wse == null ) {
			trans.stl().debug("NO FORWARD_TO_WSE property found for this transaction - use " +
					"configured destination " + this.registryEndpoint);
			if ( this.registryEndpoint != null ) wse = this.registryEndpoint;
			else throw new SException(
					SExceptionInfoSoap.NoForwardDestinationFound,
					"no FORWARD_TO_WSE transaction property set and no WSE configured at the " +
							"ForwardSoapToWse handler",
							handler().buildCfgHierarchyInfo());
		}

		SoapRsp rsp;
		// Only a security transaction can forward the SAML assertions; any other transaction
		// forwards the request with null assertion data.
		if ( trans instanceof SusiSoapSecurityTransactionInstance ) {
			rsp = ((SusiSoapSecurityTransactionInstance)trans).forwardSoapRequest(wse);
		} else {
			trans.stl().debug(
					"unable to handle SAML assertions to forward - " +
							"transaction NOT instance of SusiSoapSecurityTransactionInstance - " +
							"use 'SoapSecurityTransaction' to handle assertions");

			rsp = trans.forwardSoapRequest(wse, null);
		}

		// An empty response has no message to rewrite, so the method returns before it touches
		// rsp.
		if ( trans.data().isEmptySoapResponse() ) {
			trans.stl().debug("isEmptySoapResponse !! don't use trans.data().createSetSoapRsp.");
			return;
		}

		SOAPMessage storedQueryResponse = rsp.soap();
		
		if ( trans.data().getCachedObject("ForwardRspAction") != null ) {
			trans.data().removeCachedObject("ForwardRspAction");
		}
		
		// The response takes over the message ID read from the request content.
		String messageID = trans.data().soapRqContent().getMsgID();
		
		trans.stl().debug("modify SOAP response soapAction: urn:ihe:iti:2007:CrossGatewayQueryResponse");
		trans.stl().debug("modify SOAP response messageID: " + messageID);
		
		// Precedence is the SAML assertion attribute, then the configured 'homeCommunityID'
		// attribute, then the local community's ID.
		String hcID = null;
		if (this.homeCommunityIDAssertionAttribute != null) {
			hcID = this.homeCommunityIDAssertionAttribute.resolveValue(trans.data(), trans.stl());
		} else if (this.homeCommunityID != null) {
			hcID = this.homeCommunityID;
		} else {
			hcID = this.localCommunityNN().communityID();
		}
		
		trans.stl().debug("modify SOAP add homeCommunityID: " + hcID);
		
		// Only the first Content-Type value is read; its quoted RegistryStoredQueryResponse action
		// is replaced, and a value without that text is set back unchanged.
		storedQueryResponse.getMimeHeaders().setHeader("Content-Type", 
				storedQueryResponse.getMimeHeaders().getHeader("Content-Type")[0].replace(
						"\"urn:ihe:iti:2007:RegistryStoredQueryResponse\"", "\"urn:ihe:iti:2007:CrossGatewayQueryResponse\""));

		// Only the first Action element and the first MessageID element in the WS-Addressing
		// namespace are changed.
		storedQueryResponse.getSOAPHeader().
		getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "Action").item(0).setTextContent("urn:ihe:iti:2007:CrossGatewayQueryResponse");
		storedQueryResponse.getSOAPHeader().
		getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "MessageID").item(0).setTextContent(messageID);
		
		trans.stl().debug("modified SOAPHeader");

		if ( hcID != null){
			Node n = storedQueryResponse.getSOAPBody().
				getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "RegistryObjectList").item(0);
			// Only direct element children of the list get the attribute; text and other node
			// types between them are skipped.
			for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					((Element) child).setAttribute("home", hcID);
				}
			}
			trans.stl().debug("added homeCommunityID");
		}
		
		trans.stl().debug("set modified SOAPResponse saveRequired " + storedQueryResponse.saveRequired());
		
		// The modified message becomes the transaction's response and is serialized directly to
		// the output stream.
		trans.data().soapRspMessage(storedQueryResponse);
		trans.data().setIsSoapSerializationToOutputStream(true);
		
	}
	
}
