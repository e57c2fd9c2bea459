/*
 * Sends audit messages for the HL7 v3 transactions this handler sees, but only after a non-null,
 * successful response. classLoaded reads the handler's settings, initialises AuditLib and sends
 * start audits for three IHE actors. execute re-reads the request and unmarshals the request and
 * response bodies, then gathers caller details (SAML user, WS-Addressing To, remote address) into
 * a MessageInfo. It picks an audit creator from the request's SOAP action and hands it to an
 * AuditCommand. Audit failures are either logged as warnings or rethrown, depending on
 * stopTransactionIfError.
 */
package com.lanbelor.hl7.v3.handler.audit;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.hl7v3.audit.creator.ActorStartStopAuditCreator;
import com.lanbelor.hl7v3.audit.creator.AuditMessageCreator;
import com.lanbelor.hl7v3.audit.creator.PDQQueryAuditCreator;
import com.lanbelor.hl7v3.audit.creator.PIXQueryAuditCreator;
import com.lanbelor.hl7v3.audit.creator.PatientCRUDAuditCreator;
import com.lanbelor.hl7v3.audit.creator.PatientMergeAuditCreator;
import com.lanbelor.hl7v3.audit.creator.XCPDQueryAuditCreator;
import com.lanbelor.hl7v3.extractor.AcknowledgementExtractor;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.messages.IHEActor;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.ResponseMessage;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.security.soap.wsse11.SoapToDocument;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurityValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.SLog;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.ws.soap.MessageInfo;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.SOAPHeaderElement;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.xml.namespace.QName;

import org.opensaml.saml.saml2.core.Assertion;

public class HL7V3AuditHandler extends SOAPExecutionHandler<SusiSoapTransactionInstance>{

	/**
	 * Names the WS-Addressing To header element; execute reads its text as the destination address
	 * recorded in MessageInfo.
	 */
	private static final QName ACTION_HEADER_QNAME = new QName("http://www.w3.org/2005/08/addressing", "To");

	/**
	 * Set once in classLoaded and passed as the source ID to every audit creator, including the
	 * actor start audits.
	 */
	private String auditSourceID;

	/**
	 * When true, any failure in execute is rethrown as an SException; when false, the default, it
	 * is only logged as a warning and the transaction continues.
	 */
	private boolean stopTransactionIfError;


