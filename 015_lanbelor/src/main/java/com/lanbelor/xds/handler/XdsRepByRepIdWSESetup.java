/*
 * Chooses where a request-phase RetrieveDocumentSet or RemoveDocuments call is forwarded, based on
 * the repository id its items carry. execute first rejects any other phase or action by throwing.
 * It then reduces the items' repository ids to exactly one value and resolves it through the
 * handler filter to a configured web service endpoint. That endpoint goes to the transaction
 * together with the expected response action and a SOAP type that mirrors the request's. Every
 * rejection is an SException tagged with the handler's configuration path.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.parser.XdsRemoveDocumentsRqParser;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.obj.XdsRemoveDocItem;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class XdsRepByRepIdWSESetup extends XdsHandler
{
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		WSE		cfgWse = (WSE)handler().filter().findObject(new COBIteratorFilterClass(WSE.class), true, false);

	}


	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException
	{
		STLSoap stl = trans.stl();
		// Handler must be in request phase
		if (!trans.isRequestPhase()) {
			stl.error("XdsRepWSESetup must be in request phase");
			// Thrown rather than logged and skipped, so a handler placed in the wrong phase fails
			// the transaction.
			throw new SException(SExceptionInfo.UnsupportedPhaseForHandler, "Handler must be in request phase", handler().buildCfgHierarchyInfo());
		}
		
		// This supports XDS RetrieveDocumentSet and RemoveDocument requests, which carry a RepositoryId
		stl.debug("Validating SOAP Actions - allowing only XDS Repository transactions");
		// Any other action throws here, before any request parsing.
		if(!( trans.isRetrieveAction() || trans.isRemoveDocumentAction())) {
			stl.error("XdsRepWSESetup must be in Retrieve or Remove Document phase");
			throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, "Handler must be a RetrieveDocumentSet or RemoveDocument transaction", handler().buildCfgHierarchyInfo());
		}
		String xdsSoapAction = trans.data().soapActionRqStr();		
		stl.debug("Setting up WSE for " + xdsSoapAction);
		
		// Read RepositoryID for being forwarded to
		stl.info("Extracting RepositoryUniqueId from XDS Request");
		String repositoryUniqueId = null;
		if(trans.isRetrieveAction()) {
			stl.info("Handling RetrieveDocumentSet repoUid extraction");
			XdsRetrieveRqParser parser = trans.retrieveRequestParser();
			List<XdsRetrieveItem> retrieveItems = parser.items();
			// All items must share one repository id: no items gives 0, mixed ids give 2 or more,
			// and both throw. Ids are compared after "urn:oid:" is stripped, so
			// "urn:oid:1.2.3" and "1.2.3" count as one.
			Set<String> repoIdSet = retrieveItems.stream()
												.map(XdsRetrieveItem::repoUid)
												.map(id -> id != null && id.startsWith("urn:oid:") ? id.substring("urn:oid:".length()) : id)
												.collect(Collectors.toSet());
			if(repoIdSet.size() != 1) {
				stl.error(repoIdSet.size() + " RepositoryUniqueId found in RetrieveDocumentSet request - unable to set up WSE");
				throw new SException(SExceptionInfoXDS.IHE_XDSUnknownRepositoryId, 
									 repoIdSet.size() + " RepositoryUniqueId found in RetrieveDocumentSet request - unable to set up WSE", 
									 handler().buildCfgHierarchyInfo());
			}
			repositoryUniqueId = repoIdSet.iterator().next(); 
			stl.debug("RepositoryUniqueId found in RetrieveDocumentSet request - " + repositoryUniqueId);
		}
		if(trans.isRemoveDocumentAction()) {
			stl.info("Handling RemoveDocument repoUid extraction");
			XdsRemoveDocumentsRqParser parser = trans.removeDocRequestParser();
			List<XdsRemoveDocItem> removeItems = parser.objToRemove();
			// Ids are normalized and counted as in the retrieve branch, so an empty removal list
			// also throws with a size of 0.
			Set<String> repoIdSet = removeItems.stream()
												.map(XdsRemoveDocItem::repoUid)
												.map(id -> id != null && id.startsWith("urn:oid:") ? id.substring("urn:oid:".length()) : id)
												.collect(Collectors.toSet());
			if(repoIdSet.size() != 1) {
				stl.error(repoIdSet.size() + " RepositoryUniqueId found in RemoveDocument request - unable to set up WSE");
				throw new SException(SExceptionInfoXDS.IHE_XDSUnknownRepositoryId, 
									 repoIdSet.size() + " RepositoryUniqueId found in RemoveDocument request - unable to set up WSE", 
									 handler().buildCfgHierarchyInfo());
			}
			repositoryUniqueId = repoIdSet.iterator().next(); 
			stl.debug("RepositoryUniqueId found in RemoveDocument request - " + repositoryUniqueId);
		}
		// Reached with null when every item had a null repository id: the set then holds just
		// null, has size 1, and passes the size check above.
		if(repositoryUniqueId == null) {
			stl.error("RepositoryUniqueId not found in RetrieveDocumentSet request - unable to set up WSE");
			throw new SException(SExceptionInfoXDS.IHE_XDSUnknownRepositoryId, 
								 "RepositoryId is null - unable to set up the ForwardTo WSE", 
								 handler().buildCfgHierarchyInfo());
		}
		
		
		// RepositoryUniqueId may be an OID 
		if(repositoryUniqueId.startsWith("urn:oid:")) {
			stl.info("RepositoryUniqueId starts with urn:oid: - removing it");
			repositoryUniqueId = repositoryUniqueId.substring("urn:oid:".length());
		}
		WSE	repToForward = null;
		try
		{
			// The endpoint lookup is keyed by the bare id; a CodeSystemException from it becomes
			// an unknown-repository error that names the id.
			repToForward = handler().filter().wsEndoint(repositoryUniqueId);
		}
		catch(CodeSystemException e)
		{
			throw new SException(SExceptionInfoXDS.IHE_XDSUnknownRepositoryId, 
								 "Unknown WSE for RepositoryUniqueId=" + repositoryUniqueId, 
								 handler().buildCfgHierarchyInfo());
		}
		
		// Set Forward-To WSE
		stl.debug("Found WSE configuration - setting ForwardTo = " + repToForward.url());
		
		// Set up SOAP action and type
		String xdsRspAction = trans.isRetrieveAction() ? "urn:ihe:iti:2007:RetrieveDocumentSetResponse" : "urn:ihe:iti:2017:RemoveDocumentsResponse";
		// A multipart request is answered as MTOM, anything else as a plain SOAP message; the
		// response action above is picked by request type among the two accepted actions.
		SusiHttpTransactionData.SusiSoapType type = trans.isMultiplartRequest() ? SusiHttpTransactionData.SusiSoapType.MTOM : SusiHttpTransactionData.SusiSoapType.SIMPLE;
		stl.debug("Response SOAP Action=" + xdsRspAction + ", SOAP Type=" + type);
		
		// The request's own SOAP action is forwarded unchanged, together with the chosen endpoint.
		trans.setForwardTo(repToForward, xdsSoapAction, xdsRspAction, type);		
		return HandlerTerminationCondition.CONTINUE;
	}

}
