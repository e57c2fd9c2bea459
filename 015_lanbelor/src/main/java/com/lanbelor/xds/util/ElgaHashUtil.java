/*
 * Computes, stores and checks an ElgaHash, a Guava murmur3 128-bit hash over a fixed sequence of
 * XDS document metadata values. buildElgaHash reads creation time, unique id, document hash,
 * reference id list, ElgaFlag, status, patient id and class code. It joins them with fixed marker
 * characters and a fixed suffix, then hashes the UTF-8 bytes with a fixed seed. generateHash
 * chooses the document hash that feeds this step; addHashSlot and repairElgaHash write the result
 * through addOrOverwriteElgaHash, and checkHash recomputes it and compares it with the stored
 * slot. The class holds no fields, so one instance serves any number of documents.
 */
package com.lanbelor.xds.util;

import com.google.common.hash.Hashing;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.w3c.dom.Node;

public class ElgaHashUtil
{

  /**
   * calculate the ElgaHash - for MTOM requests by hashing the attachment
   * (checked against the documentHash inside the document), otherwise by
   * using the documentHash inside the document!
   * 
   * @param trans
   * @param doc
   * @return
   * @throws SException
   */
  public String generateHash(XdsDoc doc, SusiSoapTransactionInstance trans, String refIdentifierType)
                                                                                                    throws SException
  {
    // Stays null when the document has no hash attribute; a read failure becomes
    // UnableToReadMetadataAttribute.
    XdsValueString srcDocHash = null;

    try
    {
      srcDocHash = XdsDoc.T_Hash.getXValue(doc);
    }
    catch (Exception e)
    {
      throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, e.getMessage(),
                           trans.transaction().buildCfgHierarchyInfo(), e);
    }
    String usedDocHash;
    // For multipart (MTOM) requests the hash is computed from the attachment bytes; otherwise the
    // metadata hash is taken as is.
    if (trans.isMultiplartRequest())
    {
      // The attachment comes from the request message during the request phase and from the
      // response message otherwise.
      byte[] attach = doc.attachmentForUUID(trans.isRequestPhase() ? trans.data().soapRqMessage()
                                                                   : trans.data().soapRspMessage(), trans.stl());
      try
      {
        // SHA-1 digest of the attachment, rendered as a string by digestToString.
        usedDocHash = FileSystemUtil.digestToString(FileSystemUtil.getMessageDigest(attach, "SHA-1"));
      }
      catch (NoSuchAlgorithmException e)
      {
        throw new SException(SExceptionInfoXDS.HashingAlgorithmNotSupported, e.getMessage(),
                             trans.transaction().buildCfgHierarchyInfo(), e);
      }
      //only if both has are available compare
      if (srcDocHash != null && srcDocHash.value() != null)
      {
        // String.equals is case-sensitive, so two hex strings that differ only in letter case also
        // count as a mismatch and throw IHE_XDSNonIdenticalHash with both values.
        if (!srcDocHash.value().equals(usedDocHash))
          throw new SException(SExceptionInfoXDS.IHE_XDSNonIdenticalHash,
                               "UUID :" + doc.getId() + " - oldHash :" + srcDocHash.value() + ", newHash :"
                                   + usedDocHash, trans.transaction().buildCfgHierarchyInfo());
        else
          trans.stl().debug("generateHash - srcDocHash & generatedDocHash are matching :" + srcDocHash);
      }
    }
    else
    {
      trans.stl().debug("DO not calcualte and check document byte hash - NO MTOM transaction use srcDocHash :"
                        + srcDocHash);
      // Without an attachment the metadata hash is mandatory; a null attribute or value throws.
      if (srcDocHash == null || srcDocHash.value() == null)
        throw new SException(SExceptionInfoXDS.MissingMandatoryValueForElgaHash, XdsDoc.T_Hash.toString(),
                             trans.stl().getActIdent().toString());
      usedDocHash = srcDocHash.value();
    }

