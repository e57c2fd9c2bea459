package com.lanbelor.wst.client.trs;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.wstrust.WSTClaimTSConstants;
import com.lanbelor.wstrust.claims.TRContainer;

import jakarta.xml.soap.SOAPMessage;

import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * TRS soap invocation layer
 */
public class TRSSoapClient extends SusiSoapClient {

//****************************************************************************
// variables
//****************************************************************************
	/** client */ private TRSRstRstrClient client = new TRSRstRstrClient();

//****************************************************************************
// constructors
//****************************************************************************
	public TRSSoapClient(WSE url, Element[] assertions, STLSoap stl) throws SException {
		super(url,assertions,stl);
	}
	public TRSSoapClient(WSE url, Element[] assertions, STLSoap stl, SusiTransactionData inputData) throws SException {
		super(url,assertions,stl,inputData);
	}

//****************************************************************************
// set allow null
//****************************************************************************
	public void setAllowNullValues(boolean allowNullValues) {
		// Forwards to the shared request builder, so it affects every later call made through this
		// client.
		client.setAllowNullValues(allowNullValues);
	}

//****************************************************************************
// (manage) add contact
//****************************************************************************
	/**
	 * Create contact
	 * 
	 * @param contactType     - contact type
	 * @param identMethod     - used identification method
	 * @param orgID           - organization id
	 * @param patID           - patient id
	 * @param contactDate     - date of the contact 
	 * @return trid of the created contact
	 * @throws SException     - error
	 */
	public String addContact(String contactType, String identMethod, String orgID, String patID, Date contactDate) throws SException {
		// Every operation opens a translog part and closes it in finally, so the part is closed
		// even when building, sending or parsing throws.
		stl().startPart(getClass(),"addContact");
		try {
			Element el = client.createTRSAddContactElem(contactType,identMethod,orgID,patID,contactDate);
			// The Issue action matches the Issue request type in the element; the response must
			// hold exactly one RSTR, whose TRID is returned.
			SOAPMessage rsp = processSoap(el,"http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue",SExceptionInfoTRS.UnableToProcessContactAddIssueRSTViaSOAPClient).soap();
			String id = client.getTRIDFromRSTRC(rsp);
			stl().info("received TRID '"+id+"'");
			return id;
		} finally {
			stl().stopActPart();
		}
	}

	/**
	 * Create contact with eCard assertion
	 * 
	 * @param contactType            - contact type
	 * @param identMethod            - used identification method
	 * @param orgID                  - organization id
	 * @param patID                  - patient id
	 * @param contactDate            - date of the contact 
	 * @param eCardContactAssertion  - eCard contact assertion as Element or as B64 string
	 * @return trid of the created contact
	 * @throws SException     - error
	 */
	public String addContactECARD(String contactType, String identMethod, String orgID, String patID, Date contactDate, Object eCardContactAssertion) throws SException {
		// Uses the same part name as addContact, so both appear alike in the translog.
		stl().startPart(getClass(),"addContact");
		try {
			Element el = client.createTRSAddContactElemECARD(contactType,identMethod,orgID,patID,contactDate,eCardContactAssertion);
			SOAPMessage rsp = processSoap(el,"http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue",SExceptionInfoTRS.UnableToProcessContactAddIssueRSTViaSOAPClient).soap();
			String id = client.getTRIDFromRSTRC(rsp);
			stl().info("received TRID '"+id+"'");
			return id;
		} finally {
			stl().stopActPart();
		}
	}

//****************************************************************************
// (manage) invalidate contact
//****************************************************************************
	/**
	 * Invalidate contact
	 * 
	 * @param trid        - id of the contact to invalidate
	 * @throws SException - error
	 */
	public void invalidateContact(String trid) throws SException {
		stl().startPart(getClass(),"invalidateContact");
		try {
			Element el = client.createTRSInvalidateContactElem(trid);
			// Cancel action; no TRID comes back, and the response is only checked for cancellation
			// of the Contact token type.
			SOAPMessage rsp = processSoap(el,"http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Cancel",SExceptionInfoTRS.UnableToProcessContactInvalidateCancelRSTViaSOAPClient).soap();
			client.checkIsCanceled(rsp, WSTClaimTSConstants.URI_TokenType_Contact);
		} finally {
			stl().stopActPart();
		}
	}

//****************************************************************************
// (manage) delegate contact
//****************************************************************************
	public String delegateContact(String orgIDDelegator, String orgIDDelegatedTo, String patID) throws SException {
		stl().startPart(getClass(),"delegateContact");
		try {
			Element el = client.createTRSDelegateContactElem(orgIDDelegator, orgIDDelegatedTo, patID);
			// Returns the TRID read from the single RSTR of the delegation response.
			SOAPMessage rsp = processSoap(el,"http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue",SExceptionInfoTRS.UnableToProcessContactDelegateIssueRSTViaSOAPClient).soap();
			String id = client.getTRIDFromRSTRC(rsp);
			stl().info("received TRID '"+id+"'");
			return id;
		} finally {
			stl().stopActPart();
		}
	}

//****************************************************************************
// (manage) list contacts
//****************************************************************************
	/**
	 * List contacts
	 * 
	 * @param patID       - id of the patient for which contacts should be returned
	 * @return list of contacts
	 * @throws SException - error
	 */
	public List<TRContainer> listContacts(String patID) throws SException {
		stl().startPart(getClass(),"listContacts");
		try {
			Element el = client.createTRSListContactElem(patID);
			// The list requests use the Validate action while the element's request type is
			// Status.
			SOAPMessage rsp = processSoap(el,"http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Validate",SExceptionInfoTRS.UnableToProcessContactListIssueRSTViaSOAPClient).soap();
			List<TRContainer> list = client.getTRSListFromSoap(rsp);
			stl().info("received '"+list.size()+"' contacts");
			return list;
		} finally {
			stl().stopActPart();
		}
	}

	public TRContainer getActiveContact(String orgID, String patID) throws SException {
		stl().startPart(getClass(),"getActiveContact");
		try {
			Element el = client.createTRSLastActiveContactElem(orgID, patID);
			SOAPMessage rsp = processSoap(el,"http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Validate",SExceptionInfoTRS.UnableToProcessContactGetActiveValidateRSTViaSOAPClient).soap();
			List<TRContainer> list = client.getTRSListFromSoap(rsp);
			stl().info("received '"+list.size()+"' contacts");
			// An empty response yields null; with several contacts only the first is returned.
			if (list.size() == 0) return null;
			return list.get(0);
		} finally {
			stl().stopActPart();
		}
	}

//****************************************************************************
// (manage) list contacts GDA
//****************************************************************************
	public List<TRContainer> listContactsGDA(String patID, String gdaOID, String kbStatusFlag) throws SException {
		// Logs under the listContacts part name, the same as listContacts.
		stl().startPart(getClass(),"listContacts");
		try {
			Element el = client.createTRSListContactGDAElem(patID, gdaOID, kbStatusFlag);
			SOAPMessage rsp = processSoap(el,"http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Validate",SExceptionInfoTRS.UnableToProcessContactListIssueRSTViaSOAPClient).soap();
			List<TRContainer> list = client.getTRSListFromSoap(rsp);
			stl().info("received '"+list.size()+"' contacts");
			return list;
		} finally {
			stl().stopActPart();
		}
	}
}
