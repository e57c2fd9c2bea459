/*
 * Blocks XDS query responses whose documents belong to patients that a remote KBS endpoint does
 * not report as found. execute checks that it runs in the response phase of a query, then reads
 * the stored query id from the request. For four listed stored query ids, a request with no usable
 * patient id is let through unchecked when the SAML assertion's application name is on a
 * configured exemption list. Otherwise the distinct patient ids of the response documents go to
 * NoeKbsClientSoap together with the assertions for the KBS endpoint. Any id returned as not found
 * fails the transaction, or is only logged when returnAlwaysEmptyPids is set; execute relies on
 * the fields that classLoaded fills from handler configuration.
 */
package com.lanbelor.noekbs.soap.enforce;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoNoeKbs;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.noekbs.soap.client.NoeKbsClientSoap;
import com.lanbelor.noekbs.util.xml.NoeKbsXmlUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.xds.parser.XdsParser;
import com.lanbelor.xds.parser.XdsQueryRqParser;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NoeKbsSenderEnforceQueryHandler extends SOAPExecutionHandler<XdsTransactionInstance> {
	/**
	 * The endpoint that both selects the assertions sent along and receives the status query.
	 */
	private WSE kbsWSE = null;
	/**
	 * Application names exempt from enforcement, read from "dontEnforceForAppNames"; when that
	 * attribute is absent the list holds one built-in default name.
	 */
	private List<String> AppsL = null;
	private String assertionType = null;	
	/**
	 * When true, patient ids the KBS does not find are logged as a warning instead of failing the
	 * transaction.
	 */
	private boolean returnAlwaysEmptyPids = false;
	
	/**
	 * Reads one string value of the application-name attribute from an assertion; the raw cast
	 * adapts the generic reader to the String-typed reader interface.
	 */
	public static final SAMLAssertionReader.AssertionReader<String> XSPA_APP_NAME =
		(SAMLAssertionReader.AssertionReader) new SAMLAssertionReader.GenericSingleStringAttributeReader("urn:noe:lkh:application:name", "NoeKbsApplicationName");
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		kbsWSE = handler().filter().wsEndoint("kbsWSE");
		AppsL = handler().getAttrValStrgList("dontEnforceForAppNames", "SpiritConsultationPortal");		
		assertionType = handler().getAttrVal("assertionType");
		returnAlwaysEmptyPids = handler().getAttrValBool("returnAlwaysEmptyPids", false);
	}

	/**
	 * Returns the distinct patient ids of the response documents in first-seen order, so documents
	 * with ids P1, P2, P1 give [P1, P2]; no documents gives an empty list.
	 */
	private List<String> _extractPatIdsFromRsp(XdsTransactionInstance trans) throws SException{
		List<String> patL = new ArrayList<>();
		Object o = trans.rspParserForAction();
		if(o instanceof XdsQueryRspParser == false){
			throw new SException(SExceptionInfoXDS.UnsupportedAction, "can't cast to XdsQueryRspParser ", handler().buildCfgHierarchyInfo());
		}
		XdsQueryRspParser p = (XdsQueryRspParser) o;
		XdsDocs docs = p.getDocs();
		if(docs == null || docs.size() == 0) {
			return patL;
		}
		for(XdsDoc xdsDoc : docs){
			XdsValueString objType = XdsDoc.T_PatId.read(xdsDoc, true);
			if(patL.contains(objType.value()) == false) {
				patL.add(objType.value());									
			}				
		}
		return patL;
	}
	
	/**
	 * Turns each Value text into separate ids. Parentheses and single quotes are stripped, "&amp;"
	 * becomes "&", and the text is split on commas, so "('a','b')" yields [a, b]. Only the first
	 * ValueList is read, and a slot without one gives an empty list.
	 */
	private ArrayList<String> _getSlotValues(Element Slot, String slot_name) throws SException
	{	
		ArrayList<String> list = new ArrayList();
		NodeList ValueList = Slot.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ValueList");
		if(ValueList.getLength() == 0){
			return list;
		}
		NodeList Value = ((Element)ValueList.item(0)).getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Value");
		if(Value.getLength() == 0){
			return list;
		}
		int len = Value.getLength();
		for (int i = 0; i < len; i++)
		{
			// Only the first child node's text of each Value element is read.
			String s = Value.item(i).getFirstChild().getNodeValue();								

			s = s.replace("(", "");
			s = s.replace(")", "");
			s = s.replace("'", "");
			s = s.replace("&amp;", "&");

			// Whitespace is kept, so "('a', 'b')" yields "a" and " b"; split drops trailing empty
			// pieces but keeps inner ones.
			String[] ss = s.split(",");
			for (String val : ss) {
				list.add(val);													
			}
		}
		return list;
	}
	
	/**
	 * Rejects any request that is not a query before reading its stored query id.
	 */
	private String _getSQId(XdsTransactionInstance trans) throws SException {
		XdsParser o = trans.rqParserForAction();
		if(o instanceof XdsQueryRqParser == false){
			throw new SException(SExceptionInfoXDS.UnsupportedAction, "can't cast to XdsQueryRqParser ", handler().buildCfgHierarchyInfo());
		}
		XdsQueryRqParser p = (XdsQueryRqParser) o;		
		return p.getQueryRq().getStoredQueryID();		
	}

	/**
	 * Scans every rim Slot whose name contains "patientid" in any letter case and collects
	 * distinct values of at least five characters. Example: values "('AB1','PAT001')" yield
	 * [PAT001], since AB1 has only three characters and is skipped with a warning.
	 */
	private List<String> _extractPatIdsFromReq(XdsTransactionInstance trans) throws SException{
		List<String> patL = new ArrayList<>();
		XdsParser o = trans.rqParserForAction();
		if(o instanceof XdsQueryRqParser == false){
			throw new SException(SExceptionInfoXDS.UnsupportedAction, "can't cast to XdsQueryRqParser ", handler().buildCfgHierarchyInfo());
		}
		XdsQueryRqParser p = (XdsQueryRqParser) o;
		ArrayList<String> list;
		NodeList Slots = p.getQueryRq().getQuery().getXmlRef().getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Slot");
		for (int i = 0; i < Slots.getLength(); i++) {
			Element Slot = (Element) Slots.item(i);		
			String name = Slot.getAttribute("name");
			if((name != null) && (name.toLowerCase().indexOf("patientid") != -1)){
				list = _getSlotValues(Slot, name);	
				for (String string : list) {
					if(string == null || string.length() < 5) {
						trans.stl().warn("Found patientId in SQ but value is too short to be an patid -> don't use it.");												
					} else {
						if(patL.contains(string) == false) {
							patL.add(string);
						}
					}
				}
			}
		}
		return patL;
	}

	
	/**
	 * Reads the application name from the assertion of the configured type and logs it before
	 * returning it.
	 */
	public String getAssertionApplicationName(XdsTransactionInstance trans) throws SException {
		WrappedSAMLAssertion ass = trans.assertionContainerNN().assertionNN(this.assertionType);
		String s = XSPA_APP_NAME.read(ass, true);
		trans.stl().info("getAssertionApplicationName:" + s);
		return s; 		
	}
			
	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
		// Enforcement needs the response documents, so any other phase is rejected.
		if(trans.isResponsePhase() == false){
			throw new SException(SExceptionInfoXDS.UnsupportedPhaseForHandler, "Handler must be called during Response-Phase", handler().buildCfgHierarchyInfo());
		}
		if(trans.isQueryAction() == false){
			throw new SException(SExceptionInfoXDS.UnsupportedPhaseForHandler, "Handler must be called for XDS Query Transaction.", handler().buildCfgHierarchyInfo());
		}		
		// Rejects non-query request parsers before any stored query id or slot is read.
		XdsParser o = trans.rqParserForAction();
		if(o instanceof XdsQueryRqParser == false){
			throw new SException(SExceptionInfoXDS.UnsupportedAction, "can't cast to XdsQueryRqParser ", handler().buildCfgHierarchyInfo());
		}
		
		String sqID = _getSQId(trans);
		// Only these four stored query ids can be exempted; any other query always goes on to
		// enforcement.
		if(	
			("urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f".equals(sqID)) ||
			("urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492".equals(sqID)) ||
			("urn_uuid_5BE09E2B-47E3-40AF-8F1E-7D84A9461E1F".equals(sqID)) ||
			("urn:uuid:742790e0-aba6-43d6-9f1f-e43ed9790b79".equals(sqID))) {
			
			List<String> reqPatL = _extractPatIdsFromReq(trans);
			// The exemption applies only when the request carries no patient id; if the
			// application name is not on the list, enforcement still follows.
			if(reqPatL == null || reqPatL.size() == 0) {
				String app = getAssertionApplicationName(trans);
				
				if(this.AppsL.contains(app)){
					trans.stl().info("No Enforcement for MPQ with Assertion.AppName = [" + app + "]");
					return HandlerTerminationCondition.CONTINUE; 
				}	
			}
		}
		
		List<String> rspPatL = _extractPatIdsFromRsp(trans);
		// With no returned documents there is no patient to check, so the response passes
		// unchanged.
		if(rspPatL.size() == 0) {
			trans.stl().info("No Docs found.");
			return HandlerTerminationCondition.CONTINUE;			
		}
				
		//get assertions for the KBS endpoint
		Element[] assertions = trans.assertionElements4WSE(this.kbsWSE);

		//query KBS status for the patient ids
		NoeKbsClientSoap clntnoekbs = new NoeKbsClientSoap();
		// The returned list holds the ids of rspPatL that the KBS query did not find; an empty
		// list means every patient passed.
		List<String> notFoundPidsL = clntnoekbs.sendQueryKbsStatus(rspPatL, assertions, this.kbsWSE, trans.stl());
		
		if(notFoundPidsL.size() > 0){		
			if(this.returnAlwaysEmptyPids) {
				trans.stl().warn("!!! returnAlwaysEmptyPids [" + this.returnAlwaysEmptyPids + "] PIDS " + notFoundPidsL);
			} else {
				throw new SException(SExceptionInfoNoeKbs.NOEKBS_MISSINS_KBS, NoeKbsXmlUtil.createMissingPatientText(notFoundPidsL), handler().buildCfgHierarchyInfo());
			}
		}

		return HandlerTerminationCondition.CONTINUE;
	}
}
