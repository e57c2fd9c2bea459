/*
 * Checks a received XDS classification value against a configured code. validateCode picks the
 * classification to compare: either the single value, or the list entry whose node representation
 * equals the code's code. checkOneClassification then compares the code's coding scheme with that
 * classification's only schema. Both steps can strip a prefix, given as a regular expression, from
 * both sides before comparing. Values that are neither a classification nor a classification list
 * pass unchecked.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.filter.ExtendedCodeValidator;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.impl.ValueSetImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;

import java.util.ArrayList;
import java.util.List;

public class ExtendedCodeValidatorImpl implements ExtendedCodeValidator {

	/**
	 * Received value, set once in the constructor and inspected on every validateCode call; stl
	 * supplies both the log and the action text put into each exception.
	 */
	private XdsValue<?> xVal;
	private STL stl;
	
	public ExtendedCodeValidatorImpl(XdsValue<?> xVal, STL stl) {
		this.xVal = xVal;
		this.stl = stl;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public boolean validateCode(CodeObject ssVs, Code code, boolean throwError, String idPrefixRplc) throws SException {
		if(xVal instanceof XdsValueClassification ) {
			XdsValueClassification xValC = (XdsValueClassification)xVal;
			return checkOneClassification(code, xValC, throwError, idPrefixRplc);		
		} else if( xVal instanceof XdsValueClassificationList ) {
			XdsValueClassificationList xValCListX = (XdsValueClassificationList)xVal;
			List<XdsValueClassification> xValCList = xValCListX.value();
			for( XdsValueClassification c : xValCList ) {
				// idPrefixRplc is a regular expression, so replaceAll removes every match on both
				// sides; with pattern "urn:oid:" a node "urn:oid:N" and a code "N" both become
				// "N". A null or empty pattern compares the raw strings.
				String c1 = ((idPrefixRplc != null && idPrefixRplc.length() != 0) ? (c.getNodeRepresentation().replaceAll(idPrefixRplc, "")) : (c.getNodeRepresentation()));
				String c2 = ((idPrefixRplc != null && idPrefixRplc.length() != 0) ? (code.getCode().replaceAll(idPrefixRplc, "")) : (code.getCode()));
				if( c1.equals(c2)) {
					// Only the first matching list entry is checked; later entries with the same
					// node representation are never looked at.
					return checkOneClassification(code, c, throwError, idPrefixRplc);
				}
			}
			// No entry matched: the error is always logged, and throwError decides between an
			// exception and false.
			stl.error("extendedCodeValidation.received code '"+code.getCode()+"' not found in XdsValueClassificationList");
			if(throwError)
				throw new SException(SExceptionInfo.SchemaDoesNotMatchCode, code.buildCfgHierarchyInfo()+" found no classification in list matching the code :"+code.buildCfgHierarchyInfo(), stl.getAction().toString());
			return false;
		}
		//at this point returning true is coherent with other return statements because it was not an XdsValueClassification(List)!
		return true;
	}
	
	private boolean checkOneClassification(Code code, XdsValueClassification xVal, boolean throwError, String idPrefixRplc) throws SException {
		String scheme = code.getCodingScheme();
		// A code without a coding scheme has nothing to compare and is accepted with true.
		if( scheme != null && scheme.length() != 0) {
			// Exactly one schema is required; zero or several throw even when throwError is false,
			// and the message shows the scheme before stripping.
			List<String> schemas = xVal.getSchemas();
			//the presence of more than one schema is problematic right now!
			if( schemas.size() > 1 )
				throw new SException(SExceptionInfo.SchemaDoesNotMatchCode, code.buildCfgHierarchyInfo()+" (schemeInCS:"+scheme+", received:"+schemas, stl.getAction().toString());
			//ERROR in case there is no schemeIdentifier
			if( schemas.size() == 0)
				throw new SException(SExceptionInfo.SchemaDoesNotMatchCode, code.buildCfgHierarchyInfo()+" (schemeInCS:"+scheme+", received:"+schemas, stl.getAction().toString());
			// Stripping applies to both the configured scheme and the received schema, so pattern
			// "urn:oid:" makes "urn:oid:1.2" and "1.2" equal.
			scheme = (idPrefixRplc != null && idPrefixRplc.length() != 0) ? (scheme.replaceAll(idPrefixRplc, "")) : scheme;
			String schemaMSG =  (idPrefixRplc != null && idPrefixRplc.length() != 0) ? (schemas.get(0).replaceAll(idPrefixRplc, "")) : (schemas.get(0));
			boolean match = scheme.equals(schemaMSG);
			// A mismatch throws only with throwError; otherwise it is logged as a warning and
			// false is returned.
			if( throwError && !match )
				throw new SException(SExceptionInfo.SchemaDoesNotMatchCode, code.buildCfgHierarchyInfo()+" (schemeInCS:"+scheme+", received:"+schemas, stl.getAction().toString());
			if( match )
				stl.debug("extendedCodeValidation.received schema :"+schemas.get(0)+" does MATCH code :"+code.getCode()+" and code.schema :"+code.getCodingScheme());
			else
				stl.warn("extendedCodeValidation.received schema :"+schemas.get(0)+" does NOT match code :"+code.getCode()+" and code.schema :"+code.getCodingScheme());
			return match;
		}
		//no coding scheme configured for the code, so there is nothing to compare
		return true;
	}
	
	public static void main(String[] args) throws Exception  {
		
		ValueValidator v = new ValueValidator();
		v.setAttribute("matchAllListValue", "true");
		v.setAttribute("attribute", "confidentialityCode");
		
		List<String> s = new ArrayList<String>();
		s.add("N");
		s.add("NOPAT");
		
		// Builds a value set with codes N and NOPAT, the second carrying its own coding scheme, to
		// be checked against a received list whose entries carry one schema each.
		ValueSetImpl vs = new ValueSetImpl();
		vs.setAttribute("codingScheme", "2.16.840.1.113883.5.25");
		Code c = new CodeImpl();
		c.setAttribute("key", "N");
		c.afterInitCS();
		vs.addChild(c);
		c = new CodeImpl();
		c.setAttribute("key","NOPAT");
		c.setAttribute("codingScheme", "2.16.840.1.113883.5.4");
		c.afterInitCS();
		vs.addChild(c);
		vs.setAttribute("key", "IndexList");
		
		v.addChild(vs);
		v.afterInitCS();
		

		XdsValueClassificationList list = new XdsValueClassificationList();
		ArrayList<String> l = new ArrayList<String>();
		l.add("2.16.840.1.113883.5.25");
		list.add(new XdsValueClassification("N", "nnn", l));
		l = new ArrayList<String>();
		l.add("2.16.840.1.113883.5.4");
		list.add(new XdsValueClassification("NOPAT", "nnn", l));
		
		// throwError is false, so a mismatch prints false instead of raising an exception.
		System.out.println(v.validate(s, new STLSysOut(), new ExtendedCodeValidatorImpl((XdsValue<?>)list, new STLSysOut()), false));
		
	}
	
}
