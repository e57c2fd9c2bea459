/*
 * Assigns every document of an XDS submit request one referenceIdList value tagged with a
 * master-id identifier type, working on the parsed request held by the transaction. _executeSOAP
 * first checks that each APND or XFRM assoc points at a document in the request, then walks the
 * documents. A document that already has a tagged value is left alone. One linked by APND/XFRM
 * assocs copies its target's value, taken from the request or from the registry database via
 * getRefIdFromDbWithID, with the assoc type added to the identifier type; any other gets a value
 * built by _createRefIdFromUniqueID. _setRefID writes each value into the document's slots, a
 * final pass calls _getRefIdListValue in strict mode to demand exactly one tagged value per
 * document, and log parts are closed in finally blocks so their nesting stays balanced when a step
 * throws.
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
import java.util.regex.Pattern;

/**
 * Ensures that every document of a submit request carries exactly one referenceIdList value with the
 * master id identifier type.
 * <ul>
 * <li>it's not a submit -> do nothing.
 * <li>APND and XFRM assocs must reference a source object contained in the request.
 * <li>a document without such a value and without APND/XFRM assocs gets a master id built from its uniqueID.
 * <li>a document with APND/XFRM assocs gets the master id of the target document (from the request or the DB),
 * extended by the assoc type.
 * </ul>
 */
public class XDSUniqueID2RefIDHandler extends XDSSoapHandler
{

    /**
     * Identifier type looked for in the fifth ^-separated component of a referenceIdList value;
     * matching uses indexOf, so a child's extended form, the type followed by a colon and the
     * assoc type, still counts as a match.
     */
    private static final String identifierType = "urn:tiani:xds:2018:masterid";


    @Override
    protected STLActor _getActor() {
        return STLActor.XdsRegistry;
    }

    /**
     * Must match the whole uid taken from uniqueID; the outer brackets form one character class
     * repeated any number of times, so 1.2.840 passes and 1.2.a fails.
     */
    private static final Pattern OID_PATTERN = Pattern
            .compile("[[0-9]+\\.]*");


    @Override
    protected int _getDefaultTransationTimeoutSec() {
        return -1;
    }


