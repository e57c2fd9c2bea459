/*
 * Adds virtual-folder reference IDs to the documents of an XDS query response. classLoaded reads
 * the handler attributes and resolves a scheme set from the XdsCodes code system. execute then
 * reads, for each document, the classification named by groupByXdsTagId and looks its node
 * representation up in that set. The code's "virtualFolder" attribute becomes the document's
 * group. A grouped document may first lose its existing reference-ID slot, then gets a reference
 * ID built from the group and, if configured, a second one built from the classification code. Any
 * per-document failure aborts the loop and surfaces as an SException.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.List;

public class XdsAddVirtualFolderReferenceIdsToQueryRsp extends XdsHandler {

	/** referenceId type to write */
	private String refIfType;

	/** xdsTagId to group documents by */
	private String groupByXdsTagId;

	/** should the Tag indicated by groupByXdsTagId be added as reference id */
	private boolean addGroupByTagIdAsReferenceId;

	/** should we remove existing reference Ids */
	private boolean removeExistingRefIds;

	/**
	 * Stays null until classLoaded runs; getDocumentGroup dereferences it, so classLoaded must run
	 * before execute.
	 */
	private SchemeSet set = null;
	private static final String XDS_VIRTUAL_FOLDER_KEY = "virtualFolder";

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();

		String xdsSchemeSetAccess = handler().getAttrValNotNull("xdsSchemeSetAccess");

		// The named scheme set is taken from the XdsCodes code system with language "en"; its
		// codes carry the virtualFolder attribute read by getDocumentGroup.
		SchemeSetAccess schemeSetAccess = new SchemeSetAccess(new CodeSystemDef(CSDefinition.XdsCodes), "en");
		set = schemeSetAccess.cs().schemeSetNN(xdsSchemeSetAccess);

		refIfType = handler().getAttrValNotNull("refIdType");
		groupByXdsTagId = handler().getAttrValNotNull("groupByXdsTagId");
		// Validates the tag at load time so a misconfigured handler fails before any transaction;
		// the IllegalArgumentException is turned into a CodeSystemException with a hint that a
		// classification tag is expected.
		try {
			XdsDoc.getTagNN(groupByXdsTagId);
		} catch (IllegalArgumentException e) {
			throw new CodeSystemException(
					groupByXdsTagId + " is not found, please use an XdsClassification! e.g. (typeCode, classCode, practiceSettingCode)");
		}
		// Both flags default to false when the attribute is absent.
		removeExistingRefIds = handler().getAttrValBool("removeExistingRefIds", false);
		addGroupByTagIdAsReferenceId = handler().getAttrValBool("addGroupByTagIdAsReferenceId", false);

	}

	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
		if (trans.isQueryAction()) {
			// There is no response to modify in the request phase, so the handler only logs and
			// lets the chain continue instead of failing the transaction.
			if (!trans.isResponsePhase()) {
				trans.stl().critical(
						"you are using the 'XdsAddVirtualFolderReferenceIdsToQueryRsp' handler in a request phase for a query transaction - use the handler in the response phase - do not execute handler");
				return HandlerTerminationCondition.CONTINUE;
			}
			XdsQueryRspParser parser = trans.queryResponseParser();
			trans.stl().debug("Found " + parser.getDocs().size() + " documents to add referenceIds too");
			trans.stl().debug("Grouping documents by " + groupByXdsTagId);
			XdsDocs xdsDocs = parser.getDocs();
			try {
				// The lambda cannot throw checked exceptions, so each one is wrapped in a
				// RuntimeException and converted by the surrounding catch; the first failing
				// document stops the loop, and documents already processed keep their changes.
				xdsDocs.stream().forEach(doc -> {
					String code;
					try {
						// The cast requires the tag's value to be an XdsValueClassification; any
						// other type, or a missing value, raises an exception that ends as
						// CouldNotParseMetadata.
						code = ((XdsValueClassification) doc.getValue(groupByXdsTagId)).getNodeRepresentation();
					} catch (Exception e1) {
						throw new RuntimeException(e1);
					}
					trans.stl().debug("Found document code= " + code);
					String documentGroup = null;
					try {
						trans.stl().debug("Checking if a 'group' is configured for code= " + code);
						documentGroup = getDocumentGroup(code);
						if (documentGroup == null) {
							trans.stl().info("No 'group' found - moving on");
							// Returning from the lambda skips only this document; an ungrouped
							// document keeps its existing reference IDs even when removal is
							// configured.
							return;
						} else {
							trans.stl().info("Found document group= " + documentGroup + " for code= " + code);
						}
					} catch (CodeSystemException e1) {
						throw new RuntimeException(e1);
					}
					trans.stl().debug("have everything needed to add referenceId");
					try {
						addReferenceIds(doc, documentGroup, trans.stl());
					} catch (Exception e1) {
						throw new RuntimeException(e1);
					}
				});
			} catch (RuntimeException e) {
				throw new SException(SExceptionInfoXDS.CouldNotParseMetadata, trans.location(), e);
			}
			// Set after the loop even when no document received a group.
			trans.data().forceRspSaveChanges(true);
			return HandlerTerminationCondition.CONTINUE;
		} else {
			// Non-query actions fail the transaction instead of being skipped.
			throw new SException(SExceptionInfoXDS.UnsupportedAction,
					"XdsAddVirtualFolderReferenceIdsToQueryRsp handler only supports query actions - action is:" + trans.data().soapActionRqStr());
		}
	}

	/**
	 * Returns null when the code is not in the scheme set; otherwise it returns whatever
	 * virtualFolder value the code holds.
	 */
	protected String getDocumentGroup(String code) throws CodeSystemException {
		String ret = null;
		Code c = set.getCode(code);
		if (c != null) {
			ret = c.getAttrVal(XDS_VIRTUAL_FOLDER_KEY);
		}
		return ret;
	}

	private void addReferenceIds(XdsDoc doc, String parentFolder, STL stl) throws Exception {
		// Removal runs before adding, so the IDs added below are never removed.
		removeExistingReferenceIds(doc, stl);
		stl.debug("adding parent folder referenceIds for document: " + doc.getUUID(false));
		String refId = buildReferenceId(parentFolder, refIfType);
		doc.addSlotValue(XdsDoc.T_RefIdList, refId, stl);
		if (addGroupByTagIdAsReferenceId) {
			addXdsClassificationReferenceId(doc, stl);
		}
	}

	private void addXdsClassificationReferenceId(XdsDoc doc, STL stl) throws Exception {
		try {
			stl.startPart(getClass(), "addXdsClassificationReferenceId");
			stl.debug("adding XdsClassification " + groupByXdsTagId + " folder referenceIds for document: " + doc.getUUID(false));

			// With refIdType "T", groupByXdsTagId "classCode" and code "C", this yields
			// "C^^^^T:classCode", keeping it distinct from the folder ID type.
			String refId = buildReferenceId(((XdsValueClassification) doc.getValue(groupByXdsTagId)).getNodeRepresentation(),
					refIfType + ":" + groupByXdsTagId);
			doc.addSlotValue(XdsDoc.T_RefIdList, refId, stl);
		} finally {
			// The finally block closes the log part even when reading the value or adding the slot
			// throws.
			stl.stopActPart();
		}

	}

	private void removeExistingReferenceIds(XdsDoc doc, STL stl) throws SException {
		if (removeExistingRefIds) {
			try {
				stl.startPart(getClass(), "removeExistingReferenceIds");
				stl.debug("Removing existing referenceIds...");
				// The whole reference-ID slot is removed, and only when it holds at least one
				// entry.
				List<String> refIdList = doc.getRefIdList(false);
				if (refIdList != null && !refIdList.isEmpty()) {
					stl.debug("removing refs ids of size " + refIdList.size());
					doc.removeSlot(XdsDoc.T_RefIdList, stl);
				}
			} finally {
				stl.stopActPart();
			}
		}
	}

	/**
	 * For uid "F1" and typeCode "T" this gives "F1^^^^T": the first and fifth caret-separated
	 * components are filled and the three between are empty.
	 */
	private String buildReferenceId(String uid, String typeCode) {
		String ret = uid + "^^^^" + typeCode;
		return ret;
	}

}
