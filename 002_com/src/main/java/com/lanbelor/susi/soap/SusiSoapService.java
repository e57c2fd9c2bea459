package com.lanbelor.susi.soap;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.http.SusiHttpTransactionData.SusiHttpSoapVersion;
import com.lanbelor.translog.soap.STLSoap;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.xml.namespace.QName;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.SOAPConstants;
import jakarta.xml.soap.SOAPFault;
import jakarta.xml.soap.SOAPHeader;
import jakarta.xml.soap.SOAPMessage;

/**
 * A SOAP service (element SoapService): the actions it offers come from its SoapServiceCfg; errors
 * of its transactions are answered with a SOAP fault in the version of the request.
 */
public class SusiSoapService extends SusiHttpService {
	private static final long serialVersionUID = 1L;

	public static final String FAULT_ACTION = "http://www.w3.org/2005/08/addressing/soap/fault";
	/** namespace of the fault detail entry "code" (the catalogue code, read back by SusiSoapClient) */
	public static final String FAULT_DETAIL_NS = "urn:susi:soap:fault";

	/** set by subclasses before afterInitCS: every SoapAction must name rspNS and rspRootElem */
	protected boolean actionRspNsAndRootElemRequired = false;

	private SusiSoapServiceCfg serviceCfg = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		serviceCfg = (SusiSoapServiceCfg) filter().findObject(new COBIteratorFilterClass(SusiSoapServiceCfg.class), false, true);
		if (actionRspNsAndRootElemRequired && serviceCfg != null) {
			for (String a : serviceCfg.supportedActions()) {
				serviceCfg.action(a).rspNSNotNull();
				serviceCfg.action(a).rspRootElemNotNull();
			}
		}
	}

	public SusiSoapServiceCfg serviceCfg() {
		return serviceCfg;
	}

	/**
	 * The configured action for the request action (a SOAP 1.1 action in quotes is taken without
	 * them), null when the service does not offer it.
	 */
	public SusiSoapAction action(String rqAction) throws SException {
		if (serviceCfg == null)
			throw new SException(SExceptionInfoSoap.UnableToAccessConfigEntry, "no SoapServiceCfg to look up action '" + rqAction + "'", buildCfgHierarchyInfo());
		if (rqAction == null)
			return null;
		String a = rqAction.trim();
		if (a.length() > 1 && a.startsWith("\"") && a.endsWith("\""))
			a = a.substring(1, a.length() - 1);
		return serviceCfg.action(a);
	}

	/**
	 * The answer to a request whose action is not offered; null lets the server send the
	 * WS-Addressing ActionNotSupported fault.
	 */
	public SOAPMessage soapActionNotSupported(SusiSoapTransactionData data) throws Exception {
		return null;
	}

	/**
	 * A fault in the SOAP version of the request, relating to its MessageID: Sender (SOAP 1.1
	 * Client) for client faults, else Receiver (Server); the reason is the text of the exception as
	 * it may leave the server, the detail holds its catalogue code.
	 */
	public SOAPMessage createSoapFault(SException e, SusiSoapTransactionData data, STLSoap stl) throws Exception {
		SException ext = e.toExternalException(returnInternalExceptionInfo(), getDefaultExternalableException(), stl);
		SExceptionInfoBase info = ext.getInfo();
		boolean soap11 = data.soapVersion() == SusiHttpSoapVersion.SOAP1_1;
		boolean client = info.clientServerFault() == SExceptionInfo.ClientServerFault.CLIENT;

		SOAPMessage fault = MessageFactory.newInstance(soap11 ? SOAPConstants.SOAP_1_1_PROTOCOL : SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		SOAPHeader header = fault.getSOAPHeader();
		header.addChildElement("Action", "addressing", SoapMessageCreator.WSA_NS).addTextNode(FAULT_ACTION);
		header.addChildElement("MessageID", "addressing", SoapMessageCreator.WSA_NS).addTextNode("urn:uuid:" + UUID.randomUUID());
		if (data.msgID() != null)
			header.addChildElement("RelatesTo", "addressing", SoapMessageCreator.WSA_NS).addTextNode(data.msgID());

		QName code = soap11 ? new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, client ? "Client" : "Server")
				: (client ? SOAPConstants.SOAP_SENDER_FAULT : SOAPConstants.SOAP_RECEIVER_FAULT);
		SOAPFault f = fault.getSOAPBody().addFault(code, info.getText() + (ext.getText() != null ? " - " + ext.getText() : ""), Locale.ENGLISH);
		f.addDetail().addDetailEntry(new QName(FAULT_DETAIL_NS, "code", "susi")).addTextNode(info.getCode());
		fault.saveChanges();
		if (stl != null)
			stl.debug("created SOAP fault " + info.getCode() + " for " + (soap11 ? "SOAP 1.1" : "SOAP 1.2") + " request " + data.msgID());
		return fault;
	}

	/**
	 * Answers the first exception of the transaction with a SOAP fault.
	 */
	@Override
	public HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors) throws SException {
		List<SException> errors = partialErrors ? trans.partialExceptions() : trans.exceptions();
		if (errors.isEmpty() || !(trans.data() instanceof SusiSoapTransactionData))
			return super.handleExceptions(trans, partialErrors);
		SusiSoapTransactionData data = (SusiSoapTransactionData) trans.data();
		try {
			data.soapRspMessage(createSoapFault(errors.get(0), data, trans.stl() instanceof STLSoap ? (STLSoap) trans.stl() : null));
		}
		catch (Exception e) {
			throw new SException(SExceptionInfoSoap.UnableToCreateSoapRsp, "SOAP fault - " + e.getMessage(), trans.location(), e);
		}
		return HandlerTerminationCondition.ERROR_HANDLING_DONE;
	}
}