    // usedDocHash is non-null here, so buildElgaHash does not read T_Hash again, and
    // allowDefaultStatus true lets a missing status fall back to Approved.
    return this.buildElgaHash(usedDocHash, doc, trans, true, refIdentifierType);

  }

  /**
   * Going through generateHash means a multipart attachment is verified against the metadata hash
   * before the slot is written.
   */
  public void addHashSlot(XdsDoc doc, XdsTransactionInstance trans, String refIdentifierType) throws SException
  {
    String hash = this.generateHash(doc, trans, refIdentifierType);
    this.addOrOverwriteElgaHash(doc, hash, trans, refIdentifierType);
  }

  /**
   * Recomputes from the current metadata without touching any attachment and writes the result
   * back over any stale ElgaHash.
   */
  public void repairElgaHash(XdsDoc doc,
                             SusiTransactionInstance trans,
                             boolean allowDefaultStatus,
                             String refIdentifierType) throws SException
  {
    XdsValueString docHash = null;
    try
    {
      docHash = XdsDoc.T_Hash.getXValue(doc);
    }
    catch (Exception e)
    {
      throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, e.getMessage(),
                           trans.transaction().buildCfgHierarchyInfo(), e);
    }

    // a missing hash is resolved (and reported) inside buildElgaHash
    String hash = this.buildElgaHash(docHash != null ? docHash.value() : null, doc, trans,
                                     allowDefaultStatus, refIdentifierType);
    this.addOrOverwriteElgaHash(doc, hash, trans, refIdentifierType);

  }

  /**
   * An existing ElgaHash is updated in place in the XML; otherwise a new slot is added, so the
   * document never gets a second ElgaHash slot from this method.
   */
  private void addOrOverwriteElgaHash(XdsDoc doc,
                                      String hash,
                                      SusiTransactionInstance trans,
                                      String refIdentifierType) throws SException
  {

    XdsValueString hashOld;
    try
    {
      hashOld = XdsDoc.T_ElgaHash.getXValue(doc);
    }
    catch (Exception e)
    {
      throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, e.getMessage(),
                           trans.stl().getActIdent().toString(), e);
    }
    if (hashOld != null && hashOld.value() != null)
    {
      // The old value is logged before the XML node behind it is overwritten directly.
      trans.stl()
           .info("found OLD ElgaHash '" + hashOld.value().toString() + "' - set to new ElgaHash '"
                 + hash + "'");
      ((Node) hashOld.getXmlRef()).setNodeValue(hash);
      /*
       * remove this field manually in the taggMap
       */
      doc.getTagMap().remove(XdsDoc.T_ElgaHash.getId());
    }
    else
    {
      trans.stl().info("NO ElgaHash found - add new Slot with hash value '" + hash + "'");
      // The slot cache is cleared right after adding, so it no longer holds the slot list from
      // before the addition.
      doc.addSlot(XdsDoc.T_ElgaHash.getId(), hash);
      doc.getSlots_cache().clear();
    }
  }

  /**
   * build the elgaHash and check against the one inside the
   * document. returns false if the hashes do not match.
   * 
   * @param trans
   * @param doc
   * @return
   * @throws SException
   */
  public boolean checkHash(XdsDoc doc,
                           SusiTransactionInstance trans,
                           String refIdentifierType) throws SException
  {
    // A missing or blank stored ElgaHash throws here instead of making the method return false.
    String elgaHash = this.checkAndGetValue(XdsDoc.T_ElgaHash, doc, trans.stl());
    // Passing null forces the metadata hash to be read, and false makes status mandatory, so
    // checking never assumes a default status.
    String actualHash = this.buildElgaHash(null, doc, trans, false, refIdentifierType);
    // A mismatch is only logged at notice level and reported as false.
    if (!elgaHash.equals(actualHash))
    {
      trans.stl()
           .notice("document metadata ElgaHash '" + elgaHash + "' does not match newly calculated hash '" + actualHash
                   + "'");
      return false;
    }
    else
    {
      if (trans.stl().shouldLog().debug())
        trans.stl().debug("elgaHash is valid for document '" + doc.getId() + "'");
      return true;
    }
  }

  private String checkAndGetValue(XdsTagBase tag,
                                  XdsDoc doc,
                                  STL stl) throws SException
  {
    XdsValue<?> value;

    try
    {
      value = tag.getXValue(doc);
    }
    catch (Exception e)
    {
      throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, e.getMessage(),
                           stl.getActIdent().toString(), e);
    }
    // Trimming is used only for this emptiness test; the returned string keeps its whitespace.
    if (value == null || value.value() == null || (value.value() + "").trim().length() == 0)
    {
      throw new SException(SExceptionInfoXDS.MissingMandatoryValueForElgaHash, tag.toString(),
                           stl.getActIdent().toString());
    }
    String valueStr;
    if (value instanceof XdsValueString)
    {
      valueStr = (String) value.value();
    }
    else if (value instanceof XdsValueDate)
    {
      // Dates become epoch milliseconds in decimal, e.g. a Date 1500 ms after the epoch yields
      // "1500", so date formatting never affects the hash.
      valueStr = "" + ((Date) value.value()).getTime();
    }
    else
    {
      // Any other value type is rejected; the class code is read separately in buildElgaHash.
      throw new SException(SExceptionInfoXDS.UnsupportedDatatypeForOperation,
                           "operation: generateElgaHash, dataType: "
                               + SUtil.classNameFromClass(value.getClass()),
                           stl.getActIdent().toString());
    }
    if (stl.shouldLog().trace())
      stl.trace("checkAndGetValue for :" + tag.getName() + ", value is '" + valueStr + "'");
    return valueStr;
  }

  public String buildElgaHash(String docHash,
                              XdsDoc doc,
                              SusiTransactionInstance trans,
                              boolean allowDefaultStatus,
                              String refIdentifierType) throws SException
  {
    String docHashUsed;
    // A null docHash makes the metadata hash mandatory and reads it here.
    if (docHash == null)
    {
      docHashUsed = this.checkAndGetValue(XdsDoc.T_Hash, doc, trans.stl());
    }
    else
    {
      docHashUsed = docHash;
    }
    XdsValueClassification classCode;
    try
    {
      classCode = XdsDoc.T_ClassCode.getXValue(doc);
    }
    catch (Exception e)
    {
      throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, e.getMessage(),
                           trans.transaction().buildCfgHierarchyInfo(), e);

    }
    // The class code contributes its node representation, not a plain value, so it is checked here
    // rather than by checkAndGetValue.
    if (classCode == null || classCode.getNodeRepresentation() == null)
    {
      throw new SException(SExceptionInfoXDS.MissingMandatoryValueForElgaHash,
                           XdsDoc.T_ClassCode.toString(),
                           trans.transaction().buildCfgHierarchyInfo());
    }

    if (trans.stl().shouldLog().trace())
    {
      trans.stl().trace("checkAndGetValue for :ClassCode, value is '" + classCode.getNodeRepresentation() + "'");
      trans.stl().trace("checkAndGetValue for :DocumentHash, value is '" + docHashUsed + "'");
    }
    // The minimum token size comes straight from the service attribute minRefIdTokenSize,
    // defaulting to 6.
    String refId = doc.getRefIdListValue(refIdentifierType, true, trans.stl(),
                                         trans.service().getAttrValInt("minRefIdTokenSize", 6).intValue());

    if (trans.stl().shouldLog().trace())
      trans.stl().trace("checkAndGetValue for :" + XdsDoc.T_RefIdList.getName() + ", value is '" + refId + "'");

    // Each read throws MissingMandatoryValueForElgaHash naming its tag when the value is absent or
    // blank, so no hash is built from partial metadata.
    String uid = this.checkAndGetValue(XdsDoc.T_UniqueID, doc, trans.stl());
    String eFlag = this.checkAndGetValue(XdsDoc.T_ElgaFlag, doc, trans.stl());
    String creaTime = this.checkAndGetValue(XdsDoc.T_CreationTime, doc, trans.stl());
    String patId = this.checkAndGetValue(XdsDoc.T_PatId, doc, trans.stl());

    //now process the string
    StringBuffer sb = new StringBuffer();
    // The field order, the markers, the seed and the suffix are all part of the hash input.
    // Changing any of them changes every hash, and stored ElgaHash values would then fail
    // checkHash. E.g. creation time "1500" and unique id "u" start the input with "21500dcu#".
    sb.append("2" + creaTime + "d");
    sb.append("c" + uid + "#");
    sb.append("h" + docHashUsed + "p");
    sb.append("w" + refId + "l");
    sb.append("!" + eFlag + "w");
    String status = null;
    // Only with allowDefaultStatus may the status be missing or empty; it then becomes the ebXML
    // Approved status.
    if (allowDefaultStatus)
    {
      XdsValueString statusV = XdsDoc.T_Status.read(doc, false);
      if (statusV == null || statusV.value() == null || statusV.value().length() == 0)
      {
        trans.stl()
             .debug("status from document is null 'allowDefaultStatus' is true - use status 'urn:oasis:names:tc:ebxml-regrep:StatusType:Approved'");
        status = "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";
      }
      else
      {
        status = statusV.value();
      }
      if (trans.stl().shouldLog().trace())
        trans.stl().trace("checkAndGetValue for :" + XdsDoc.T_Status.getName() + ", value is '" + status + "'");
    }
    else
    {
      status = this.checkAndGetValue(XdsDoc.T_Status, doc, trans.stl());
    }
    // However it was obtained, the status sits between the ElgaFlag and the patient id in the
    // input.
    sb.append(";" + status + "@");

    sb.append("g" + patId + "*");
    sb.append("n" + classCode.getNodeRepresentation() + "7");
    sb.append("(:aglE4tiripS:)");

    // Guava's HashCode.toString renders the 128-bit result as 32 lowercase hex characters.
    @SuppressWarnings("deprecation")
    String hash = Hashing.murmur3_128(873826393).hashBytes(sb.toString().getBytes(StandardCharsets.UTF_8)).toString();
    if (trans.stl().shouldLog().debug())
      trans.stl().debug("generated hash for document '" + doc.getId() + "' is :" + hash);
    return hash;
  }

}