    /**
     * Adds the master id referenceIdList value to all documents of a submit request and checks the result.
     */
    protected HandlerTerminationCondition _executeSOAP(final XdsTransactionInstance trans, final IdentC ident)
            throws Exception {
        // Never changes, so success always returns CONTINUE; every failure leaves this method
        // through an exception instead.
        HandlerTerminationCondition result = HandlerTerminationCondition.CONTINUE;
        // Non-submit transactions are logged and passed on unchanged before any log part is
        // opened, so no stopActPart is owed on this path.
        if (trans.isSubmitAction() == false) {
            trans
                    .stl()
                    .critical(
                            "it's not a submit -> do nothing.");
            return result;
        }
        trans.stl().startPart("XDSUniqueID2RefIDHandler", "XDSUniqueID2RefIDHandler");
        try {
            // check that APND/XFRM assocs reference a source object contained in the request
            final ArrayList<String> assocTypeList = new ArrayList<String>();
            assocTypeList.add("APND");
            assocTypeList.add("XFRM");
            final XdsSubmitRqParser parser = trans.submitRequestParser();
            for (XdsAssoc assoc : parser.getAssocs()) {
                // Both slots are read as mandatory, and the assoc type is compared whole against
                // APND and XFRM, so only values equal to those exact strings are checked; all
                // other types are only traced.
                final String assocType = (XdsAssoc.T_ASSOC_TYPE.read(assoc, true)).value();
                final String sourceID = (XdsAssoc.T_SOURCE_OBJECT.read(assoc, true)).value();
                if (assocTypeList.contains(assocType) == false) {
                    trans
                            .stl()
                            .trace(
                                    "assoc is from type:" + assocType + " don't check if request contains Object with id:"
                                            + sourceID);
                    continue;
                }
                trans
                        .stl()
                        .trace(
                                "assoc is from type:" + assocType + "  check if request contains Object with id:" + sourceID);
                // The source object must be a document of this same request; a missing one aborts
                // the whole transaction with a plain Exception before any document is changed.
                final XdsDoc parentDoc = parser.getDocs().objForID(sourceID);
                if (parentDoc == null) {
                    throw new Exception(
                            "Assoc from type:" + assocType
                                    + " found, but request doesn't contain referenced source object with id:" + sourceID);
                }
                trans
                        .stl()
                        .trace(
                                "assoc from type:" + assocType + " and referenced source Object with id:" + sourceID + " found.");
            }
            // Second pass, one document at a time; because a target document gets its value set
            // while its child is handled, a target met later in this loop is skipped by the check
            // just below.
            for (XdsDoc docFromReq : parser.getDocs()) {
                trans.stl().startPart("Next Doc:", docFromReq.getId().toString());
                try {
                    // --- skip docs which already contain a master id refId
                    String refIDValue = _getRefIdListValue(docFromReq, identifierType, false, trans.stl(), 5);
                    // The read is non-strict, so it returns null when no tagged value exists,
                    // while a document that already holds two tagged values makes
                    // _getRefIdListValue throw here.
                    if ((refIDValue != null) && (refIDValue.length() > 0)) {
                        trans.stl().trace(" Doc contains already a refId with identifierType:" + identifierType);
                        continue;
                    }
                    final String sourceID = (docFromReq.getId()).value();
                    // Assocs of each type found for this document's own id are gathered into one
                    // list, with the APND ones first.
                    final ArrayList<XdsAssoc> assocLAPND = parser.getAssocWithType("APND", sourceID, null);
                    final ArrayList<XdsAssoc> assocLXFRM = parser.getAssocWithType("XFRM", sourceID, null);
                    final ArrayList<XdsAssoc> assocL = new ArrayList<XdsAssoc>();
                    assocL.addAll(assocLAPND);
                    assocL.addAll(assocLXFRM);
                    // Each assoc found adds one value to the document; since the closing check
                    // allows only one tagged value, a document with two such assocs ends in an
                    // SException.
                    for (XdsAssoc xdsAssoc : assocL) {
                        String assocTypeFlag = (XdsAssoc.T_ASSOC_TYPE.read(xdsAssoc, true)).value();
                        // Keeps the text after the last colon, so a value ending in :XFRM yields
                        // XFRM, while a value without any colon stays whole.
                        assocTypeFlag = assocTypeFlag.substring(assocTypeFlag.lastIndexOf(":") + 1);
                        final String targetID = (XdsAssoc.T_TARGET_OBJECT.read(xdsAssoc, true)).value();
                        final XdsDoc parentDoc = parser.getDocs().objForID(targetID);
                        trans.stl().trace("Asssoc found (" + xdsAssoc + ")");
                        // A target outside the request must already be registered;
                        // getRefIdFromDbWithID throws unless exactly one matching slot value is
                        // stored for it.
                        if (parentDoc == null) {
                            trans.stl().trace("targetObject not part of the request -> search in DB.");
                            // now we have to identify the ref ID from the DB
                            refIDValue = getRefIdFromDbWithID(targetID, identifierType, ident);
                        }
                        else {
                            //normal flow
                            refIDValue = _getRefIdListValue(parentDoc, identifierType, false, trans.stl(), 5);
                            // The target has no tagged value yet, so one is built from its
                            // uniqueID and stored on it first; the child then derives from the
                            // same string, and the target is skipped when the loop reaches it.
                            if (refIDValue == null) {
                                // generate the RefId and store it into the target doc
                                refIDValue = _createRefIdFromUniqueID(parentDoc, ident, identifierType);
                                _setRefID(parentDoc, refIDValue, ident);
                            }
                        }

                        // A value that already carries the type followed by a colon belongs to a
                        // child, and a child cannot itself be the target of APND or XFRM.
                        if (refIDValue.indexOf(identifierType + ":") != -1) {
                            throw new SException(
                                    SExceptionInfoXDS.SpecificRefIdListValueNotFound,
                                    "Can't append child (" + docFromReq.getId() + " " + refIDValue
                                            + ") only Master Docs can be RPLC," + "APND,XFRM.",
                                    trans.stl() != null
                                            ? (trans.stl().getActIdent().toString())
                                            : ("XdsDoc :" + (docFromReq.getId())));
                        }
                        // Example: a target value ending in
                        // ^urn:tiani:xds:2018:masterid^&1.2.5&ISO with flag APND becomes one
                        // ending in ^urn:tiani:xds:2018:masterid:APND^&1.2.5&ISO; uid and
                        // authorities stay the target's, tying the child to its master.
                        refIDValue = refIDValue.replace(identifierType, identifierType + ":" + assocTypeFlag);
                        _setRefID(docFromReq, refIDValue, ident);
                    }
                    // Documents handled through assocs are done; only a document with no APND/XFRM
                    // assoc gets a fresh value built from its own uniqueID.
                    if (assocL.size() != 0) {
                        continue;
                    }
                    refIDValue = _createRefIdFromUniqueID(docFromReq, ident, identifierType);
                    _setRefID(docFromReq, refIDValue, ident);
                }
                finally {
                    trans.stl().stopActPart();
                }
            }
            // in the last step check that every doc contains exactly one refId value with the identifier type
            for (XdsDoc docFromReq : parser.getDocs()) {
                trans.stl().trace("check RefIDList for Doc:" + docFromReq.getId());
                // Strict read: throws when a document has no tagged value or more than one, which
                // fails the whole submit.
                final String refIDValue = _getRefIdListValue(docFromReq, identifierType, true, trans.stl(), 5);
                trans.stl().trace("     Doc:" + docFromReq.getId() + " contains refID (" + refIDValue + ")");
            }
            return result;
        }
        finally {
            // Closes the part opened before the try, also when any step above throws.
            trans.stl().stopActPart();
        }
    }


