/*
 * Fills in or refreshes the SOO metadata slot on each document of an XDS submit request. If a
 * document replaces an earlier one through an RPLC association, the value is copied from that
 * earlier document, fetched from the registry. Otherwise the document's encounter IDs are looked
 * up in the database and mapped to "1", "0" or "NA". classLoaded must run before execute, because
 * it sets the data source and the registry query endpoint that both lookup paths use. When any
 * slot changed, the SOAP request is saved and the submit parser rebuilt once after all documents
 * are processed.
 */
package com.lanbelor.xds.handler.soo;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSOO;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.translog.soap.contents.STLXmlElemContent;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.handler.XdsHandler;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.melvitro.dto.db.DBConnect;
import com.melvitro.dto.susi.DtoDSService;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XdsSooDbResolver extends XdsHandler {
    /**
     * Read from the handler attribute of the same name, default false. When true, documents that
     * already carry a non-blank SOO slot get their value recomputed and replaced.
     */
    private boolean overwriteAlreadyExistingSlot = false;
    private DtoDSService dtoService = null;
    private WSE regWse = null;
    private static final String KBS_TABLE = "noekbs";
    private static final String KBS_PRI = "pri";
    private static final String KBS_DISC = "entlassdt";
    private static final String KBS_INPAT = "inpat";
    private static final String KBS_SOO = "soo";
    private static final String KBS_ENCOUNTER = "encounter";

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        this.overwriteAlreadyExistingSlot = this.handler().getAttrValBool("overwriteAlreadyExistingSlot", false);
        // Data source for the encounter lookup, resolved under the names EncounterDatasource and
        // DtoDatasource. Loading fails if it cannot be found.
        this.dtoService = (DtoDSService)this.handler().filter().resolveHierarchicalNN(new String[]{"EncounterDatasource", "DtoDatasource"});
        if (this.dtoService == null) {
            throw new CodeSystemException(this.getClass().getName() + ": Can't read DataSource cfg [EncounterDatasource/DtoDatasource]");
        } else {
            // Registry query endpoint used by _getSOOFromParentDoc to fetch the replaced document.
            // Loading fails if it is not configured.
            this.regWse = this.handler().filter().wsEndoint("query");
            if (this.regWse == null) {
                throw new CodeSystemException(this.getClass().getName() + ": Can't read registry query WSE cfg.");
            } else {
                (new STLSoapSysOut()).info(this.getClass() + " classLoaded");
            }
        }
    }

    @Override
    public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
        XdsSubmitRqParser parser = trans.submitRequestParser();
        XdsDocs docs = parser.getDocs();
        trans.stl().info("got '" + docs.size() + "' docs to check the encounterID");
        // Records whether any slot was replaced, so the SOAP message is saved and reparsed once
        // after the loop rather than once per document.
        boolean metadataChanged = false;

        Iterator<XdsDoc> it = docs.iterator();
        while (it.hasNext()) {
            XdsDoc doc = it.next();
            // Any exception for one document, including the SExceptions thrown inside this block,
            // is caught below and only logged, so the remaining documents are still processed.
            try {
                XdsValueString uniqueID = XdsDoc.T_UniqueID.getXValue(doc);
                XdsValueString mdrElgaSOO = XdsDoc.T_MDRElgaSOOFlag.getXValue(doc);
                // A slot that is absent, null or whitespace-only counts as missing and is always
                // computed, whatever overwriteAlreadyExistingSlot says.
                if (mdrElgaSOO == null || mdrElgaSOO.value() == null || mdrElgaSOO.value().trim().length() <= 0) {
                    String sooText = this._validate(parser, doc, trans);
                    trans.stl().info("Document [" + uniqueID + "] -> SOO [" + sooText + "]");
                    if (sooText != null) {
                        trans.stl().info("Remove old slot from xds metadata for Document [" + uniqueID + "]");
                        // The old slot is removed before the new one is added, so the document
                        // ends up with a single SOO value. The slot cache is then cleared after
                        // the slot list changes.
                        doc.removeSlot(XdsDoc.T_MDRElgaSOOFlag, trans.stl());
                        trans.stl().info("Add new slot / SOO Status [" + sooText + "] for Document [" + uniqueID + "]");
                        doc.addSlot(XdsDoc.T_MDRElgaSOOFlag.getId(), sooText);
                        doc.getSlots_cache().clear();
                        metadataChanged = true;
                        // Skips the overwrite branch below, since this document's slot was just
                        // computed.
                        continue;
                    }

                    throw new SException(SExceptionInfoSOO.SOOValueValitationException, "Error validating the SOO for doc [" + doc.getId() + "]", trans.actHandlerExecuted().buildCfgHierarchyInfo());
                }

                trans.stl().info(" Doc [" + uniqueID.value() + "] contains " + XdsDoc.T_MDRElgaSOOFlag.getId() + " Slot with value [" + mdrElgaSOO.value() + "] and overwriteAlreadyExistingSlot is [" + this.overwriteAlreadyExistingSlot + "]");
                if (this.overwriteAlreadyExistingSlot) {
                    String sooTextx = this._validate(parser, doc, trans);
                    trans.stl().info("Document [" + uniqueID + "] -> SOO [" + sooTextx + "]");
                    if (sooTextx == null) {
                        throw new SException(SExceptionInfoSOO.SOOValueValitationException, "Error validating the SOO for doc [" + doc.getId() + "]", trans.actHandlerExecuted().buildCfgHierarchyInfo());
                    }

                    trans.stl().info("Remove old slot from xds metadata for Document [" + uniqueID + "]");
                    doc.removeSlot(XdsDoc.T_MDRElgaSOOFlag, trans.stl());
                    trans.stl().info("Add new slot / SOO Status [" + sooTextx + "] for Document [" + uniqueID + "]");
                    doc.addSlot(XdsDoc.T_MDRElgaSOOFlag.getId(), sooTextx);
                    doc.getSlots_cache().clear();
                    metadataChanged = true;
                }
            } catch (Exception e) {
                trans.stl().warn(e);
                trans.stl().info("1) Error validating the SOO for doc [" + doc.getId() + "] [" + e.getMessage() + "]");
            }
        }

        if (metadataChanged) {
            try {
                // Writes the edited metadata back into the SOAP request. The submit parser is then
                // renewed from the saved message.
                trans.data().soapRqMessage().saveChanges();
                trans.renewSubmitRqParser();
                trans.stl().trace("saveChanges on soapRqMessage done");
            } catch (Exception e) {
                throw new SException(SExceptionInfoXDS.UnexpectedError, "Error saving soapRqMessage for metadata changes.", trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
            }
        }

        try {
            // Logs the whole request body at DEBUG under the label "Encounter". A failure here is
            // only logged.
            trans.stl().addContent(STLLevel.DEBUG, new STLXmlElemContent(trans.data().soapRqMessage().getSOAPBody(), "Encounter"));
        } catch (SOAPException e) {
            trans.stl().error(e);
        }

        // Always continues the handler chain unless saving the changed message failed.
        // Per-document validation failures do not stop it.
        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Returns the SOO value for one document. _getSOOFromParentDoc returns null only when there is
     * no RPLC association; otherwise it returns a non-blank value, returns "NA" or throws. So the
     * database path below is reached only for documents that replace nothing.
     */
    private String _validate(XdsSubmitRqParser parser, XdsDoc doc, XdsTransactionInstance trans) throws Exception {
        String parentSOO = this._getSOOFromParentDoc(parser, doc, trans);
        if (parentSOO != null && parentSOO.trim().length() != 0) {
            trans.stl().info(" releated Doc contains Slot " + XdsDoc.T_MDRElgaSOOFlag.getId() + " with value [" + parentSOO + "].");
            return parentSOO;
        } else {
            trans.stl().info("releated Doc found but don't contain an 'urn:ts-noebis:elgaSOO' Slot. Go on and check with encounter.");
            XdsValueString kisPatientIDV = XdsDoc.T_SourcePatientId.getXValue(doc);
            XdsValueStringList refIdListV = XdsDoc.T_RefIdList.getXValue(doc);
            // Requires a non-blank sourcePatientId, a non-empty referenceIdList and at least one
            // encounterId entry. Each missing piece throws its own validation exception. The
            // patient ID is only checked here.
            if (kisPatientIDV != null && kisPatientIDV.value() != null && kisPatientIDV.value().trim().length() != 0) {
                if (refIdListV != null && refIdListV.value() != null && ((List)refIdListV.value()).size() != 0) {
                    List<String> encounterL = this._filterRefIdList((List)refIdListV.value(), "urn:ihe:iti:xds:2015:encounterId");
                    if (encounterL != null && encounterL.size() != 0) {
                        DBConnect dbconnect = null;

                        String text;
                        try {
                            // Auto-commit is off, and the connection is committed and closed in
                            // the finally block whether the lookup succeeds or fails. Lookup
                            // errors are wrapped as an internal service error.
                            dbconnect = new DBConnect(this.dtoService, trans.stl());
                            dbconnect.setAutoCommit(false);
                            text = this._selectStatus(encounterL, dbconnect, trans, trans.stl());
                            trans.stl().debug("soo:" + text);
                            return text;
                        } catch (Exception e) {
                            throw new SException(SExceptionInfoSOO.InternlServiceError, this.getName(), e);
                        } finally {
                            try {
                                // Errors while committing or closing are only logged, so they
                                // never replace the returned value or the original exception.
                                dbconnect.commitAndClose();
                            } catch (Exception e) {
                                trans.stl().error(e);
                            }

                        }
                    } else {
                        throw new SException(SExceptionInfoSOO.SOOValueValitationException, "XDS Doc Metadata.referenceIdList.urn:ihe:iti:xds:2015:encounterId is empty.", trans.actHandlerExecuted().buildCfgHierarchyInfo());
                    }
                } else {
                    throw new SException(SExceptionInfoSOO.SOOValueValitationException, "XDS Doc Metadata.referenceIdList is empty.", trans.actHandlerExecuted().buildCfgHierarchyInfo());
                }
            } else {
                throw new SException(SExceptionInfoSOO.SOOValueValitationException, "XDS Doc Metadata.sourcePatientID is empty.", trans.actHandlerExecuted().buildCfgHierarchyInfo());
            }
        }
    }

    // Keeps entries of the given identifier type, reduced to "id^^^authority"
    private List<String> _filterRefIdList(List<String> values, String identifierTypeCode) throws SException {
        List<String> ret = null;
        if (values != null) {
            ret = new ArrayList<>();
            for (String value : values) {
                String[] components = value.split("\\^");
                if (components.length > 4 && components[0] != null && components[4] != null && identifierTypeCode.equals(components[4])) {
                    ret.add(components[0] + "^^^" + components[3]);
                }
            }
        }
        return ret;
    }

    /**
     * Logs each bound parameter with its 1-based position before setting it, and returns the
     * statement for chaining.
     */
    private PreparedStatement _setString(int pos, String value, PreparedStatement stmt, STL stl) throws SQLException {
        stl.debug("[" + pos + "] -> [" + value + "]");
        stmt.setString(pos, value);
        return stmt;
    }

    /**
     * Maps the lookup result to a slot value: no matching row gives "NA", an encounter flagged SOO
     * gives "1", any other match gives "0". The encounter text is the list's toString, e.g.
     * "[E123^^^auth]".
     */
    protected String _selectStatus(List<String> encounterL, DBConnect dbconnection, XdsTransactionInstance trans, STL stl) throws SException, SQLException, IDGeneratorException {
        SooEntry entry = this._selectEntry(encounterL, dbconnection, stl);
        String encounterID = encounterL == null ? "" : encounterL.toString();
        if (entry == null) {
            stl.info("No encounter found with id " + encounterID);
            return "NA";
        } else {
            try {
                // Copies the encounter text and flag into the transaction cache. Failures are only
                // logged and do not change the returned value.
                entry.dumpValues(encounterID, trans);
            } catch (Exception e) {
                stl.warn(e);
            }

            String failed = "1";
            String success = "0";
            stl.info("Encounter " + encounterID + " ->  SOO [" + entry.isSoo + "]");
            return entry.isSoo ? failed : success;
        }
    }

    protected SooEntry _selectEntry(List<String> encounterL, DBConnect dbconnection, STL stl) throws SException, SQLException, IDGeneratorException {
        // Builds one placeholder per encounter, e.g. two IDs give "... IN (?,?)". The caller
        // guarantees a non-empty list.
        String sql = "Select soo FROM noekbs WHERE encounter IN (";
        Iterator<String> iterator = encounterL.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            sql = sql + "?";
            if (iterator.hasNext()) {
                sql = sql + ",";
            }
        }

        sql = sql + ")";
        stl.debug(sql);
        PreparedStatement stmt = dbconnection.createPrepareStatment(sql, false);

        try {
            int pos = 1;
            // Binds the IDs in list order to positions 1..n, matching the placeholders built
            // above.
            for (String encounter : encounterL) {
                this._setString(pos++, encounter, stmt, stl);
            }

            ResultSet rs = stmt.executeQuery();

            // stop at the first encounter flagged as SOO
            SooEntry entry = null;
            // The entry is created on the first row, and isSoo is overwritten by each row until
            // one reads "1". The result is therefore true if any matching row is flagged. With no
            // rows the method returns null.
            while (rs.next()) {
                if (entry == null) {
                    entry = new SooEntry();
                }

                String tmp = rs.getString(1);
                entry.isSoo = "1".equals(tmp);
                if (entry.isSoo) {
                    break;
                }
            }

            return entry;
        } finally {
            // The statement is closed even when binding or the query throws.
            stmt.close();
        }
    }

    /**
     * Only the first RPLC association found for this document's entry UUID is used. Its target
     * object is the replaced document, which is fetched from the registry by UUID.
     */
    private String _getSOOFromParentDoc(XdsSubmitRqParser parser, XdsDoc mainDoc, XdsTransactionInstance trans) throws Exception {
        trans.stl().info("Start checking if there is a RPLC Assoc.");
        String patID = XdsDoc.T_PatId.read(mainDoc, true).value();
        String mainDocUUID = XdsDoc.T_ID.read(mainDoc, true).value();
        List<XdsAssoc> replcs = parser.getAssocWithType("RPLC", mainDocUUID, null);
        if (replcs != null && replcs.size() != 0) {
            XdsAssoc assoc = replcs.get(0);
            String docUUID = XdsAssoc.T_TARGET_OBJECT.read(assoc, true).value();
            trans.stl().info("Found a RPLC Assoc.");
            XdsB12Endpoint endpoint = new XdsB12Endpoint(this.regWse, trans.assertionElements4WSE(this.regWse));
            XdsQualifiedQuery query = new XdsQualifiedQuery(endpoint, trans.stl());
            // Audit record for the registry query, built from the transaction log's device and
            // actor names plus the submitted patient ID.
            XdsAuditParameter auditParams = new XdsAuditParameter(trans.stl().getDevice().name(), trans.stl().getActor().name(), trans.stl().getActor().name(), patID);
            trans.stl().debug("query for existing approved document with uuid :" + docUUID);
            SOAPMessage soap = query.getDocumentsUnparsed(auditParams, new String[]{docUUID}, null, null);
            XdsQueryRspParser rsp = trans.newQueryRspParser(trans.data().soapBody(soap));
            // Checks the registry response before reading documents from it.
            rsp.checkQueryRsp(trans.stl(), this.handler().buildCfgHierarchyInfo());
            if (rsp.getDocs() != null && rsp.getDocs().size() != 0) {
                XdsDoc doc = rsp.getDocs().objForID(docUUID);
                // A response without the requested UUID is treated the same as an empty response:
                // validation fails.
                if (doc == null) {
                    throw new SException(SExceptionInfoSOO.SOOValueValitationException, "Can't find related document [" + docUUID + "].", trans.actHandlerExecuted().buildCfgHierarchyInfo());
                } else {
                    XdsValueString mdrElgaSOO = XdsDoc.T_MDRElgaSOOFlag.getXValue(doc);
                    trans.stl().info("Found doc with uuid [" + docUUID + "], Slot 'urn:ts-noebis:elgaSOO' contains value [" + mdrElgaSOO + "] ");
                    if (mdrElgaSOO != null && mdrElgaSOO.value() != null && mdrElgaSOO.value().trim().length() != 0) {
                        return mdrElgaSOO.value();
                    } else {
                        // A replaced document without the slot yields "NA" rather than null.
                        // Because of this, _validate does not fall back to the encounter lookup
                        // for it.
                        trans.stl().info("Found doc with uuid [" + docUUID + "], but no or emplty Slot 'urn:ts-noebis:elgaSOO' -> return Value [NA]. ");
                        return "NA";
                    }
                }
            } else {
                throw new SException(SExceptionInfoSOO.SOOValueValitationException, "Can't find related document [" + docUUID + "].", trans.actHandlerExecuted().buildCfgHierarchyInfo());
            }
        } else {
            trans.stl().debug("No RPLC  releation found -> don't query parent Document.");
            return null;
        }
    }

    /**
     * Result of the encounter lookup. _selectEntry sets isSoo, and dumpValues copies it into the
     * transaction cache.
     */
    protected class SooEntry {
        boolean isIdent = false;
        String discharged = null;
        boolean isInpatient = false;
        boolean isSoo = false;

        public void _storeCache(String key, String value, SusiTransactionInstance trans) {
            try {
                // Keys get the prefix "Document_", e.g. "Document_soo". A null value is stored as
                // an empty string. Store errors are logged, not thrown.
                String cKey = "Document_" + key;
                String tmp = value == null ? "" : value;
                trans.data().storeCachedObject(cKey, tmp);
                trans.stl().debug("stored cache key [" + cKey + "] value [" + tmp + "]");
            } catch (Exception e) {
                trans.stl().warn(e);
            }

        }

        public void dumpValues(String encounterID, SusiTransactionInstance trans) {
            try {
                this._storeCache("Encounter", encounterID, trans);
                this._storeCache("soo", "" + this.isSoo, trans);
            } catch (Exception e) {
                trans.stl().warn(e);
            }

        }
    }
}
