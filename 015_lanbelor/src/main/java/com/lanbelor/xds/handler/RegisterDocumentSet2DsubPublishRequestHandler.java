/*
 * Turns an incoming ebXML SubmitObjectsRequest into a WS-Notification Notify message and sends it
 * with the Notify SOAP action to the WSE endpoint found in configuration. The producer address
 * comes from the 'DsubProducerReference' attribute when that is set, otherwise from 'urn:oid:'
 * plus the submission set's source ID. Before sending, execute stores the endpoint, its URL and
 * its host in the transaction's cached objects under ForwardTo* keys. The remote reply, if any,
 * becomes the transaction's SOAP response, and processing continues.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.SoapRsp;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.creation.XmlCreator;

import jakarta.xml.soap.SOAPMessage;

import java.net.MalformedURLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RegisterDocumentSet2DsubPublishRequestHandler extends XdsHandler {
		
	private WSE wseCfg = null;
	/**
	 * Null when the attribute is missing or only whitespace, which makes _createPublishMessage
	 * fall back to the source ID.
	 */
	private String ProducerReference = "";
	
	/**
	 * gets the configuration item
	 */
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		this.wseCfg = (WSE) handler().filter().findObject(new COBIteratorFilterClass(WSE.class), true, true);
		this.ProducerReference = handler().getAttrVal("DsubProducerReference");
		if (ProducerReference != null &&  ProducerReference.trim().length() == 0 ) ProducerReference = null; 
	}	
	
	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
		Element reqBody = _createPublishMessage(trans, trans.data().soapRqMessage(), this.ProducerReference);
		trans.data().storeCachedObject("ForwardToWse", this.wseCfg);
		trans.data().storeCachedObject("ForwardToUrl", this.wseCfg.url());
		
		try {
			// The IP key and the host key both receive the URL's host name; no address lookup is
			// done here.
			trans.data().storeCachedObject("ForwardToIp", this.wseCfg.URL().getHost());
			trans.data().storeCachedObject("ForwardToHost", this.wseCfg.URL().getHost());
		} catch (MalformedURLException e) {
			throw new SException(
					SExceptionInfoSoap.UnableToCreateUrlFromCfgValue, 
					e.getMessage(),
					trans.actHandlerExecuted().buildCfgHierarchyInfo(), 
					e);
		}
		
		SusiSoapClient clnt = new SusiSoapClient(this.wseCfg, trans.assertionElements4WSE(this.wseCfg), trans.stl());
		SoapRsp rspElem = clnt.processSoap(
				reqBody,
				"http://docs.oasis-open.org/wsn/bw-2/NotificationConsumer/Notify",
				true);
		
		// A missing reply, or one without a SOAP message, is recorded as an empty SOAP response
		// rather than raising an error.
		if (rspElem != null && rspElem.soap() != null) {
			trans.data().soapRspMessage(rspElem.soap());
		} else {
			trans.data().setEmptySoapResponse(true);
		}
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/**
	 * @param trans
	 * @return sourceID
	 */
	private String _readSourceID(XdsTransactionInstance trans) throws SException {
		// Reads the first submission set of the parsed submit request; its source ID is logged and
		// returned as text.
		XdsSubSet subset = trans.submitRequestParser().getSubSets().get(0);
		if ( subset == null ) return null;
		XdsValue v = (XdsValue)XdsSubSet.T_SourceID.read(subset, true);
		String sourceID =v.toString();
		trans.stl().debug("sourceID:" + sourceID);
		return sourceID;
	}

	/**
	 * escapes the XML special characters of a text value
	 */
	private static String _escapeXml(String value) {
		if (value == null) return null;
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again; for example, a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private Element _createPublishMessage( XdsTransactionInstance trans , SOAPMessage msg, String ProducerReferenceCfg) throws SException {
		try {
			String sourceID = this._readSourceID(trans);
			// Example: with no configured reference and source ID 1.2.3, the address becomes
			// urn:oid:1.2.3.
			String ProducerReference = ProducerReferenceCfg != null ? ProducerReferenceCfg: "urn:oid:"+ sourceID;
			Element submitObjectsRequest = STLSoapUtil.getSingleElem("urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0", 
					"SubmitObjectsRequest", 
					msg.getSOAPBody(), 
					true, 
					true);

			String data =  "<wsnt:Notify " +
					"xmlns:wsnt=\"http://docs.oasis-open.org/wsn/b-2\" " +
					"xmlns:a=\"http://www.w3.org/2005/08/addressing\">" +
					"<wsnt:NotificationMessage> " +
					"      <wsnt:ProducerReference> " +
					"          <a:Address>"+ _escapeXml(ProducerReference)+ "</a:Address>" +
					"</wsnt:ProducerReference> " +
					"  <wsnt:Message>  " +
					" </wsnt:Message> " +
					" </wsnt:NotificationMessage>" +
					"</wsnt:Notify>";

			// The template is parsed into a new DOM document so that the request element can be
			// placed inside its Message element.
			Document doc = XmlCreator.createDocument(data.getBytes("UTF-8"));
			Element messNode = STLSoapUtil.getSingleElem("http://docs.oasis-open.org/wsn/b-2", 
					"Message", 
					doc.getDocumentElement(), 
					true, 
					true);


			// importNode makes a deep copy owned by the new document, because DOM does not allow
			// appending a node that belongs to the SOAP message's document.
			Node objNodeCopy = doc.importNode(submitObjectsRequest,true);
			messNode.appendChild(objNodeCopy);
			return doc.getDocumentElement();
		} catch (Exception e ) {
			SException se = new SException(
					SExceptionInfoSoap.UnexpectedErrorWhileHandlingSoapMessage, 
					trans.actHandlerExecuted().buildCfgHierarchyInfo(),
					e);
			throw se;
		}
	}

}