    /**
     * @return the referenceIdList value whose fifth component contains the identifier type, or null if none
     *         was found and errorIfNull is false
     * @throws SException
     *             if more than one value matches, or none matches and errorIfNull is true
     */
    private String _getRefIdListValue(final XdsDoc doc, final String identifierType, final boolean errorIfNull,
            final STL stl, final int mandatoryTokenLength)
                throws SException {
        final XdsValueStringList listV = (XdsDoc.T_RefIdList.read(doc, errorIfNull));
        String refIDUsed = null;
        if ((listV != null) && (listV.value() != null)) {
            List list = (List) listV.value();
            final Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                final String refId = (String) iterator.next();
                // Values are split on ^; one with fewer than mandatoryTokenLength parts is only
                // warned about and skipped, and every caller here passes 5, the least length for
                // which index 4 exists.
                final String[] values = refId.split("\\^");
                if (values.length >= mandatoryTokenLength) {
                    // For 4.5^^^&1.2.3&ISO^urn:tiani:xds:2018:masterid^&1.2.5&ISO the split gives
                    // six parts, and index 4 holds the identifier type, so the value matches.
                    if (values[4].indexOf(identifierType) != -1) {
                        // A second match is an error even in non-strict mode, so the caller never
                        // receives an ambiguous value.
                        if (refIDUsed != null) {
                            throw new SException(
                                    SExceptionInfoXDS.SpecificRefIdListValueNotFound,
                                    "multiple values found with identifierType :" + identifierType,
                                    stl != null ? (stl.getActIdent().toString()) : ("XdsDoc :" + (doc.getId())));
                        }
                        refIDUsed = refId;
                    }
                }
                else {
                    stl.warn(
                            "the used referenceID list value is smaller than '"
                                    + mandatoryTokenLength + "'");
                }
            }
        }
        // Strict callers get an exception instead of a null result.
        if ((refIDUsed == null) && (errorIfNull == true)) {
            throw new SException(
                    SExceptionInfoXDS.SpecificRefIdListValueNotFound,
                    identifierType,
                    stl != null ? (stl.getActIdent().toString()) : ("XdsDoc :" + (doc.getId())));
        }
        return refIDUsed;
    }


    /**
     * Builds, without storing it, a master-id value from a document's uniqueID and the registry's
     * home community id; for example uniqueID 1.2.3^4.5 with home community urn:oid:1.2.5 and the
     * default replacer gives 4.5^^^&1.2.3&ISO^urn:tiani:xds:2018:masterid^&1.2.5&ISO.
     */
    private String _createRefIdFromUniqueID(final XdsDoc doc, final IdentC ident, final String identifierTypeCode)
            throws Exception {
        String uniqueID = XdsDoc.T_UniqueID.read(doc, true).value();
        String sourcePatID = XdsDoc.T_SourcePatientId.read(doc, true).value();
        final String hcId = ident.getXDSRegistryHomeCommunityID();
        // The hcIDReplacer handler attribute, defaulting to urn:oid:, is used as a regex that
        // replaceFirst strips once from the home community id, so urn:oid:1.2.5 becomes 1.2.5.
        final String hcIDReplacer = handler().getAttrVal("hcIDReplacer", "urn:oid:");
        final String usedHCID = hcId.replaceFirst(hcIDReplacer, "");

        ident
                .getStl()
                .trace(
                        "referenceIdList value with type '" + identifierTypeCode
                                + "' not found - add the Slot value now for HCID :"
                                + usedHCID);
        String assigningAuthorityUsed = null;
        String uidUsed = null;
        final String[] uidSplit = uniqueID.split("\\^");
        // A one-part uniqueID is taken as the uid alone, a two-part one as authority^uid, and
        // anything containing two or more ^ is rejected.
        if (uidSplit.length == 1) {
            //only one, should be the uniqueId
            uidUsed = uniqueID;
            ident.getStl().trace("found uniqueID with one component - use uniqueIdUsed :" + uniqueID);
        }
        else if (uidSplit.length == 2) {
            //use the first one as AssigningAuthority
            assigningAuthorityUsed = uidSplit[0];
            uidUsed = uidSplit[1];
            ident
                    .getStl()
                    .trace(
                            "found uniqueID with two components - use assigningAuthorityUsed :"
                                    + assigningAuthorityUsed + ", uniqueIdUsed :" + uidUsed);
        }
        else {
            throw new SException(
                    SExceptionInfoHl7V3Client.UnexpectedError,
                    "no valid uniqueID - need 0 or 1 ^",
                    "Doc.id:" + doc.getId() + " uniqueID:" + uniqueID);
        }
        // With a one-part uniqueID the assigning authority is the domain that PatIdImpl parses
        // from the source patient id; a parse failure is rethrown as NOValidCXPatID carrying the
        // handler's config info.
        if (assigningAuthorityUsed == null) {
            ident
                    .getStl()
                    .trace(
                            "assigningAuthority from uniqueID is null - use source patient ID assigningAuthority");
            try {
                assigningAuthorityUsed = (new PatIdImpl(sourcePatID)).getDomain();
            }
            catch (Exception e) {
                throw new SException(
                        SExceptionInfoHl7V3Client.NOValidCXPatID,
                        e.getMessage(),
                        handler().buildCfgHierarchyInfo(),
                        e);
            }
        }
        // check the UID which becomes the uniqueIdUsed
        if (OID_PATTERN.matcher(uidUsed).matches() == false) {
            throw new SException(
                    SExceptionInfoHl7V3Client.UnexpectedError,
                    "no valid uniqueID - not an OID format uniqueID:" + uniqueID + " Doc.id:"
                            + doc.getId(),
                    handler().buildCfgHierarchyInfo());
        }
        // build the refId from the uid, the assigning authority, the identifier type and the home community id
        final String refId =
                uidUsed + "^^^&" + assigningAuthorityUsed + "&ISO^" + identifierTypeCode + "^&" + usedHCID
                        + "&ISO";
        ident.getStl().info("add referenceIdList slot value '" + refId + "'");
        return refId;
    }


    /**
     * Appends refId to the document's referenceIdList slot, then drops the cached T_RefIdList tag
     * entry and clears the slot cache, so cache entries built before the add are discarded.
     */
    private void _setRefID(final XdsDoc doc, final String refId, final IdentC ident)
            throws Exception {
        ident.getStl().trace(" ++ _setRefID: " + refId + " to doc:" + doc);
        doc.addSlotValue(XdsDoc.T_RefIdList, refId, ident.getStl());
        doc.getTagMap().remove(XdsDoc.T_RefIdList.getId());
        doc.getSlots_cache().clear();
    }


    /**
     * Returns the single referenceIdList slot value stored for the given registry object id in
     * which identifierTypeCode is found after the first character; no match or several matches
     * throw SpecificRefIdListValueNotFound. The result may be a child's extended value, which the
     * caller then rejects.
     */
    private String getRefIdFromDbWithID(final String id, final String identifierTypeCode, final IdentC ident)
            throws Exception {
        ident.getStl().trace("select referenceIdList for doc with id:" + id + " from DB");
        ArrayList<String> list = new ArrayList<String>();
        // Bound parameters are the object id as parent and the referenceIdList slot name as name_;
        // only the value column is fetched.
        String sql = "select value from slot where parent = ? and name_ = ? ";
        Vector<HashMap<String, String>> v = SQLPersistenceManagerImpl
                .getRegistryDBInstance(ident)
                .executeSQLQuery(
                        ident,
                        sql,
                        "Slot",
                        new String[]{"value"},
                        new String[]{
                                // values
                                id, "urn:ihe:iti:xds:2013:referenceIdList"});
        ident.getStl().trace("Result for SQL:" + sql + " -> DB Values:" + v);
        for (HashMap<String, String> hashMap : v) {
            String refID = hashMap.get("value");
            if (refID.indexOf(identifierTypeCode) > 0) {
                list.add(refID);
            }
        }
        if (list.size() == 0) {
            throw new SException(
                    SExceptionInfoXDS.SpecificRefIdListValueNotFound,
                    "Can't find Document to get the referenceIdList with identifierTypeCode=" + identifierTypeCode,
                    "Doc.id:" + id);
        }
        if (list.size() > 1) {
            throw new SException(
                    SExceptionInfoXDS.SpecificRefIdListValueNotFound,
                    "More than one ReferenceIDList values with identifierTypeCode:" + identifierTypeCode
                            + " for Doc found.(" + list + ")",
                    "Doc.id:" + id);
        }
        ident.getStl().trace("RefIdList (" + list.get(0) + ") for doc with id=" + id + " found.");
        return list.get(0);
    }


}
