/*
 * Checks or adds the referenceIdList slot value each submitted document must carry, with the
 * configured identifier type and the home community ID. classLoaded reads the add flag,
 * homeCommunity (required only when add is set) and the hcIDReplacer prefix, and resolves
 * identifierType from the code system. execute works only for submit actions and only in the
 * request phase. For each document it fetches the refId value and validates it when add is off;
 * when add is on it builds a missing value from the document uniqueID and an assigning authority.
 * A failure for any document is rethrown as NoValidELGADocRefIdValue and stops processing at that
 * document.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

/**
 * XDS ELGA specific requirements - referenceIdList
 * checks or adds a referenceIdList value with CXi.5 = refIdIdentifierType and CXi.6 = "&" home community ID "&ISO"
 * 
 * Using 
 * <HandlerCfg class="com.lanbelor.xds.handler.XdsAddElgaRefIdList" add="Y" homeCommunity="12345" hcIDReplacer="" /> 
 * the value is added
 * uses refIdIdentifierType from the code system and does hcid replacement
 */
public final class XdsAddElgaRefIdList extends XdsHandler
{

  /**
   * Compared with component 5 of the refId (index 4 after splitting on '^').
   */
  private String  identifierType = null;
  private boolean add            = false;
  /**
   * Used as the community ID only when add is set; otherwise the local community ID is used.
   */
  private String  homeCommunity  = null;
  /**
   * Prefix removed from the community ID with replaceFirst, so it is applied as a regular
   * expression. With the default, "urn:oid:1.2.3" becomes "1.2.3".
   */
  private String  hcIDReplacer   = null;


  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();

    add = handler().getAttrValBool("add", false);
    if (add) {
      homeCommunity = handler().getAttrValNotNull("homeCommunity");
    }
    hcIDReplacer = handler().getAttrVal("hcIDReplacer", "urn:oid:");

