/*
 * Makes sure every document in a registry submit request carries one referenceIdList value of the
 * configured identifier type, and fails the request otherwise. A document linked to another by an
 * APND or XFRM association takes over that target's value, read from the request or from the
 * registry database, with the association type appended. Any other document gets a new value built
 * from its uniqueID, an assigning authority and the registry home community ID. _executeSOAP
 * checks the associations, assigns values document by document, then re-reads every document with
 * errors turned on. Through recursion, a chain of associated documents in one request is resolved
 * starting from its root.
 */
package com.lanbelor.xds.registry.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.impl.misc.ebxml.rdb.SQLPersistenceManagerImpl;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSSoapHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class XDSCreateRefIDHandler extends XDSSoapHandler {
    protected STLActor _getActor() {
        return STLActor.XdsRegistry;
    }

    /**
     * Matched as a substring of the fifth '^' token of each referenceIdList entry, and of each
     * value read from the database; it is also written as that token into newly built values.
     */
    String identifierType = "urn:tiani:xds:2018:masterid";
    /**
     * Instance state shared by every call on this handler; it is filled on first use inside
     * _executeSOAP, so _getMasterRefIDForDoc relies on _executeSOAP having run first.
     */
    ArrayList<String> assocTypeList = new ArrayList<String>();

    @Override
    protected int _getDefaultTransationTimeoutSec() {
        return -1;
    }

    @Override
    protected HandlerTerminationCondition _executeSOAP(XdsTransactionInstance trans, IdentC ident) throws Exception {
        // Only submit transactions carry documents to tag; anything else is passed on untouched.
        if (!trans.isSubmitAction()) {
            trans.stl().critical("it's not a submit -> do nothing.");
            return HandlerTerminationCondition.CONTINUE;
        }
        // Opens a log part that the outer finally closes, so it is closed even when an exception
        // is thrown.
        trans.stl().startPart("XDSUniqueID2RefIDHandler", "XDSUniqueID2RefIDHandler");
        try {

            // the list is a field, so fill it only once
            if (assocTypeList.isEmpty()) {
                assocTypeList.add("APND");
                assocTypeList.add("XFRM");
            }
            XdsSubmitRqParser parser = trans.submitRequestParser();
            // First pass: every APND or XFRM association must have a source that is a document in
            // this request, or the whole request fails before any value is written.
            for (XdsAssoc assoc : parser.getAssocs()) {
                String assocType = assoc.T_ASSOC_TYPE.read(assoc, true).value();
                String sourceID = assoc.T_SOURCE_OBJECT.read(assoc, true).value();
                if (!assocTypeList.contains(assocType)) {
                    trans.stl().trace("assoc is from type:" + assocType + " don't check if request contains Object with id:" + sourceID);
                    continue;
                }
                trans.stl().trace("assoc is from type:" + assocType + "  check if request contains Object with id:" + sourceID);
                XdsDoc parentDoc = parser.getDocs().objForID(sourceID);
                if (parentDoc == null)
                    throw new Exception("Assoc from type:" + assocType + " found, but request doesn't contain referenced source object with id:" + sourceID);
                else
                    trans.stl().trace("assoc from type:" + assocType + " and referenced source Object with id:" + sourceID + " found.");
            }
            // Second pass: the per-document log part opened here is closed in the inner finally on
            // every path, including the continue.
            for (XdsDoc docFromReq : parser.getDocs()) {
                trans.stl().startPart("Next Doc:", docFromReq.getId().toString());
                try {
                    // A document may already have a value, either from the submitter or because an
                    // earlier recursive lookup set it while it was being resolved as a parent; in
                    // both cases it is left alone.
                    String refIDValue = _getRefIdListValue(docFromReq, identifierType, false, trans.stl(), 5);
                    if (refIDValue != null && refIDValue.length() > 0) {
                        trans.stl().trace(" Doc contains already a refId with identifierType:" + identifierType);
                        continue;
                    }

                    String refID = _getMasterRefIDForDoc(docFromReq, trans.stl(), parser, ident, identifierType);

                    // null means no APND or XFRM association starts at this document, so it
                    // becomes a root and gets a fresh value.
                    if (refID == null) {
                        //get unique ID and create refID
                        refID = _createRefIdFromUniqueID(docFromReq, ident, identifierType);
                        _setRefID(docFromReq, refID, ident);
                    } else
                        _setRefID(docFromReq, refID, ident);

                } finally {
                    trans.stl().stopActPart();
                }
            }
            // Verification pass: errorIfNull is true, so a document still lacking a value, or
            // having several of the type, throws here.
            for (XdsDoc docFromReq : parser.getDocs()) {
                trans.stl().trace("check if Doc:" + docFromReq.getId() + " contains refID from type:" + identifierType);
                String refIDValue = _getRefIdListValue(docFromReq, identifierType, true, trans.stl(), 5);
                trans.stl().trace("     Doc:" + docFromReq.getId() + " contains refID (" + refIDValue + ")");
            }
            return HandlerTerminationCondition.CONTINUE;
        } finally {
            trans.stl().stopActPart();
        }
    }

    /**
     * Tries each association type in assocTypeList order and keeps the first non-null result; if a
     * second type also yields a value, the document is ambiguous and an exception is thrown.
     */
    private String _getMasterRefIDForDoc(XdsDoc doc, STL stl, XdsSubmitRqParser parser, IdentC ident, String identifierType) throws Exception {
        String refIDUsed = null;
        for (String assocType : assocTypeList) {
            String refID = _getMasterRefIDForDocWithAssocType(assocType, doc, stl, parser, ident, identifierType);
            if (refID == null)
                continue;
            if (refIDUsed == null || refID == null) {
                refIDUsed = refID;
                continue;
            }
            throw new Exception("More than one Assoc from type (" + assocTypeList + ") for Doc found." + doc.toString());
        }
        return refIDUsed;
    }

    /**
     * Only the first association in assocL decides the result, because every branch inside the
     * loop returns. The type is appended, so with a target value R an APND source gets R^APND, and
     * a further level in the chain gives R^XFRM^APND.
     */
    private String _getMasterRefIDForDocWithAssocType(String assocType, XdsDoc doc, STL stl, XdsSubmitRqParser parser, IdentC ident, String identifierType) throws Exception {

        String sourceID = doc.getId().value();
        stl.trace("try to get Assoc for sourceID:" + sourceID + " and type:" + assocType);
        ArrayList<XdsAssoc> assocL = parser.getAssocWithType(assocType, sourceID, null);

        for (XdsAssoc xdsAssoc : assocL) {

            String assocTypeFlag = assocType;

            String targetID = xdsAssoc.T_TARGET_OBJECT.read(xdsAssoc, true).value();

            XdsDoc parentDoc = parser.getDocs().objForID(targetID);
            stl.trace("Asssoc found (" + xdsAssoc + ")");
            // The target is not in this request, so it must already be registered; the database
            // lookup throws if the target has no matching value.
            if (parentDoc == null) {
                stl.trace("targetObject not part of the request -> search in DB.");
                return getRefIdFromDbWithID(targetID, identifierType, ident) + "^" + assocTypeFlag;
            } else {
                String refIDValue = _getRefIdListValue(parentDoc, identifierType, false, stl, 5);
                if (refIDValue != null && refIDValue.length() > 0) {
                    stl.trace("target found with refID:" + refIDValue + " id:" + parentDoc.getId());
                    return refIDValue + "^" + assocTypeFlag;
                } else {
                    // The target is itself unresolved: its own master is resolved first and
                    // written onto it, so when the main loop later reaches the target it is
                    // skipped.
                    stl.trace("parent doesn't contain refID start to search for parent");
                    refIDValue = _getMasterRefIDForDoc(parentDoc, stl, parser, ident, identifierType);
                    if (refIDValue == null) //get unique ID and create refID
                        refIDValue = _createRefIdFromUniqueID(parentDoc, ident, identifierType);
                    _setRefID(parentDoc, refIDValue, ident);

                    return refIDValue + "^" + assocTypeFlag;
                }

            }
        }
        stl.trace("no Assoc for sourceID:" + sourceID + " and type:" + assocType + " found.");
        return null;
    }

    /**
     * Returns the one entry whose fifth '^' token contains identifierType. Entries with fewer than
     * mandatoryTokenLength tokens are only warned about, and two matches throw. If there is no
     * match, the result is null, or an exception is thrown when errorIfNull is set.
     */
    private String _getRefIdListValue(XdsDoc doc, String identifierType, boolean errorIfNull, STL stl, int mandatoryTokenLength) throws SException {
        XdsValueStringList listV = XdsDoc.T_RefIdList.read(doc, errorIfNull);
        String refIDUsed = null;
        if (listV != null && listV.value() != null) {
            List list = (List) listV.value();
            Iterator refIdIterator = list.iterator();

            while (refIdIterator.hasNext()) {
                String refId = (String) refIdIterator.next();
                String[] values = refId.split("\\^");

                if (values.length >= mandatoryTokenLength) {
                    // Index 4 is safe only because the caller passes 5 as the minimum length; a
                    // built value u^^^&A&ISO^T^&H&ISO splits into six tokens with T at index 4,
                    // and an appended ^APND keeps it there.
                    if (values[4].indexOf(identifierType) != -1) {
                        if (refIDUsed == null)
                            refIDUsed = refId;
                        else
                            throw new SException(SExceptionInfoXDS.SpecificRefIdListValueNotFound, "multiple values found with identifierType :" + identifierType, stl != null ? stl.getActIdent().toString() : "XdsDoc :" + doc.getId());
                    }
                } else
                    stl.warn("the used referenceID list value is smaller than '" + mandatoryTokenLength + "'");

            }
        }

        if (refIDUsed == null && errorIfNull)
            throw new SException(SExceptionInfoXDS.SpecificRefIdListValueNotFound, identifierType, stl != null ? stl.getActIdent().toString() : "XdsDoc :" + doc.getId());
        else
            return refIDUsed;
    }

    /**
     * Builds uid^^^&authority&ISO^type^&hcid&ISO; for example uniqueID 1.2.3, a patient domain 9.9
     * and home community urn:oid:5.5 give 1.2.3^^^&9.9&ISO^type^&5.5&ISO.
     */
    private String _createRefIdFromUniqueID(XdsDoc doc, IdentC ident, String identifierTypeCode) throws Exception {
        String uniqueID = XdsDoc.T_UniqueID.read(doc, true).value();
        String sourcePatID = XdsDoc.T_SourcePatientId.read(doc, true).value();


        //build refID with the registry home community ID
        String hcId = ident.getXDSRegistryHomeCommunityID();
        // replaceFirst treats this attribute as a regular expression and removes its first match,
        // so the default strips the urn:oid: prefix from the home community ID.
        String hcIDReplacer = this.handler().getAttrVal("hcIDReplacer", "urn:oid:");
        String usedHCID = hcId.replaceFirst(hcIDReplacer, "");

        ident.getStl().trace("referenceIdList value with type '" + identifierTypeCode + "' not found - add the Slot value now for HCID :" + usedHCID);
        String assigningAuthorityUsed = null;
        String uidUsed = null;
        String[] uidSplit = uniqueID.split("\\^");
        // A uniqueID with one component is used whole and needs an authority from elsewhere; with
        // two components, the part before '^' is the authority and the part after it the uid.
        if (uidSplit.length == 1) {
            uidUsed = uniqueID;
            ident.getStl().trace("found uniqueID with one component - use uniqueIdUsed :" + uniqueID);

        } else if (uidSplit.length == 2) {
            assigningAuthorityUsed = uidSplit[0];
            uidUsed = uidSplit[1];
            ident.getStl().trace("found uniqueID with two components - use assigningAuthorityUsed :" + assigningAuthorityUsed + ", uniqueIdUsed :" + uniqueID);
        } else {
            throw new SException(SExceptionInfoHl7V3Client.UnexpectedError, "no valid uniqueID - need 0 or 1 ^", handler().buildCfgHierarchyInfo());
        }

        // The fallback takes the domain of the source patient ID; a parse failure is rethrown as
        // an invalid patient ID error.
        if (assigningAuthorityUsed == null) {
            ident.getStl().trace("assigningAuthority from uniqueID is null - use source patient ID assigningAuthority");
            try {
                assigningAuthorityUsed = new PatIdImpl(sourcePatID).getDomain();
            } catch (Exception e) {
                throw new SException(SExceptionInfoHl7V3Client.NOValidCXPatID, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
            }
        }
        String refId = uidUsed + "^^^&" + assigningAuthorityUsed + "&ISO^" + identifierTypeCode + "^&" + usedHCID + "&ISO";
        ident.getStl().info("add referenceIdList slot value '" + refId + "'");
        return refId;
    }


    /**
     * After adding the value, the cached tag entry for the list and the slot cache are cleared, so
     * later reads of the list, such as the verification pass, do not return the state from before
     * the value was added.
     */
    private void _setRefID(XdsDoc doc, String refId, IdentC ident) throws Exception {
        ident.getStl().trace(" ++ _setRefID: " + refId + " to doc:" + doc);

        doc.addSlotValue(XdsDoc.T_RefIdList, refId, ident.getStl());
        doc.getTagMap().remove(XdsDoc.T_RefIdList.getId());
        doc.getSlots_cache().clear();
    }

    /**
     * Reads every referenceIdList slot stored for the given object id and keeps those in which
     * identifierTypeCode occurs after position 0; exactly one must remain, and none or several
     * throw.
     */
    private String getRefIdFromDbWithID(String id, String identifierTypeCode, IdentC ident) throws Exception {
        ident.getStl().trace("select referenceIdList for doc with id:" + id + " from DB");
        ArrayList<String> list = new ArrayList<String>();
        String sql = "select value from slot where parent = ? and name_ = ? ";


        Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl.getRegistryDBInstance(ident).executeSQLQuery(ident, sql, "Slot", new String[]{"value"}, new String[]{id, "urn:ihe:iti:xds:2013:referenceIdList"});
        ident.getStl().trace("Result for SQL:" + sql + " -> DB Values:" + v);
        for (HashMap<String, String> hashMap : v) {
            String refID = hashMap.get("value");
            if (refID.indexOf(identifierTypeCode) > 0)
                list.add(refID);
        }

        if (list.size() == 0) throw new Exception("Can't find parent (id=" + id + ") to get the referenceIdList");

        if (list.size() > 1)
            throw new Exception("More than one ReferenceIDList values with identifierTypeCode:" + identifierTypeCode + " found. Can't get parent !");

        ident.getStl().trace("RefIdList (" + list.get(0) + ") for doc with id=" + id + " found.");
        return list.get(0);

    }
}