	@Override
	public void classLoaded() throws CodeSystemException {

		// Taken before initialisation so each start audit reports the milliseconds elapsed since
		// class loading began.
		long millis = System.currentTimeMillis();

		super.classLoaded();

		this.auditSourceID = handler().getAttrVal("auditSourceID");

		this.stopTransactionIfError = handler().getAttrValBool("stopTransactionIfError", false);

		// classLoaded has no transaction, so it creates its own log entry and commits it in the
		// finally block.
		STL stl = new SLog(STLType.Backend,STLDevice.SGW, STLActor.MPI,new STLActorInstance("HL7V3Audit"), STLAction.Action_StartService);

		try {
			stl.info("Intializing the Audit Library");
			// Must run before any AuditCommand is sent, including the start audits just below.
			AuditLib.init();
			stl.info("Sending Actor Start Audits.");

			// One start audit per actor that execute audits for: PIX manager, patient demographics
			// supplier and responding gateway.
			new AuditCommand(stl, new ActorStartStopAuditCreator(true, auditSourceID, IHEActor.PAT_IDENTITY_X_REF_MGR)).audit(System.currentTimeMillis() - millis);
			new AuditCommand(stl, new ActorStartStopAuditCreator(true, auditSourceID, IHEActor.PDS)).audit(System.currentTimeMillis() - millis);
			new AuditCommand(stl, new ActorStartStopAuditCreator(true, auditSourceID, IHEActor.RESP_GATEWAY)).audit(System.currentTimeMillis() - millis);
			stl.info("Audits sent.");
		}
		finally {
			// The commit runs even if initialisation or auditing failed; a commit failure is
			// thrown as CodeSystemException and replaces any exception from the try block.
			try {stl.commit();} catch (Exception e) {throw new CodeSystemException("An error happened when committing the Log!", e);}
		}
	}


	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {

		//no response message
		if (trans.data().soapRspMessage() == null) {
			trans.stl().info("The RSP Message is NULL, do nothing!");
			return HandlerTerminationCondition.CONTINUE;
		}

		try {
			SOAPMessage rq = null;

			// Raw request bytes, when present, are parsed as SOAP 1.2 rather than reusing the
			// parsed request; only without them does it fall back to soapRqMessage.
			if (trans.data().inputData().data() != null) {
				MessageFactory factory = MessageFactory.newInstance("SOAP 1.2 Protocol");
				rq = factory.createMessage(null, new ByteArrayInputStream(trans.data().inputData().data()));
			}
			else {
				trans.stl().info("No Request Data found, Reading Request from the Transaction Instance.");
				rq = trans.data().soapRqMessage();
			}

			// The request's SOAP action selects the audit creator below; actions with no branch
			// produce no audit.
			HL7V3Action action = HL7V3Action.forName(trans.data().soapAction().rqAction());

			// Both bodies are unmarshalled before the success check; a parse failure or a response
			// that is not a ResponseMessage goes to the outer catch.
			Message body = MessageUnmarshaller.unmarshall(trans.data().soapBodyRootElemRq(rq));
			Message response = MessageUnmarshaller.unmarshall(trans.data().soapRspBodyRootElem());

			//if rsp failed, do nothing
			if (!AcknowledgementExtractor.isSuccess(((ResponseMessage)response).getAcknowledgement())) {
				trans.stl().info("Response Message contains an error, no Audit sent!");
				return HandlerTerminationCondition.CONTINUE;
			}

			// Stays null when there is no SAML assertion or reading it fails; the audit is still
			// sent without a user.
			String assertionAuditUser = null;

			try {
				// Only the first SAML assertion is used, and any failure here only logs a warning.
				WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(new SoapToDocument().toDocument(rq));
				if (validator.getSAML2AssertionsBypassingHeaderValidation() != null && validator.getSAML2AssertionsBypassingHeaderValidation().size() > 0) {
					assertionAuditUser = SAML2Utilities.getUserNameForAudit((Assertion)SAML2Utilities.fromElement(validator.getSAML2AssertionsBypassingHeaderValidation().get(0)));	
				}
			}
			catch (Exception e) {
				trans.stl().warn("Unable to extract the User from the SAML Assertion!!");
			}

			String to = null;
			try {
				// If the header has no To element, next() throws and the catch leaves to null.
				to = ((SOAPHeaderElement)rq.getSOAPHeader().getChildElements(ACTION_HEADER_QNAME).next()).getTextContent();
			}
			catch (Exception do_nothing) {
				trans.stl().warn("Unable to extract the To section of the WS-Addressing Header!!");
			}

			// Collects the caller's remote address and host, reply-to, request action, To address,
			// message ID and SAML user for the audit.
			MessageInfo info = new MessageInfo(trans.data().httpRqContent().getRemoteAddr(), trans.data().httpRqContent().getRemoteHost(), trans.data().replyTo(), trans.data().soapAction().rqAction(), to, trans.data().msgID(), assertionAuditUser);

			AuditMessageCreator o = null;

			// Insert, update and delete share one creator; the three booleans mark which it was,
			// e.g. PATIENT_UPDATE gives false, true, false.
			if (Arrays.asList(HL7V3Action.PATIENT_INSERT,
					HL7V3Action.PATIENT_UPDATE,
					HL7V3Action.PATIENT_DELETE).contains(action)) {

				o = new PatientCRUDAuditCreator(this.auditSourceID,
						false,
						IHEActor.PAT_IDENTITY_X_REF_MGR,
						info,
						body,
						PatientExtractor.extractPatient(body),
						action == HL7V3Action.PATIENT_INSERT,
						action == HL7V3Action.PATIENT_UPDATE,
						action == HL7V3Action.PATIENT_DELETE);

			}
			else if (action == HL7V3Action.PATIENT_MERGE) {

				// A merge audit needs only the request, cast to PRPAIN201304UV02; the response is
				// not passed.
				o = new PatientMergeAuditCreator(this.auditSourceID,
						false,
						IHEActor.PAT_IDENTITY_X_REF_MGR,
						info,
						(PRPAIN201304UV02)body);

			}
			else if (action == HL7V3Action.PDQ_QUERY) {

				// PDQ and XCPD use the same request/response types and differ only in the creator
				// class and the actor (PDS versus RESP_GATEWAY).
				o = new PDQQueryAuditCreator(this.auditSourceID,
						false,
						IHEActor.PDS,
						info,
						(PRPAIN201305UV02)body,
						(PRPAIN201306UV02)response);

			}
			else if (action == HL7V3Action.PIX_QUERY) {

				o = new PIXQueryAuditCreator(this.auditSourceID,
						false,
						IHEActor.PAT_IDENTITY_X_REF_MGR,
						info,
						(PRPAIN201309UV02)body,
						(PRPAIN201310UV02)response);

			}
			else if (action == HL7V3Action.XCPD_QUERY) {

				o = new XCPDQueryAuditCreator(this.auditSourceID,
						false,
						IHEActor.RESP_GATEWAY,
						info,
						(PRPAIN201305UV02)body,
						(PRPAIN201306UV02)response);

			}

			//no audit creator means not our message
			if (o != null) {
				trans.stl().info("Audit Creator instanciated, Sending Audit to the ARR!");
				// The elapsed time is measured from the transaction log's creation date, not from
				// when this handler started.
				new AuditCommand(trans.stl(),o).audit(System.currentTimeMillis() - trans.stl().getCreaDate().value());
				trans.stl().info("Audits sent.");
			}
			else {
				trans.stl().warn("Unable to instanciate an Audit Creator for this transaction, do nothing!");
			}
		}
		catch (Exception e) {

			// The original exception is kept as the cause of the SException.
			if (stopTransactionIfError)
				throw new SException(new SExceptionInfoHl7V3Server(STLLevel.ERROR, "Unable to send ATNA Audit Message!", "V3-ATNA-CLIENT", SExceptionInfo.ClientServerFault.SERVER, SExceptionInfo.ExternalReturnable.YES, SExceptionInfo.ProtocolSpecificError.YES), "Unable to send Audit Message!", handler().buildCfgHierarchyInfo(),e);

			trans.stl().warn("An error happened when sending the Audit!", e);
		}


		// Every path that does not throw lets the transaction continue, whether or not an audit
		// was sent.
		return HandlerTerminationCondition.CONTINUE;
	}
}
