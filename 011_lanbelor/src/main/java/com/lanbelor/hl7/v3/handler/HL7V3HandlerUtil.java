package com.lanbelor.hl7.v3.handler;

import com.lanbelor.hl7v3.ws.common.II;

import jakarta.xml.soap.SOAPMessage;

import java.util.List;
import java.util.stream.Collectors;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A Util class for HL7 V3 related attribute extraction from a SOAP message.
 */
public class HL7V3HandlerUtil {
  /**
   * The SOAP Namespace for WSSE 1.0
   */
  public static final String WSSE10_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
  
  /**
   * The SOAP Namespace for SAML2
   */
  public static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

  /**
   * Extracts the SAML Assertions from the security header.
   * 
   * @param soap The SOAP message to parse.
   * @return The array of SAML assertions.
   * @throws Exception If there is no, or more than one, security header in the message.
   */
  public static Element[] extractSAMLAssertions(SOAPMessage soap) throws Exception {
    // Both error flags are on, so a missing Security header or more than one of them throws.
    return extractSAMLAssertions(soap, true, true);
  }
  
  /**
   * Extracts the SAML Assertions from the security header.
   * 
   * @param soap The SOAP message to parse.
   * @param errorIfMoreThanOne Whether or not an error should be thrown if there is more than one
   *                           header.
   * @param errorIfNotFound Whether or not an error should be thrown if there is no security header.
   * @return The array of SAML assertions, or <code>null</code> if none could be read.
   * @throws Exception If the security header count violates one of the error flags.
   */
  public static Element[] extractSAMLAssertions(SOAPMessage soap, boolean errorIfMoreThanOne, boolean errorIfNotFound) throws Exception {
    // This stays null when the message or its header is absent, or when no Security header exists
    // and errorIfNotFound is false. A Security header with zero assertions gives an empty array,
    // not null.
    Element[] ret = null;
    
    if (soap != null && soap.getSOAPHeader() != null) {
      NodeList securityHeader = soap.getSOAPHeader().getElementsByTagNameNS(WSSE10_NS, "Security");
      int count = securityHeader.getLength();
    
      if (count == 0) {
        if (errorIfNotFound) {
          throw new Exception("No Securiy Header Found!");
        }
      } else {
        // With errorIfMoreThanOne false and several Security headers, only the first one is read.
        if (count > 1 && errorIfMoreThanOne) {
          throw new Exception("More than one Security Header Found!");
        }
      
        Element secHeader = ((Element)securityHeader.item(0));
        // The search covers all descendants, so assertions nested at any depth under Security are
        // returned, in document order.
        NodeList assertionElements = secHeader.getElementsByTagNameNS(SAML2_NS, "Assertion");
        
        if (assertionElements != null) {
          int assertionCount = assertionElements.getLength();
          ret = new Element[assertionCount];
          for (int i = 0; i < assertionCount; i++) {
            ret[i] = (Element)assertionElements.item(i);
          }
        }        
      }
    }
    return ret;
  }

  /**
   * Extracts an {@link II} Identifier from a list of {@link II} based on the root/domain.
   * 
   * @param ids The input list of IDs to parse.
   * @param domain The Domain/Root to search. If this is <code>null</code>, <code>null</code> will be
   *               returned.
   * @param label The output value in case of an error: e.g. "No XYZ id was Found...".
   * @param errorIfNotFound Whether or not to throw an error if <code>null</code> is to be returned.
   * @param errorIfManyFound Whether or not to throw an error if more than one {@link II} to be
   *                         returned.
   * @return The Found Identifier, or <code>null</code>.
   * @throws Exception If any of <code>errorIfNotFound</code>, or <code>errorIfManyFound</code> are
   *                   <code>true</code> and if there is either none, or more than 1 found with the
   *                   domain.
   */
  public static II extractId(List<? extends II> ids, String domain, String label, boolean errorIfNotFound, boolean errorIfManyFound) throws Exception {
    II ret = null;
    
    if (ids != null && domain != null) {
      // Roots are matched exactly and case-sensitively. A null ids list or a null domain skips the
      // search and leaves ret null.
      List<II> foundIds = ids.stream()
          .filter(ii -> domain.equals(ii.getRoot()))
          .collect(Collectors.toList());

      if (foundIds != null && foundIds.size() > 0) {
        // With errorIfManyFound false, the first match in list order wins.
        if (errorIfManyFound && foundIds.size() > 1) {
          throw new Exception("The Patient Has More Than ONE " + label + "!");
        }
        
        // Only the first match is considered. If its extension is null, ret stays null even when a
        // later match has an extension.
        if (foundIds.get(0).getExtension() != null) {
          ret = foundIds.get(0);
        }
      }
    } 
          
    // This also fires when ids or domain was null, or when the first match had no extension.
    if (errorIfNotFound && ret == null) {
      throw new Exception("The Patient Has NO " + label + "!");
    }
    
    
    return ret;
  }
  
}
