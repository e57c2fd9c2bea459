/*
 * Rewrites the XDS patient id of a submit request, taking it either from the registry document the
 * request refers to or from a PDQ lookup of the documents' source patient id. classLoaded must run
 * first, since it fills the endpoint, PDQ resource, domain and flag fields that execute and its
 * helpers read. execute checks that documents agree on their source and xds ids, collects
 * association targets, then either queries the registry or asks PDQ. The chosen id is written into
 * the request, the SOAP message is saved and the submit parser is renewed.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.Hl7IIUtil;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.XdsSubSets;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import jakarta.xml.soap.SOAPMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class XdsDedalusPatIdHandler extends XdsHandler
{

	/**
	 * Registry endpoint configured under the name "query"; execute uses it for the document lookup
	 * of association targets.
	 */
	private WSE regWse = null;
	/**
	 * Found by searching the handler's configuration hierarchy; every PDQ query in this class goes
	 * through it.
	 */
	private PdqV3ClientResource pdqClientResource = null;
	/**
	 * Domain id used by _filterID to pick the patient's XDS id out of a PDQ result.
	 */
	private String xdsDomain = null;
	/**
	 * Domain id used by _filterID to pick the link-group id out of a PDQ result.
	 */
	private String lnkGrpDomain = null;

	/**
	 * When true, both PDQ helpers return a fixed id right after parsing their input and never
	 * contact PDQ. The default is false.
	 */
	private boolean pdqMock = false;
	
	/**
	 * When false, link-group mismatches are only logged and do not throw. The default is true.
	 */
	private boolean comparePatIDs = true;


	/**
	 * Reads the handler configuration.
	 *
	 */
	public void classLoaded() throws com.lanbelor.codesystem.exception.CodeSystemException
	{
		// The base configuration is read first, so the handler's filter and attributes below are
		// available.
		super.classLoaded();
		regWse = this.handler().filter().wsEndoint("query");
		// Each required setting throws CodeSystemException when it is missing, so the handler
		// fails at load time rather than during a transaction.
		if(regWse == null)throw new com.lanbelor.codesystem.exception.CodeSystemException(this.getClass().getName()+": Can't read registry query WSE cfg.");

		pdqClientResource = (PdqV3ClientResource)this.handler().filter().resolveHierarchical(new COBIteratorFilterClass(PdqV3ClientResource.class));
		if(pdqClientResource == null)throw new com.lanbelor.codesystem.exception.CodeSystemException(this.getClass().getName()+": Can't PdqV3ClientResource cfg.");

		this.xdsDomain = this.handler().getAttrValNotNull("xdsDomain");
		if(this.xdsDomain == null)throw new com.lanbelor.codesystem.exception.CodeSystemException(this.getClass().getName()+": Can't read xdsDomain cfg.");
		this.lnkGrpDomain = this.handler().getAttrValNotNull("lnkGrpDomain");
		if(this.lnkGrpDomain == null)throw new com.lanbelor.codesystem.exception.CodeSystemException(this.getClass().getName()+": Can't read lnkGrpDomain cfg.");

		this.pdqMock = this.handler().getAttrValBool("pdqMock", false);
		this.comparePatIDs = this.handler().getAttrValBool("comparePatIDs", true);
		
		(new STLSoapSysOut()).info(this.getClass()+" classLoaded");
	}


	public HandlerTerminationCondition execute(XdsTransactionInstance trans)throws SException
	{
		XdsSubmitRqParser submitParser = trans.submitRequestParser();
		// Both checks run before any lookup, so the id chosen later stands for every document in
		// the submit.
		this._verifySourcePids(trans, submitParser);
		this._verifyXdsPids(trans, submitParser);

		//Get Target Object of the Assoc
		List<XdsAssoc> rplcAssoc = submitParser.getAssocWithType("RPLC", null, null);
		// Only the target objects of these four association types are examined; any other
		// association type is ignored.
		List<XdsAssoc> appndAssoc = submitParser.getAssocWithType("APND", null, null);
		List<XdsAssoc> updAssoc = submitParser.getAssocWithType("UpdateAvailabilityStatus", null, null);
		List<XdsAssoc> nonVersAssoc = submitParser.getAssocWithType("urn:elga-bes:AssociationType:NonVersioningUpdate", null, null);

		// This list holds no duplicates, because _addTarget skips uuids it already contains.
		Vector<String> uids2Check = new Vector<String>();
		this._addTarget(rplcAssoc, uids2Check, trans.stl());
		this._addTarget(appndAssoc, uids2Check, trans.stl());
		this._addTarget(updAssoc, uids2Check, trans.stl());
		this._addTarget(nonVersAssoc, uids2Check, trans.stl());

		String xdsPatIDToSet = null;
		// For example, an RPLC and an UpdateAvailabilityStatus pointing at the same uuid yield one
		// entry and one document. Two different targets usually return two documents, which fails
		// below with FoundMultipleRegistryResponseElements.
		if(uids2Check.size() > 0)
		{
			//get destination document from registry
			trans.stl().info("having '"+uids2Check.size()+"' to check in the registry "+this.regWse.url());
			// The endpoint carries the transaction's assertion elements for the registry WSE, so
			// the query is sent with the caller's security context.
			com.lanbelor.xds.query.stored.XdsQualifiedQuery query = new com.lanbelor.xds.query.stored.XdsQualifiedQuery(new com.lanbelor.xds.io.XdsB12Endpoint(this.regWse, trans.assertionElements4WSE(this.regWse)), trans.stl());

			XdsAuditParameter auditParams = null;
			String[] uuidsA = uids2Check.toArray(new String[uids2Check.size()]);
			// The raw SOAP response is parsed separately, and checkQueryRsp runs before any
			// document is read from it.
			SOAPMessage querysoap = query.getDocumentsUnparsed(auditParams, uuidsA, null, null);
			XdsQueryRspParser rsp = trans.newQueryRspParser(trans.data().soapBody(querysoap));
			rsp.checkQueryRsp(trans.stl(), this.handler().buildCfgHierarchyInfo());
			if(rsp.getDocs() == null || rsp.getDocs().size() == 0)
				throw new SException(SExceptionInfoXDS.IHE_XDSRegistryUnresolvedReferenceException, "Can't find related document ["+uids2Check+"].", trans.actHandlerExecuted().buildCfgHierarchyInfo());
			else if(rsp.getDocs().size() != 1)
				throw new SException(SExceptionInfoXDS.FoundMultipleRegistryResponseElements, "More than one related document ["+uids2Check+"] found.", trans.actHandlerExecuted().buildCfgHierarchyInfo());
			else
			{
				// Exactly one document is guaranteed here; its patient id becomes the id written
				// into the submit.
				XdsDoc doc = rsp.getDocs().get(0);
				// A missing or blank id throws IHE_XDSRegistryMetadataError below instead of
				// writing an empty id.
				XdsValueString oldXdsPatID = XdsDoc.T_PatId.read(doc, true);

				trans.stl().info("Found doc with uuid ["+doc.getId()+"], and xds pat id ["+oldXdsPatID+"] ");
				if(oldXdsPatID == null || oldXdsPatID.value() == null || oldXdsPatID.value().trim().length() == 0)
					throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError, "Found related document ["+doc.getId()+"] but can't read xds pat id.", trans.actHandlerExecuted().buildCfgHierarchyInfo());
				//Compare the LinkGroup id of the related doc's XdsPatID with the PatID in the Submission set
				this._compareLnkIds(trans, oldXdsPatID.value(), submitParser);

				xdsPatIDToSet = oldXdsPatID.value();
				//Read the T_MDRElgaSOOFlag Slot from the related document
				XdsValueString mdrElgaSOO = XdsDoc.T_MDRElgaSOOFlag.read(doc, false);
				// The flag is only carried over when the submit has exactly one document and the
				// related document has the slot with a non-null value.
				if(submitParser.getDocs()!= null &&  submitParser.getDocs().size() == 1 && mdrElgaSOO != null && mdrElgaSOO.value() != null)
				{
					//Submit contains a new document
					XdsDoc newdoc = submitParser.getDocs().get(0);
					XdsValueString newElgaSOO = XdsDoc.T_MDRElgaSOOFlag.read(newdoc, false);
					if(newElgaSOO != null && newElgaSOO.value() != null && newElgaSOO.value().trim().length() > 0)
						trans.stl().info(" new Doc contains "+XdsDoc.T_MDRElgaSOOFlag.getId()+" Slot with value ["+(newElgaSOO.value())+"], don't overwrite.");
					else
					{
						//Replace Slot content with content of related document
						newdoc.removeSlot(XdsDoc.T_MDRElgaSOOFlag, trans.stl());
						trans.stl().info("Add new slot / SOO Status ["+(mdrElgaSOO.value())+"] for Document ["+newdoc.getUUID(true)+"]");
						newdoc.addSlot(XdsDoc.T_MDRElgaSOOFlag.getId(), mdrElgaSOO.value());
						// The cached slot list is cleared after the remove and add, so it is not
						// reused in its earlier state.
						newdoc.getSlots_cache().clear();
					}
				}
			}
		}
		else if(submitParser.getDocs() != null && submitParser.getDocs().size() > 0)
		{
			// Only the first document is used, which is enough because _verifySourcePids and
			// _verifyXdsPids have already required all documents to share both ids.
			trans.stl().info("Submit found without any rplc/apnd/update assoc. Read the sourcepid from the document metadata.");
			XdsDoc doc = submitParser.getDocs().get(0);
			String docKisPatID = XdsDoc.T_SourcePatientId.read(doc, true).value();
			String xdspat = XdsDoc.T_PatId.read(doc, true).value();
			// Returns the XDS-domain id from PDQ once the link-group id has been checked against
			// the document's xds pid.
			xdsPatIDToSet = this._getXdsPatIdForKisPid(docKisPatID, xdspat, trans);
		}
		else
		{
			// xdsPatIDToSet stays null on this path, so the request is passed on unchanged.
			trans.stl().info("Request doesn't contain any document metadata nor an RPLC/Update/APND assoc.");
			//Request contains no PatId no need to do anything
		}

		//Set new Xds PatId in the Request
		if(xdsPatIDToSet == null)
		{
			trans.stl().info("No new xds patient id to set -> do nothing.");
			return HandlerTerminationCondition.CONTINUE;
		}
		trans.stl().info("Change xds pat id to ["+xdsPatIDToSet+"]");
		// The id is replaced throughout the parsed request before the message is saved.
		submitParser.changePatientID(xdsPatIDToSet, trans.stl());

		try {
			//save XDS changes
			trans.data().soapRqMessage().saveChanges();
			trans.renewSubmitRqParser();
			trans.stl().trace("saveChanges on soapRqMessage done");
		}
		catch(Exception e){
			throw new SException(SExceptionInfoXDS.UnexpectedError, "Error saving soapRqMessage for metadata changes.", trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
		}

		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * Requires every document in the submit to carry the same source patient id. A null document
	 * list means an update or delete and is accepted.
	 */
	private void _verifySourcePids(XdsTransactionInstance trans, XdsSubmitRqParser submitParser) throws com.lanbelor.exception.SException
	{
		// Each startPart is paired with stopActPart in the finally block, so the log part closes
		// even when a check throws.
		trans.stl().startPart(this.getClass(), "Verify Source Patient Id's from the Submission.");
		try {
			String tmp = null;
			XdsDocs docs = submitParser.getDocs();
                        if (docs == null) {
                            trans.stl().info("submit contains no docs, its an update/delete request.");
                            return;
                        }
			trans.stl().info("got '"+docs.size()+"' docs to check the source pids");
			Iterator<XdsDoc> it = docs.iterator();
			while(it.hasNext()) {
				XdsDoc doc = it.next();

				String docKisPatID = XdsDoc.T_SourcePatientId.read(doc, true).value();
				trans.stl().info("Document sourcePatientId ["+docKisPatID+"].");
				// The first document's value becomes the reference. For ids A, A, B the third
				// document throws IHE_XDSRegistryMetadataError.
				if(tmp == null)tmp = docKisPatID;
				if(!tmp.equals(docKisPatID))
					throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError, "Found different source pid in submit request. ["+tmp+"/"+docKisPatID+"]", trans.actHandlerExecuted().buildCfgHierarchyInfo());
			}
		}
		finally {trans.stl().stopActPart();}
	}


	/**
	 * Requires every document's xds patient id to equal the first submission set's patient id.
	 * Only the first submission set is read.
	 */
	private void _verifyXdsPids(XdsTransactionInstance trans, XdsSubmitRqParser submitParser) throws com.lanbelor.exception.SException
	{
		trans.stl().startPart(this.getClass(), "Verify Xds Patient Id's from the Submission.");
		try {
			XdsSubSets subs = submitParser.getSubSets();
			if(subs == null || subs.size() == 0)
			{
				trans.stl().info("Submission contains no SubmissionSet Entry.");
				return;
			}

			String subsetPatID = XdsSubSet.T_PatId.read((XdsObjBase)subs.get(0), true).value();
			trans.stl().info("Submission xdsPatientId ["+subsetPatID+"].");

			XdsDocs docs = submitParser.getDocs();
                        if (docs == null) {
                            trans.stl().info("submit contains no docs, its an update/delete request.");
                            return;
                        }
			// The submission set id is the reference. If it is null, the first document's id takes
			// its place, as in _verifySourcePids.
			String tmp = subsetPatID;

			trans.stl().info("got '"+docs.size()+"' docs to check the xds pids");
			Iterator<XdsDoc> it = docs.iterator();
			while(it.hasNext()) {
				XdsDoc doc = it.next();

				String docXdsPatID = XdsDoc.T_PatId.read(doc, true).value();
				trans.stl().info("Document xdsPatientId ["+docXdsPatID+"].");
				if(tmp == null)tmp = docXdsPatID;
				if(!tmp.equals(docXdsPatID))
					throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError, "Found different xds pid in submit request. ["+tmp+"/"+docXdsPatID+"]", trans.actHandlerExecuted().buildCfgHierarchyInfo());
			}
		}
		finally {trans.stl().stopActPart();}
	}
	

	/**
	 * Resolves the related document's xds id to its link-group id through PDQ and compares that
	 * with the submission set id. Here the submission set id is treated as a link-group id.
	 */
	private void _compareLnkIds(XdsTransactionInstance trans, String rplcDocsXdsPatID, XdsSubmitRqParser submitParser) throws com.lanbelor.exception.SException
	{
		trans.stl().startPart(this.getClass(), "Verify LinkGroup Id's from the releated Document with xdsPatientId ["+rplcDocsXdsPatID+"]");
		try {
			XdsSubSets subs = submitParser.getSubSets();
			if(subs == null || subs.size() == 0)
			{
				trans.stl().info("Submission contains no SubmissionSet Entry.");
				return;
			}

			String subsetLnkXdsPatID = XdsSubSet.T_PatId.read((XdsObjBase)subs.get(0), true).value();
			trans.stl().info("Submission xdsPatientId ["+subsetLnkXdsPatID+"] (=LinkGroupID).");

			String rplcDocLnkPatID= this._getLnkPatIdForXdsPid(rplcDocsXdsPatID, trans);
			trans.stl().info("PDQ return LnkgId ["+rplcDocLnkPatID+"] for xdsPatientID ["+rplcDocsXdsPatID+"]");
			trans.stl().info("compare Submit patID ["+subsetLnkXdsPatID+"] with releatedDoc patID ["+rplcDocLnkPatID+"].");

			// For example, a PDQ link id A against a submission id A passes. B throws
			// IHE_XDSPatientIdDoesNotMatch unless comparePatIDs is false.
			if(this.comparePatIDs && !rplcDocLnkPatID.equals(subsetLnkXdsPatID))
				throw new SException(SExceptionInfoXDS.IHE_XDSPatientIdDoesNotMatch, "Releated Document ["+rplcDocLnkPatID+"] are linked to a different Patient  than the submit contains ["+subsetLnkXdsPatID+"].", this.handler().buildCfgHierarchyInfo());
		}
		finally {trans.stl().stopActPart();}
	}

	/**
	 * Returns the first grouped id of the patient whose domain equals the filter, and throws
	 * NOValidCXPatID when none matches. A null filter is never passed, because classLoaded rejects
	 * missing domain settings.
	 */
	public PatID _filterID(Patient pat, String domainsFilter) throws SException
	{
		Hl7IIUtil u = new Hl7IIUtil();
		
		List <PatID> ids = u.toXC(PatientExtractor.extractGroupedIDs(pat));
		
		for(PatID id : ids)
		{
                	if(domainsFilter.equals(id.getDomain()))
				return id;
		}

                throw new SException(SExceptionInfoXDS.NOValidCXPatID, "No XdsId (Domain ["+domainsFilter+"]) returned from PIX", this.handler().buildCfgHierarchyInfo());
	}


	/**
	 * Queries PDQ with the source patient id and takes two ids from the result: the link-group id
	 * for the check and the XDS-domain id as the return value.
	 */
	private String _getXdsPatIdForKisPid(String docKisPatID, String submitxdspatid, XdsTransactionInstance trans) throws com.lanbelor.exception.SException
	{
		trans.stl().startPart(this.getClass(), "Get XdsPatientId for KisPID ["+docKisPatID+"]");
		try {
			// The id may arrive XML-escaped. For example, 4711^^^&amp;1.2&amp;ISO becomes
			// 4711^^^&1.2&ISO, so the subcomponent separators are real before PatIdImpl parses it.
			if(docKisPatID.indexOf("&amp;") != -1)docKisPatID = docKisPatID.replaceAll("&amp;", "&");

	        // The algorithm constant is looked up by name. An unknown name throws
	        // IllegalArgumentException, which the generic catch below wraps.
	        PdqV3ClientResource.PDQAlgorithm pdqa = PdqV3ClientResource.PDQAlgorithm.valueOf("QARA");

	        PatID queryID = new PatIdImpl(docKisPatID);
	        
	        // The mock return comes after the id is parsed, so a malformed source pid still fails
	        // in mock mode. The finally block still closes the log part.
	        if(this.pdqMock) return "MOCK.XDSPATID^^^&1.2.3.4.0&ISO";
	        
	        Patient pat = this.pdqClientResource.queryPdqPatientExists(queryID, null, trans.stl(), SusiSoapSecurityTransaction.assertionElements4WSE(this.pdqClientResource.wse(), trans), pdqa, null, true);
			
	        // Both lookups must succeed: a patient without an id in either configured domain
	        // throws from _filterID.
	        PatID pixregpat =_filterID(pat, this.lnkGrpDomain); 
                String pixregpatS = pixregpat.getXdsCX();
                PatID xdspatid =_filterID(pat, this.xdsDomain); 
                String xdspatidS = xdspatid.getXdsCX();

			trans.stl().info("compare Submit patID ["+submitxdspatid+"] with pix patID ["+pixregpatS+"].");

			// The PDQ link-group id must equal the submit's xds pid. For example, link id A with
			// submission A returns the XDS-domain id, while submission B throws unless
			// comparePatIDs is false.
			if(this.comparePatIDs && !pixregpatS.equals(submitxdspatid))
				throw new SException(SExceptionInfoXDS.IHE_XDSPatientIdDoesNotMatch, "LnkId ["+pixregpatS+"] retrieved from PIX with source-pat-id ["+docKisPatID+"] is different than the submission.xds-pat-id ["+submitxdspatid+"].", this.handler().buildCfgHierarchyInfo());

			trans.stl().info("PDQ return XdsPatID ["+xdspatidS+"] / LnkId ["+submitxdspatid+"] for KisPID ["+docKisPatID+"]");

			return xdspatidS;
		}
		catch(SException e)
		{
			// SExceptions pass through unchanged so their specific codes survive. Any other
			// exception becomes NOValidCXPatID carrying only its message.
			throw e;
		}
		catch(Exception e)
		{
			throw new SException(SExceptionInfoXDS.NOValidCXPatID, "Fetching xds patient id error:"+e.getMessage(), this.handler().buildCfgHierarchyInfo());
		}
		finally {trans.stl().stopActPart();}
	}


	/**
	 * Mirrors _getXdsPatIdForKisPid but starts from an xds id, only reads the link-group domain
	 * and does no comparison of its own.
	 */
	private String _getLnkPatIdForXdsPid(String xdsPatID, XdsTransactionInstance trans) throws com.lanbelor.exception.SException
	{
		trans.stl().startPart(this.getClass(), "Get LnkID for XdsPatID ["+xdsPatID+"]");
		try {
			// Applies the same unescaping of &amp; as _getXdsPatIdForKisPid before the id is
			// parsed.
			if(xdsPatID.indexOf("&amp;") != -1)xdsPatID = xdsPatID.replaceAll("&amp;", "&");

	        PdqV3ClientResource.PDQAlgorithm pdqa = PdqV3ClientResource.PDQAlgorithm.valueOf("QARA");

	        PatID queryID = new PatIdImpl(xdsPatID);
	        
	        if(this.pdqMock) return "MOCK.REGID^^^&1.2.3.4.0&ISO";
	        
	        Patient pat = this.pdqClientResource.queryPdqPatientExists(queryID, null, trans.stl(), SusiSoapSecurityTransaction.assertionElements4WSE(this.pdqClientResource.wse(), trans), pdqa, null, true);
			
	        PatID pixregpat =_filterID(pat, this.lnkGrpDomain); 
                String pixregpatS = pixregpat.getXdsCX();

			trans.stl().info("PDQ return LnkID ["+pixregpatS+"] for XdsPatID ["+xdsPatID+"]");

			return pixregpatS;
		}
		catch(SException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new SException(SExceptionInfoXDS.NOValidCXPatID, "Fetching xds patient id error:"+e.getMessage(), this.handler().buildCfgHierarchyInfo());
		}
		finally {trans.stl().stopActPart();}
	}

	/**
	 * Appends the target object id of each association to uids2Check. The association list is
	 * iterated directly, so it must not be null.
	 */
	private void _addTarget(List<XdsAssoc> assocs, Vector<String> uids2Check, STL stl) throws SException
	{
		for(XdsAssoc a : assocs)
		{
			XdsValueString uuid = XdsAssoc.T_TARGET_OBJECT.read(a, true);

			stl.debug("having target UUID '"+uuid+"' to check in the registry");
			String uid = uuid.value();

			// A target beginning with "urn:uuid" is added once. A target without that prefix, or
			// one already listed, is only logged and never queried.
			if(uid.startsWith("urn:uuid") && !uids2Check.contains(uid))uids2Check.addElement(uid);
			else stl.info("addTarget: traget not an uuid ["+uid+"]");
		}
	}
}
