/*
 * Cleans registry query responses by removing submission sets that have no documents left,
 * associations with null source and target, and classifications that point to no available object.
 * Each removal has its own flag, and all three default to true. Relations are mapped first, and
 * the responses of four fixed stored query IDs are left as they are. If anything was removed, the
 * response is flagged so that its changes are saved. Submit requests are rejected as unsupported.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public final class XdsCleanMetadataReferences extends XdsQueryRspSubmitRqHandler {
	private boolean removeEmtpyAssoc=false;
	private boolean removeEmtpySubset=false;
	private boolean removeEmtpyClassification=false;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		removeEmtpyAssoc=handler().getAttrValBool("removeEmtpyAssoc", true);
		removeEmtpySubset=handler().getAttrValBool("removeEmtpySubset", true);
		removeEmtpyClassification=handler().getAttrValBool("removeEmtpyClassification", true);
	}
	
	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException {
		throw new SException (SExceptionInfo.UnsupportedAction,"you cannot use a query only handler for submit request", handler().buildCfgHierarchyInfo());
	}
	
	@Override
	protected HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trans) throws SException {
		int removedSubSets=0, removedAssocs=0,  removedClassifications=0;
		// Relations are mapped before the query ID check, so responses of the excluded queries are
		// mapped too; no mapping happens when all three flags are false.
		if (removeEmtpySubset || removeEmtpyAssoc || removeEmtpyClassification) {
			trans.stl().debug("mapRelations");
			trans.queryResponseParser().mapRelations();
		}
		
		// A null query ID matches none of the excluded IDs, so the cleanup runs.
		String queryID=trans.queryRequestParser().getQueryRq().getStoredQueryID();
		trans.stl().debug("queryID: "+queryID+" "+Identifier.getQueryNameForQueryID(queryID));
		// responses of these stored queries are not cleaned up
		if (queryID!=null && queryID.equals("urn:uuid:51224314-5390-4169-9b91-b1980040715a")) {
			trans.stl().debug("No clean up!");
			return HandlerTerminationCondition.CONTINUE;
		}
		if (queryID!=null && queryID.equals("urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83")) {
			trans.stl().debug("No clean up!");
			return HandlerTerminationCondition.CONTINUE;
		}
		if (queryID!=null && queryID.equals("urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9")) {
			trans.stl().debug("No clean up!");
			return HandlerTerminationCondition.CONTINUE;
		}
		if (queryID!=null && queryID.equals("urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155")) {
			trans.stl().debug("No clean up!");
			return HandlerTerminationCondition.CONTINUE;
		}
		
		// Removal runs in a fixed order: submission sets, then associations, then classifications.
		if (removeEmtpySubset) {
			trans.stl().debug("start to remove all submissions having no more documents");
			removedSubSets = trans.queryResponseParser().removeEmptySubSets();
		}
		if (removeEmtpyAssoc) {
			trans.stl().debug("start to remove all associations having null target and source objects");
			removedAssocs = trans.queryResponseParser().removeAssocsIfEmpty();
		}
		if (removeEmtpyClassification) {
			trans.stl().debug("start to remove all classifications not pointing to any other available object");
			removedClassifications=trans.queryResponseParser().removeClassificationIfEmpty();
		}
		
		trans.stl().info("removedSubSets: "+removedSubSets+", removedAssocs: "+removedAssocs+", removedClassifications: "+removedClassifications);
		// Only a response that actually lost objects is flagged for saving; the counts come from
		// the parser's remove methods.
		if (removedSubSets>0 || removedAssocs>0 || removedClassifications>0)
			trans.data().forceRspSaveChanges(true);
		
		return HandlerTerminationCondition.CONTINUE;
		
	}
}
