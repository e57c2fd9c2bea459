package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.assertion.builders.GeneralSAMLException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.saml.saml2.core.Attribute;

/**
 * Reads an assertion from the {@link SAMLAssertionContainer} and resolves a single or multivalued attribute
 * @see SAMLValueResolver
 * @see SAMLAssertionContainer
 */
public class SAMLAssertionValue extends SAMLValueResolver {
	private static final long serialVersionUID = 1L;

	/** The attribute assertion type, used to decide from which assertion to get the attribute */
	private String assertionIdent = null;
	private String[] assertionIdents = null;
	private String attribute = null;
	private String dataType = null;
	private boolean mandatory = true;
	public SAMLAssertionValue() { }

	/**
	 * Reads configuration: assertionType is optional, attribute is required and mandatory defaults
	 * to true.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		this.assertionIdent = getAttrVal("assertionType", null);
		this.attribute = getAttrValNotNull("attribute");
		this.mandatory = getAttrValBool("mandatory", true);
		// A comma list picks several assertion types: "a,b" keeps two idents, while a single entry
		// such as "a" leaves assertionIdents null, so the lookup uses the plain assertionIdent
		// string.
		if(this.assertionIdent != null) {
			this.assertionIdents = this.assertionIdent.split(",");
			if(this.assertionIdents.length <= 1) {
				this.assertionIdents = null;
			}
		}
		// No default here; dataType is only compared in resolveValue and may stay null.
		this.dataType = getAttrVal("dataType");
	}

	/**
	 * reads the attribute form the configured assertion  
	 * @param data the transaction data
	 * @param instanceMap used to configure specific parameters
	 * @param stl only used for tracing
	 * @return the value of the configured attribute
	 * @throws SException
	 */
	@Override
	public String resolveValue(SusiTransactionData data, SAMLResolverRq instanceMap, STL stl) throws SException {
		WrappedSAMLAssertion as = assertion(data, instanceMap, stl);
		String val = null;
		// Role with dataType "v3#cv" returns role and role schema joined by the literal "v3#CV".
		if(this.dataType != null && this.dataType.equals("v3#cv") && this.attribute.equals("urn:oasis:names:tc:xacml:2.0:subject:role")) {
			try {
				// This value is returned without going through mapValue.
				return SAML2Utilities.getRole(as.assertion()) + "v3#CV" + SAML2Utilities.getRoleSchema(as.assertion());
			} catch (GeneralSAMLException e) {
				throw new SException(SExceptionInfoWSSE.UnableToAccessConfigEntry, e.getMessage(), stl.getActPart().toString(), e);
			}
		} else if(this.attribute.equals("urn:oasis:names:tc:*:1.0:subject:subject-id")) {
			// check both attribute names
			stl.trace("Checking both urn:oasis:names:tc:xacml:1.0:subject:subject-id and urn:oasis:names:tc:xspa:1.0:subject:subject-id for a value");
			// Not mandatory, so a miss on the xacml name falls through to the xspa name. The
			// configured mandatory flag applies only to the second lookup.
			val = SAMLAssertionReader.readString("urn:oasis:names:tc:xacml:1.0:subject:subject-id", as, false);
			if(val != null) {
				stl.trace("found value urn:oasis:names:tc:xacml:1.0:subject:subject-id = " + val);
			} else {
				stl.trace("Checking value urn:oasis:names:tc:xspa:1.0:subject:subject-id");
				val = SAMLAssertionReader.readString("urn:oasis:names:tc:xspa:1.0:subject:subject-id", as, this.mandatory);
				stl.trace("found value urn:oasis:names:tc:xspa:1.0:subject:subject-id = " + val);
			}
		} else {
			stl.trace("Checking value " + this.attribute);
			val = SAMLAssertionReader.readString(this.attribute, as, this.mandatory);
			stl.trace("found value " + this.attribute + " = " + val);
		}
		return mapValue(val, stl);
	}