    CodeObject cob = handler().filter().resolveHierarchical("refIdIdentifierType");
    if (cob == null) {
      throw new CodeSystemException("NO refIdIdentifierType found for: " + handler().buildCfgHierarchyInfo());
    }
    identifierType = cob.getValue();
  }


  @Override
  public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException
  {
    if (trans.isSubmitAction()) {

      // Use in the response phase is logged as critical and skipped with CONTINUE rather than
      // failing the transaction.
      if (!trans.isRequestPhase()) {
        trans.stl().critical("you are using the 'XdsAddElgaRefIdList' handler in a response phase for a submit transaction - use the handler in the request phase - do not execute handler");
        return HandlerTerminationCondition.CONTINUE;
      }

      if (trans.stl().shouldLog().debug()) {
        trans.stl().debug("start to add XDS referenceIdList for action: " + trans.data().soapActionRqStr() + ", identifierType is: " + identifierType);
      }

      XdsSubmitRqParser parser = trans.submitRequestParser();

      String hcId = "";
      if (add) {
        hcId = homeCommunity;
      } else {
        hcId = localCommunityNN().communityID();
      }
      
      for (XdsDoc doc : parser.getDocs()) {
        try {
          // ******************************************
          // must have an refIdList value with the required ELGA identifierType
          // ******************************************
          checkreferenceIDList(doc, trans, hcId, identifierType, hcIDReplacer, add);
        } catch (SException e) {
          // The wrapper keeps only the message of the original exception, not its cause.
          throw new SException(SExceptionInfoXDS.NoValidELGADocRefIdValue, e.getMessage(), handler().buildCfgHierarchyInfo());
        }

      }
    } else {

      // Any non-submit action fails the handler.
      throw new SException(SExceptionInfoXDS.UnsupportedAction, "XdsAddElgaRefIdList handler only supports submitActions - action is:" + trans.data().soapActionRqStr());
    }
    return HandlerTerminationCondition.CONTINUE;

  }


  /**
   * Always validates and never adds, using a caller-supplied minimum token size and log instead of
   * a transaction instance.
   */
  public static void checkreferenceIDList(XdsDoc doc, int minRefIdTokenSize, String hcId, String identifierType, String hcIDReplacer, STLSoap stl) throws SException
  {

    String refIDValue = doc.getRefIdListValue(identifierType, false, stl, minRefIdTokenSize);
    validateRefId(refIDValue, identifierType, hcId, hcIDReplacer);

  }

  
  private static void checkreferenceIDList(XdsDoc doc, XdsTransactionInstance trans, String hcId, String identifierType, String hcIDReplacer, boolean add) throws SException
  {

    String refIDValue = doc.getRefIdListValue(identifierType, false, trans.stl(), trans.serviceXds().minRefIdTokenSize());
    validateRefId(refIDValue, identifierType, hcId, hcIDReplacer, trans, doc, add);
  }

  
  /**
   * Null with add off is an error, and null with add on adds a value. A present value is validated
   * only when add is off; with add on it is left as it is.
   */
  private static void validateRefId(String refIDValue, String identifierType, String hcId, String hcIDReplacer, XdsTransactionInstance trans, XdsDoc doc, boolean add) throws SException
  {
    
    if (refIDValue == null) {
      
      if (!add) {
        throw new SException(SExceptionInfoXDS.NoValidELGADocRefIdValue, "at least one refId with CXi.5 = '" + identifierType + "' is required");
      }
      addReferenceIdListValue(trans, doc, hcId, hcIDReplacer, identifierType);
    }
    else {
      
      if (!add) {
        validateRefId(refIDValue, identifierType, hcId, hcIDReplacer);
      }
    }
  }
  
  
  public static void validateRefId(String refIDValue, String identifierType, String hcId, String hcIDReplacer) throws SException
  {
    
    if (refIDValue == null) {
      throw new SException(SExceptionInfoXDS.NoValidELGADocRefIdValue, "at least one refId with CXi.5 = '" + identifierType + "' is required");
    }
    // Splitting drops trailing empty strings, so a refId with an empty component 6 yields fewer
    // than 6 parts and fails here. For example, "U^^^&1.2&ISO^T^&1.2.3&ISO" gives comps[4]="T" and
    // comps[5]="&1.2.3&ISO".
    String[] comps = refIDValue.split("\\^");
    if (comps.length < 6 || !comps[4].equals(identifierType)) {
      throw new SException(SExceptionInfoXDS.NoValidELGADocRefIdValue, "refId '" + refIDValue + "' does not match configured identifierType '" + identifierType + "'");
    }

    // For example, hcId "urn:oid:1.2.3" with the default replacer must appear as "&1.2.3&ISO" in
    // component 6.
    String usedHCID = hcId.replaceFirst(hcIDReplacer, "");
    usedHCID = "&" + usedHCID + "&ISO";
    if (!comps[5].equals(usedHCID)) {
        
      throw new SException(SExceptionInfoXDS.NoValidELGADocRefIdValue, "home Community ID in refID does not match the configured value, in refID '" + comps[5] + "' configured ID:'" + usedHCID + "'");
    }
  }
  
  
  private static void addReferenceIdListValue(XdsTransactionInstance trans, XdsDoc doc, String hcId, String hcIDReplacer, String identifierType) throws SException
  {
    XdsSubmitRqParser parser = trans.submitRequestParser();
    String usedHCID = hcId.replaceFirst(hcIDReplacer, "");
    trans.stl().debug("referenceIdList value with type '" + identifierType + "' not found - add the Slot value now for HCID: " + usedHCID);
    
    String assigningAuthorityUsed = null;
    String uidUsed = null;

    String uniqueID = XdsDoc.T_UniqueID.read(doc, true).value();
    String[] uidSplit = uniqueID.split("\\^");

    // A uniqueID "A^U" gives authority A and uid U, while a plain "U" has no authority. Three or
    // more components are rejected.
    if (uidSplit.length == 1) {
      // only uniqueID is set - no authority...
      uidUsed = uniqueID;
      trans.stl().debug("found uniqueID with one component - use uniqueIdUsed: " + uniqueID);
    } else if (uidSplit.length == 2) {

      assigningAuthorityUsed = uidSplit[0];
      uidUsed = uidSplit[1];
      trans.stl().debug("found uniqueID with two components - use assigningAuthorityUsed: " + assigningAuthorityUsed + ", uniqueIdUsed: " + uniqueID);
    } else {
      throw new SException(SExceptionInfoXDS.NoValidELGADocRefIdValue, "uniqueID '" + uniqueID + "' has an unsupported number of components");
    }
    if (assigningAuthorityUsed == null) {

      trans.stl().debug("assigningAuthority from uniqueID is null - use source patient ID assigningAuthority");
      
      
      try {
        // With no authority in the uniqueID, the domain of the parsed source patient ID is used,
        // and a parse failure becomes NOValidCXPatID.
        assigningAuthorityUsed = new PatIdImpl(parser.getSourcePatientID()).getDomain();
      } catch (Exception e) {
        throw new SException(SExceptionInfoHl7V3Client.NOValidCXPatID, e.getMessage(), trans.stl().getActPart().toString(), e);
      }
    }

    // For example, uid "U", authority "1.2", type "T" and community "1.2.3" give
    // "U^^^&1.2&ISO^T^&1.2.3&ISO", the same shape validateRefId accepts.
    String refId = uidUsed + "^^^&" + assigningAuthorityUsed + "&ISO^" + identifierType + "^&" + usedHCID + "&ISO";

    trans.stl().info("add referenceIdList slot value '" + refId + "'");
    doc.addSlotValue(XdsDoc.T_RefIdList, refId, trans.stl());

    // Drops the cached referenceIdList tag and slot cache so later reads of the document are not
    // served from values cached before the slot was added.
    doc.getTagMap().remove(XdsDoc.T_RefIdList.getId());
    doc.getSlots_cache().clear();    
  }
}
