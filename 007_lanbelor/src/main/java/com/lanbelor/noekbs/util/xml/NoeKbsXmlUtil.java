/*
 * Reads request values for the KBS operations out of the SOAP body of a
 * SusiSoapTransactionInstance. Each public getter first finds one operation element
 * (CreateUserKbs, CreateOrganizationKbs, CreateForUserKbs or Enforce) under the request body root.
 * It then reads the text of one named child in the KbsNS namespace, Base64-decoding reason texts
 * and splitting the Enforce Pid list on commas. Every lookup demands exactly one match and
 * otherwise throws SException with NOEKBS_INTERNALERROR. createMissingPatientText works only on
 * its list argument.
 */
package com.lanbelor.noekbs.util.xml;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoNoeKbs;
import com.lanbelor.generalpurpose.utils.base64.Base64Util;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NoeKbsXmlUtil {
    /**
     * Namespace URI that every lookup passes to getElementsByTagNameNS; elements with the same
     * local name in another namespace, or in no namespace, are not found.
     */
    public static final String KbsNS="com:dalvelia:noekbs:1.0";
    
    
    /**
     * Searches the whole request body from its root element, so the operation element may sit at
     * any depth below it; the element returned then scopes the child lookups.
     */
    private static Element _getrKbsElement(String name, SusiSoapTransactionInstance trans) throws SException{
	return _getElement( trans.data().soapRqBodyRootElem(), name, trans);
    }

    private static String _getElemenContent(Element el, String name, SusiSoapTransactionInstance trans) throws SException{
	Element e=_getElement(el, name, trans);
	// getTextContent joins the text of all descendant nodes of the found element.
	return e.getTextContent();
    }

    /**
     * getElementsByTagNameNS matches descendants at any depth, not only direct children, so a
     * nested element with the same name counts too; zero matches and two or more both throw, e.g.
     * two Pid elements under CreateUserKbs fail rather than returning the first.
     */
    private static Element _getElement(Element el, String name, SusiSoapTransactionInstance trans) throws SException{
	NodeList nl=el.getElementsByTagNameNS(KbsNS, name);
	if (nl==null || nl.getLength()!=1) {
	    throw new SException(SExceptionInfoNoeKbs.NOEKBS_INTERNALERROR, "Can't find element [" + name + "]", "NoeKbsXmlUtil._getElement");
	}
	else{
	    return (Element)nl.item(0);
	}
    }

    public static String getPatientID(SusiSoapTransactionInstance trans) throws SException{
	Element usrkbs=_getrKbsElement("CreateUserKbs", trans);
	String Pid=_getElemenContent(usrkbs, "Pid", trans);
	return Pid;
    }

    /**
     * A missing CreateUserKbs or UserReasonText element throws from the lookup before the try
     * block; only a decode failure is caught, and it is rethrown with its message prefixed
     * "UserReasonText: ".
     */
    public static String getUserReasonText(SusiSoapTransactionInstance trans) throws SException{
	Element usrkbs=_getrKbsElement("CreateUserKbs", trans);
	String UserReasonTest=_getElemenContent(usrkbs, "UserReasonText", trans);
	try{
	    if (UserReasonTest!=null) UserReasonTest=Base64Util.decodeB64(UserReasonTest);
	    return UserReasonTest;
	}
	catch(Exception e){
	    throw new SException(SExceptionInfoNoeKbs.NOEKBS_INTERNALERROR, "UserReasonText: " + e.getMessage(), "decodeB64");
	}
    }

    public static String getReasonType(SusiSoapTransactionInstance trans) throws SException{
	Element usrkbs=_getrKbsElement("CreateUserKbs", trans);
	String UserReasonTest=_getElemenContent(usrkbs, "ReasonType", trans);
	return UserReasonTest;
    }

    /**
     * The get4Gda_ getters read the same child names as the CreateUserKbs getters, but under
     * CreateOrganizationKbs, and add UserOrganizationOID.
     */
    public static String get4Gda_PatientID(SusiSoapTransactionInstance trans) throws SException{
	Element usrkbs=_getrKbsElement("CreateOrganizationKbs", trans);
	String Pid=_getElemenContent(usrkbs, "Pid", trans);
	return Pid;
    }

    public static String get4Gda_UserOrganizationOID(SusiSoapTransactionInstance trans) throws SException{
	Element usrkbs=_getrKbsElement("CreateOrganizationKbs", trans);
	String Pid=_getElemenContent(usrkbs, "UserOrganizationOID", trans);
	return Pid;
    }


    public static String get4Gda_UserReasonText(SusiSoapTransactionInstance trans) throws SException{
	Element usrkbs=_getrKbsElement("CreateOrganizationKbs", trans);
	String UserReasonTest=_getElemenContent(usrkbs, "UserReasonText", trans);
	try{
	    if (UserReasonTest!=null) UserReasonTest=Base64Util.decodeB64(UserReasonTest);
	    return UserReasonTest;
	}
	catch(Exception e){
	    throw new SException(SExceptionInfoNoeKbs.NOEKBS_INTERNALERROR, "UserReasonText: " + e.getMessage(), "decodeB64");
	}
    }

    public static String get4Gda_UserReasonType(SusiSoapTransactionInstance trans) throws SException{
	Element usrkbs=_getrKbsElement("CreateOrganizationKbs", trans);
	String UserReasonTest=_getElemenContent(usrkbs, "ReasonType", trans);
	return UserReasonTest;
    }

    /**
     * Decodes and wraps errors the same way as getUserReasonText, but reads under
     * CreateForUserKbs.
     */
    public static String get4User_UserReasonText(SusiSoapTransactionInstance trans) throws SException{
	Element usrkbs=_getrKbsElement("CreateForUserKbs", trans);
	String UserReasonTest=_getElemenContent(usrkbs, "UserReasonText", trans);
	try{
	    if (UserReasonTest!=null) UserReasonTest=Base64Util.decodeB64(UserReasonTest);
	    return UserReasonTest;
	}
	catch(Exception e){
	    throw new SException(SExceptionInfoNoeKbs.NOEKBS_INTERNALERROR, "UserReasonText: " + e.getMessage(), "decodeB64");
	}
    }

    public static String get4User_ReasonType(SusiSoapTransactionInstance trans) throws SException{
	Element usrkbs=_getrKbsElement("CreateForUserKbs", trans);
	String UserReasonTest=_getElemenContent(usrkbs, "ReasonType", trans);
	return UserReasonTest;
    }

    public static String get4User_PatientID(SusiSoapTransactionInstance trans) throws SException{
	Element usrkbs=_getrKbsElement("CreateForUserKbs", trans);
	String Pid=_getElemenContent(usrkbs, "Pid", trans);
	return Pid;
    }

    public static String get4User_UserID(SusiSoapTransactionInstance trans) throws SException{
	Element usrkbs=_getrKbsElement("CreateForUserKbs", trans);
	String UserID=_getElemenContent(usrkbs, "UserID", trans);
	return UserID;
    }

    /**
     * Blank text such as "  " gives an empty list. Otherwise String.split keeps spaces and inner
     * empty items and drops trailing ones: "P1, P2,," gives ["P1", " P2"], and "P1,,P2" gives
     * ["P1", "", "P2"].
     */
    public static List<String> getEnforcePatientIDs(SusiSoapTransactionInstance trans) throws SException{
	List<String> l=new ArrayList<String>();
	Element usrkbs=_getrKbsElement("Enforce", trans);
	String val=_getElemenContent(usrkbs, "Pid", trans);
	if ( val==null || val.trim().length()==0 ) return l;
	String [] stra = val.split(",");
	for (String s : stra){
	    l.add(s);
	}
        return l;
    }


    public static String createMissingPatientText(List<String> notFoundPidsL) {
        StringBuffer sb = new StringBuffer();
        for (Iterator<String> iterator = notFoundPidsL.iterator(); iterator.hasNext();) {
            String string = iterator.next();
            // Turns escaped ampersands back into "&", e.g. ["A&amp;1", "B"] gives "A&1,B". An
            // empty list gives "".
            if ( string.indexOf("&amp;")!=-1 ) string = string.replaceAll("&amp;", "&");
            sb.append(string);
            // The comma is added only when another item follows, so no separator trails the last
            // id.
            if ( iterator.hasNext() ) sb.append(",");
        }
        return sb.toString();
    }

}