	/**
	 * reads the attribute form the configured assertion  
	 * @param data the transaction data
	 * @param instanceMap used to configure specific parameters
	 * @param stl only used for tracing
	 * @return the value of the configured attribute
	 * @throws SException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<String> resolveValueList(SusiTransactionData data, SAMLResolverRq instanceMap, STL stl) throws SException {
		// Used as the location in error messages and in value conversion.
		String logKey = buildCfgHierarchyInfo() + "/" + attribute(); 
		WrappedSAMLAssertion as = assertion(data, instanceMap, stl);
		Object obj = SAMLAssertionReader.readObject(attribute(), as, mandatory());
		// A missing value gives an empty list, which is not passed through mapValue.
		if(obj == null) {
			return new ArrayList<String>();
		}
		// List elements may be Attributes, each contributing all of its values, or plain strings.
		// Any other element type throws.
		if(obj instanceof List) {
			List<String> listNew = new ArrayList<String>();
			List<Object> list = (List<Object>)obj;
			// handle first level, if we have multiple values
			for(Object obji : list) {
				if(obji instanceof Attribute) {
					List<XMLObject> values = ((Attribute)obji).getAttributeValues();
					for (XMLObject o : values) {
						listNew.add(SAMLAssertionReader.objectToString(o, logKey));
					}
				} else if(obji instanceof String) {
					listNew.add((String)obji);
				} else {
					throw new SException(SExceptionInfoWSSE.SAMLDataTypeNotSupported, (obji == null ? "null" : obji.getClass().getName()), logKey);
				}
			}
			
			return mapValue(listNew, stl);
		} else {
			if(obj instanceof Attribute) {
				List<String> list = new ArrayList<String>();
				List<XMLObject> values = ((Attribute)obj).getAttributeValues();
				for (XMLObject o : values) {
					list.add(SAMLAssertionReader.objectToString(o, logKey));
				}
				return mapValue(list, stl);
			} else if(obj instanceof String){
				List<String> list = new ArrayList<String>();
				list.add((String)obj);
				return mapValue(list, stl);
			} else {
				throw new SException(SExceptionInfoWSSE.SAMLDataTypeNotSupported, obj.getClass().getName(), logKey);
			}
		}
	}

	/**
	 * @return the assertionIdent
	 */
	public String assertionIdent() {
		return this.assertionIdent;
	}

	/**
	 * @return the assertionIdents
	 */
	public String[] assertionIdents() {
		return this.assertionIdents;
	}

	/**
	 * @return the attribute
	 */
	public String attribute() {
		return this.attribute;
	}

	/**
	 * @return the mandatory
	 */
	public boolean mandatory() {
		return this.mandatory;
	}
	
	/**
	 * check, if the assertion could be used to resolve the value
	 * @param serviceData
	 * @param instanceMap
	 * @param assertion
	 * @throws SException
	 */
	public void checkInputAssertionAllowed(SusiTransactionData serviceData, SAMLResolverRq instanceMap, WrappedSAMLAssertion assertion) throws SException {
		// if not disabled, read values only from valid tokens. The exceptions are taken from the 
		// instanceMap, if given. This way, only tokens which 
		// pass token validation are used by default. 
		boolean allowInputAssertionReceivedFromSTS = false;
		// With no instanceMap all three stay false, so only valid assertions are accepted.
		boolean allowUnvalidatedAssertions = false;
		boolean allowInputAssertionInvalid = false;
		if(instanceMap != null) {
			allowInputAssertionReceivedFromSTS = instanceMap.allowInputAssertionReceivedFromSTS();
			allowUnvalidatedAssertions = instanceMap.allowInputAssertionUnvalidated();
			allowInputAssertionInvalid = instanceMap.allowInputAssertionInvalid();
		}
		
		// Throws only for a non-valid assertion that no allowance covers. The allowances are:
		// received from the STS with the STS flag set, not validated with the unvalidated flag
		// set, or the invalid flag, which accepts any assertion.
		if((!assertion.valid()) && 
				!((allowInputAssertionReceivedFromSTS && assertion.receivedFromSTS()) ||
					(!assertion.validated() && allowUnvalidatedAssertions) || 
					allowInputAssertionInvalid)) {
			throw new SException(SExceptionInfoWST.NoValidAssertionToRead, 
					assertion.assertionID() + ", of type :" + assertion.type() + 
					", allowUnvalidatedAssertions :" + allowUnvalidatedAssertions + 
					", validated :" + assertion.validated() + 
					", valid :" + assertion.valid() +
					", allowInputAssertionReceivedFromSTS :" + allowInputAssertionReceivedFromSTS + 
					", allowInputAssertionInvalid :" + allowInputAssertionInvalid +
					", receivedFromSTS :" + assertion.receivedFromSTS() + 
					", instanceMap:" + (instanceMap != null), this.buildCfgHierarchyInfo());
		}
	}
	/**
	 * get the available assertion
	 * @throws SException 
	 */
	protected WrappedSAMLAssertion assertion(SusiTransactionData data, SAMLResolverRq instanceMap, STL stl) throws SException {
		// An assertion given in the request wins over the container lookup. The allowance check
		// below applies to both.
		WrappedSAMLAssertion as = ((instanceMap != null && instanceMap.assertion() != null) ? instanceMap.assertion() : null);
		if(as == null) {
			as = SAMLAssertionContainer.assertionForType(data, (this.assertionIdents != null ? this.assertionIdents : this.assertionIdent));
		}
		checkInputAssertionAllowed(data, instanceMap, as);
		return as;
	}

}
