/*
 * Builds namespaced XML requests for the noekbs service, sends them through SusiSoapClient with a
 * per-operation SOAP action, and reads the result from the status attribute of one response
 * element. The three create methods follow the same path: check arguments, build a noekbs root
 * with one operation child, send, return on SUCCESS, otherwise let parseForSoapFault raise a fault
 * and else throw with the dumped body. sendQueryKbsStatus sends an Enforce request with
 * comma-joined patient IDs and turns MISSINGKBS into the list split from the response text. Every
 * request document comes from the one factory built in the constructor.
 */
package com.lanbelor.noekbs.soap.client;

import static com.lanbelor.exception.info.SExceptionInfoNoeKbs.NOEKBS_INTERNALERROR;
import static com.lanbelor.generalpurpose.utils.base64.Base64Util.encodeB64;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xml.writer.XmlDumpUtil;

import jakarta.xml.soap.SOAPMessage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NoeKbsClientSoap {

  private DocumentBuilderFactory	documentFactory	= null;

  public NoeKbsClientSoap() {
    documentFactory = DocumentBuilderFactory.newInstance();
    documentFactory.setNamespaceAware(true);
  }

  /**
   * Each constant's name goes onto the wire unchanged through toString() as the ReasonType text,
   * so renaming a constant changes what the service receives.
   */
  public enum KbsReasonType {
    DocumentRequestKBS, TelekonsultationKbs, SterbemeldungKbs, DokumentenlinkKbs, DokumentenFavoritesKbs, AdministrativerUserKbs, HL7Kbs
  }

  /**
   * Checks shared by the three create methods. A PatID of only whitespace such as "  " trims to
   * length 0 and is rejected like null. Each failed check throws SException with
   * NOEKBS_INTERNALERROR.
   */
  private void _verifyArgs(String PatID, KbsReasonType reasonType, Element assertion, WSE endpoint) throws Exception {
    if ((PatID == null) || (PatID.trim().length() < 1)) { throw new SException(NOEKBS_INTERNALERROR, "Argument PatID should not be empty!", NoeKbsClientSoap.class.getSimpleName()); }

    if (reasonType == null) { throw new SException(NOEKBS_INTERNALERROR, "Argument reasonType should not be empty!", NoeKbsClientSoap.class.getSimpleName()); }

    if (assertion == null) { throw new SException(NOEKBS_INTERNALERROR, "Argument assertion should not be empty!", NoeKbsClientSoap.class.getSimpleName()); }
    if (endpoint == null) { throw new SException(NOEKBS_INTERNALERROR, "Argument endpoint should not be empty!", NoeKbsClientSoap.class.getSimpleName()); }
  }

  /**
   * Sends noekbs/CreateUserKbs holding Pid, UserReasonText and ReasonType. Unlike
   * sendCreateGdaKbs, a non-blank reason text is required here.
   */
  public void sendCreateUserKbs(String PatID, String userReasonText, KbsReasonType reasonType, Element assertion, WSE endpoint, STLSoap stl) throws Exception {
    _verifyArgs(PatID, reasonType, assertion, endpoint);

    if ((userReasonText == null) || (userReasonText.trim().length() < 1)) { throw new SException(NOEKBS_INTERNALERROR, "Argument userReasonText should not be empty!",
        NoeKbsClientSoap.class.getSimpleName()); }

    // The root noekbs is created in the service namespace, and the operation element is added as
    // its only child.
    Document request = documentFactory.newDocumentBuilder().getDOMImplementation().createDocument("com:dalvelia:noekbs:1.0", "noekbs", null);

    Element kbs = request.createElementNS("com:dalvelia:noekbs:1.0", "CreateUserKbs");
    request.getDocumentElement().appendChild(kbs);

    Element e1;
    e1 = request.createElementNS("com:dalvelia:noekbs:1.0", "Pid");
    e1.setTextContent(PatID);
    kbs.appendChild(e1);

    e1 = request.createElementNS("com:dalvelia:noekbs:1.0", "UserReasonText");
    // The reason text is sent Base64-encoded, not as raw text; a null becomes the encoding of an
    // empty string.
    e1.setTextContent(encodeB64((userReasonText == null) ? ("") : (userReasonText)));
    kbs.appendChild(e1);

    e1 = request.createElementNS("com:dalvelia:noekbs:1.0", "ReasonType");
    e1.setTextContent(reasonType.toString());
    kbs.appendChild(e1);

    /* perform the soap activity */
    String action = "urn:dalvelia:kbs:CreateUserKbs:1.0";
    // The single assertion is wrapped in the array that the client constructor takes.
    SusiSoapClient soapClient = new SusiSoapClient(endpoint, new Element[] { assertion }, stl);
    SOAPMessage rsp = soapClient.processSoap(request.getDocumentElement(), action).soap();
    // A status other than SUCCESS falls through to the fault check. If the body lacks exactly one
    // response element, isSuccess throws first, so parseForSoapFault is not reached.
    if (isSuccess(rsp, stl) == true) { return; }
    SusiSoapClient.parseForSoapFault(rsp.getSOAPBody().getOwnerDocument(), null, endpoint, stl);
    // Reached only when parseForSoapFault returned without throwing, so the reply was neither
    // SUCCESS nor a recognised fault.
    throw new SException(NOEKBS_INTERNALERROR, "Unknown Response Message  [" + XmlDumpUtil.elemToString(rsp.getSOAPBody()) + "]", NoeKbsClientSoap.class.getSimpleName());
  }

  /**
   * Like sendCreateUserKbs but sends CreateOrganizationKbs with an extra UserOrganizationOID,
   * which must not be blank.
   */
  public void sendCreateGdaKbs(String PatID, String OrganizationOID, String userReasonText, KbsReasonType reasonType, Element assertion, WSE endpoint, STLSoap stl) throws Exception {
    _verifyArgs(PatID, reasonType, assertion, endpoint);

    if ((OrganizationOID == null) || (OrganizationOID.trim().length() < 1)) { throw new SException(NOEKBS_INTERNALERROR, "Argument OrganizationOID should not be empty!",
        NoeKbsClientSoap.class.getSimpleName()); }

    Document request = documentFactory.newDocumentBuilder().getDOMImplementation().createDocument("com:dalvelia:noekbs:1.0", "noekbs", null);

    Element kbs = request.createElementNS("com:dalvelia:noekbs:1.0", "CreateOrganizationKbs");
    request.getDocumentElement().appendChild(kbs);

    Element e1;
    e1 = request.createElementNS("com:dalvelia:noekbs:1.0", "Pid");
    e1.setTextContent(PatID);
    kbs.appendChild(e1);

    e1 = request.createElementNS("com:dalvelia:noekbs:1.0", "UserOrganizationOID");
    e1.setTextContent(OrganizationOID);
    kbs.appendChild(e1);

    e1 = request.createElementNS("com:dalvelia:noekbs:1.0", "UserReasonText");
    // The reason text is optional in this method: null is sent as the encoding of an empty string.
    e1.setTextContent(encodeB64((userReasonText == null) ? ("") : (userReasonText)));
    kbs.appendChild(e1);

    e1 = request.createElementNS("com:dalvelia:noekbs:1.0", "ReasonType");
    e1.setTextContent(reasonType.toString());
    kbs.appendChild(e1);

    /* perform the soap activity */
    String action = "urn:dalvelia:kbs:CreateOrganizationKbs:1.0";
    SusiSoapClient soapClient = new SusiSoapClient(endpoint, new Element[] { assertion }, stl);
    SOAPMessage rsp = soapClient.processSoap(request.getDocumentElement(), action).soap();
    if (isSuccess(rsp, stl) == true) { return; }
    SusiSoapClient.parseForSoapFault(rsp.getSOAPBody().getOwnerDocument(), null, endpoint, stl);
    throw new SException(NOEKBS_INTERNALERROR, "Unknown Response Message  [" + XmlDumpUtil.elemToString(rsp.getSOAPBody()) + "]", NoeKbsClientSoap.class.getSimpleName());
  }

  /**
   * Sends CreateForUserKbs with a UserID, which must not be blank, under the action User4UserKbs,
   * which differs from the element name.
   */
  public void sendCreateUser4UserKbs(String PatID, String kbsUserID, String userReasonText, KbsReasonType reasonType, Element assertion, WSE endpoint, STLSoap stl) throws Exception {
    _verifyArgs(PatID, reasonType, assertion, endpoint);

    if ((kbsUserID == null) || (kbsUserID.trim().length() < 1)) { throw new SException(NOEKBS_INTERNALERROR, "Argument kbsUserID should not be empty!",
        NoeKbsClientSoap.class.getSimpleName()); }

    Document request = documentFactory.newDocumentBuilder().getDOMImplementation().createDocument("com:dalvelia:noekbs:1.0", "noekbs", null);

    Element kbs = request.createElementNS("com:dalvelia:noekbs:1.0", "CreateForUserKbs");
    request.getDocumentElement().appendChild(kbs);

    Element e1;
    e1 = request.createElementNS("com:dalvelia:noekbs:1.0", "Pid");
    e1.setTextContent(PatID);
    kbs.appendChild(e1);

    e1 = request.createElementNS("com:dalvelia:noekbs:1.0", "UserID");
    e1.setTextContent(kbsUserID);
    kbs.appendChild(e1);

    e1 = request.createElementNS("com:dalvelia:noekbs:1.0", "UserReasonText");
    e1.setTextContent(encodeB64((userReasonText == null) ? ("") : (userReasonText)));
    kbs.appendChild(e1);

    e1 = request.createElementNS("com:dalvelia:noekbs:1.0", "ReasonType");
    e1.setTextContent(reasonType.toString());
    kbs.appendChild(e1);

    /* perform the soap activity */
    String action = "urn:dalvelia:kbs:User4UserKbs:1.0";
    SusiSoapClient soapClient = new SusiSoapClient(endpoint, new Element[] { assertion }, stl);
    SOAPMessage rsp = soapClient.processSoap(request.getDocumentElement(), action).soap();
    if (isSuccess(rsp, stl) == true) { return; }
    SusiSoapClient.parseForSoapFault(rsp.getSOAPBody().getOwnerDocument(), null, endpoint, stl);
    throw new SException(NOEKBS_INTERNALERROR, "Unknown Response Message  [" + XmlDumpUtil.elemToString(rsp.getSOAPBody()) + "]", NoeKbsClientSoap.class.getSimpleName());
  }

  /* sendQueryKbsStatus
   * retourniert alle PatientIdentifier die ganz sicher KEIN KbsModell besitzen.
   * 
   * Operation liefert rückmeldung success oder missing
   *  - wird nur missing retourniert, werden die patientenIdentifier retourniert, die ganz sicher kein kbsmodell establiert haben.
   *  - success bedeutet, dass alle kbsmodelle entweder OK oder evtl. nicht existent sind
   */
  public List<String> sendQueryKbsStatus(List<String> patIDsL, Element[] assertions, WSE endpoint, STLSoap stl) throws SException {
    try {
      if ((patIDsL == null) || (patIDsL.size() < 1)) { throw new SException(NOEKBS_INTERNALERROR, "Argument patIDsL should not be empty!", NoeKbsClientSoap.class.getSimpleName()); }
      if ((assertions == null) || (assertions.length < 1)) { throw new SException(NOEKBS_INTERNALERROR, "Argument assertions should not be empty!", NoeKbsClientSoap.class.getSimpleName()); }

      SOAPMessage rsp = _createEnforceKbs(patIDsL, assertions, endpoint, stl);

      // SUCCESS maps to an empty list, so an empty result means no patient was reported as lacking
      // a model.
      if (isSuccess(rsp, stl)) { return new ArrayList<String>(); }
      // Any status that is neither SUCCESS nor MISSINGKBS is handled as a fault or an unknown
      // reply.
      if (isMissingKbs(rsp, stl) == false) {
        SusiSoapClient.parseForSoapFault(rsp.getSOAPBody().getOwnerDocument(), null, endpoint, stl);
        throw new SException(NOEKBS_INTERNALERROR, "Unknown Response Message  [" + XmlDumpUtil.elemToString(rsp.getSOAPBody()) + "]", NoeKbsClientSoap.class.getSimpleName());
      }

      // getMissingKbs parses the status again and then reads the ID list from the text attribute.
      return getMissingKbs(rsp, stl);
    }
    catch (SException e) {
      // SExceptions pass through unchanged; any other exception is wrapped into an SException
      // carrying its message.
      throw e;
    }
    catch (Exception e) {
      throw new SException(NOEKBS_INTERNALERROR, "_getResponseStatus: " + e.getMessage());
    }
  }

  /**
   * erzeugt einen Enforce request und sendet ihn als soap request
   * 
   * <noekbs>
   *   <Enforce>
   *     <Pid>1,2,3,...</Pid>
   *   </Enforce>
   * </noekbs>
   */
  private SOAPMessage _createEnforceKbs(List<String> patIDsL, Element[] assertions, WSE endpoint, STLSoap stl) throws Exception {
    Document request = documentFactory.newDocumentBuilder().getDOMImplementation().createDocument("com:dalvelia:noekbs:1.0", "noekbs", null);

    Element kbs = request.createElementNS("com:dalvelia:noekbs:1.0", "Enforce");
    request.getDocumentElement().appendChild(kbs);

    /* mehrere patientenidentifier duerfen anzugeben werden, diese werden durch ',' getrennt! */
    String s = new String();
    // Joins the IDs with ',' and no trailing comma: ["A","B","C"] gives "A,B,C" and ["A"] gives
    // "A". An ID that itself contains ',' cannot be told apart from two IDs.
    for (int i = 0; i < patIDsL.size(); ++i) {
      s = s.concat(patIDsL.get(i));

      if (i + 1 < patIDsL.size()) {
        s = s.concat(",");
      }
    }

    Element e1 = request.createElementNS("com:dalvelia:noekbs:1.0", "Pid");
    e1.setTextContent(s);
    kbs.appendChild(e1);

    /* perform the soap activity */
    String action = "urn:dalvelia:kbs:enforce:1.0";

    // All given assertions are passed on, whereas the create methods pass exactly one.
    SusiSoapClient soapClient = new SusiSoapClient(endpoint, assertions, stl);
    SOAPMessage soapResponse = soapClient.processSoap(request.getDocumentElement(), action).soap();
    return soapResponse;
  }

  /**
   * The comparison ignores case, so "Success" and "SUCCESS" both count.
   */
  public boolean isSuccess(SOAPMessage response, STL stl) throws SException {
    String status = _getResponseStatus(response, stl);
    if ("SUCCESS".equalsIgnoreCase(status)) { return true; }

    return false;
  }

  /**
   * Matches any casing, such as "MissingKbs".
   */
  public boolean isMissingKbs(SOAPMessage response, STL stl) throws SException {
    String status = _getResponseStatus(response, stl);
    if ("MISSINGKBS".equalsIgnoreCase(status)) { return true; }

    return false;
  }

  private String _getResponseStatus(SOAPMessage response, STL stl) throws SException {
    try {
      Element bodyRootElement = STLSoapUtil.getSingleBodyRootElem(response, true);
      // Exactly one response element in the service namespace must exist below the body root;
      // otherwise _getElement throws.
      Element statuse = _getElement(bodyRootElement, "response", stl);

      // DOM getAttribute returns an empty string when the attribute is absent, so such a reply
      // matches neither isSuccess nor isMissingKbs.
      return statuse.getAttribute("status");
    }
    catch (SException e) {
      throw e;
    }
    catch (Exception e) {
      throw new SException(NOEKBS_INTERNALERROR, "_getResponseStatus: " + e.getMessage());
    }
  }

  /* 
   * - darf nur bei status MissingKbs aufgerufen werden!
   */
  public List<String> getMissingKbs(SOAPMessage response, STL stl) throws SException {

    // Guard for callers that skip the status check. The error message parses the status a second
    // time to report it.
    if (isMissingKbs(response, stl) == false) { throw new SException(NOEKBS_INTERNALERROR, "Wrong statusparser used, Status is NOT 'MissingKbs', status  [" + _getResponseStatus(response, stl)
        + "]", NoeKbsClientSoap.class.getSimpleName()); }

    try {
      Element bodyRootElement = STLSoapUtil.getSingleBodyRootElem(response, true);
      Element texte = _getElement(bodyRootElement, "response", stl);

      List<String> l = new ArrayList<String>();

      String val = texte.getAttribute("text");

      // An empty or blank text gives an empty list, the same result the caller gets for SUCCESS.
      if ((val == null) || (val.trim().length() == 0)) { return l; }

      // String.split drops trailing empty strings and does not trim: "A,B," gives [A, B], while
      // "A, B" gives [A, " B"] with a leading space.
      String stra[] = val.split(",");

      for (String s : stra) {
        l.add(s);
      }

      return l;
    }
    catch (SException e) {
      throw e;
    }
    catch (Exception e) {
      throw new SException(NOEKBS_INTERNALERROR, "getMissingKbs: " + e.getMessage());
    }
  }

  private static Element _getElement(Element el, String name, STL stl) throws SException {
    // getElementsByTagNameNS searches all descendants, not only direct children, and zero matches
    // or more than one match both throw.
    NodeList nl = el.getElementsByTagNameNS("com:dalvelia:noekbs:1.0", name);
    if ((nl == null) || (nl.getLength() != 1)) { throw new SException(NOEKBS_INTERNALERROR, "Can't find element [" + name + "]", NoeKbsClientSoap.class.getSimpleName()); }
    return (Element) nl.item(0);
  }

}
