/*
 * Abstract configuration resource that produces one SAML attribute. It reads a required name, an
 * optional friendly name and an optional name format, and requires exactly one child value
 * resolver. Subclasses supply createAttributeValue, and the create methods wrap that value with
 * the stored naming into a FixedAttribute. When the subclass yields no value, they return null.
 * The resolveValue methods pass through to the resolver found during initialisation, so they need
 * afterInitCS to have run first.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.saml.assertion.builders.attributes.Attribute;
import com.lanbelor.saml.assertion.builders.attributes.FixedAttribute;
import com.lanbelor.saml.assertion.builders.attributes.FriendlyName;
import com.lanbelor.saml.assertion.builders.attributes.GenericAttributeValue;
import com.lanbelor.saml.assertion.builders.attributes.Name;
import com.lanbelor.saml.assertion.builders.attributes.NameFormat;
import com.lanbelor.saml.assertion.builders.attributes.SAMLGenerationException;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.susi.security.cfg.resolver.SAMLValueResolverBase;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * Special SAML resource which get used in the {@link com.lanbelor.susi.security.cfg.TokenParameterCfg} 
 * to add additional defined saml attributes to the generated assertion
 * 
 */
abstract public class SAMLAttributeResource extends SusiResourceImpl {

	/**
	 * {@value}
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Matches child code objects that are SusiValuesResolver instances; afterInitCS uses it to
	 * find the value resolver.
	 */
	public static final COBIteratorFilter COB_FILTER_VALUE_RESOLVER_BASE = new COBIteratorFilter() {		
		public boolean matches(CodeObject c) {
			return c instanceof SusiValuesResolver;
		}
	};
	
	private Name name;
	private FriendlyName friendlyName;
	private NameFormat nameFormat;
	

	/**
	 * The single child resolver picked in afterInitCS; null until then.
	 */
	private com.lanbelor.susi.core.resolver.SusiValuesResolver samlValueResolver = null;
	
	/**
	 * "name" is the only alternative key attribute, matching the required name setting.
	 */
	private static final List<String> ALT_KEYS = new ArrayList<String>();		
	static {		
		ALT_KEYS.add("name");
	}
	

	public SAMLAttributeResource () {
		super();
	}
	
	
	/* (non-Javadoc)
	 * @see com.lanbelor.codesystem.model.CI#afterInitCS()
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		
		// name is mandatory; friendlyName and nameFormat stay null when their settings are absent.
		name = new Name(getAttrValNotNull("name"));
		String fn = getAttrVal("friendlyName", null);
		if (fn != null) {
			friendlyName = new FriendlyName(fn);
		}		
		try {

			// A NameFormat constructor can throw SAMLGenerationException, which is rethrown as
			// CodeSystemException so loading of this configuration fails.
			String nf = getAttrVal("nameFormat", null);
			if (nf != null) {
				nameFormat = new NameFormat(nf);
			}
		} catch (SAMLGenerationException e) {
			throw new CodeSystemException(e);
		}
		
		// Counts matching children: zero or more than one stops initialisation, so several values
		// must be combined under a single CombinedSAMLValue child.
		IteratorCOB<SAMLValueResolverBase> it = new IteratorCOBImpl<SAMLValueResolverBase>(SAMLAttributeResource.COB_FILTER_VALUE_RESOLVER_BASE, getChilds()){};
		int cnt = it.calculateCount();
		if (cnt == 0) {
			throw new CodeSystemException("NO SAMLCfgValue value found for SAMLAttributeResource :" + buildCfgHierarchyInfo());  
		} else if (cnt > 1) {
			throw new CodeSystemException("Multiple SAMLCfgValue value found for SAMLAttributeResource :" + buildCfgHierarchyInfo() + ", you should use 'CombinedSAMLValue'");
		}			
		
		// The iterator holds exactly one match at this point.
		samlValueResolver = (SusiValuesResolver) it.next();		
	}
	
	/**
	 * Builds a log description that prints "null" for an absent friendly name or format, e.g.
	 * "<class name> [mail] FriendlyName:null, NameFormat :null".
	 */
	public String toStringNameFriendlyNameFormat() {
		String nFormat = "null";
		if (nameFormat != null) {
			nFormat = "" + nameFormat.getNameFormat();
		}
		String fName = "null";
		if (friendlyName != null) {
			fName = "" + friendlyName.getFriendlyName();
		}
		return SUtil.classNameFromClass(this.getClass()) + " [" + name.getName() + "] FriendlyName:" + fName + ", NameFormat :" + nFormat;
	}
	
	/* (non-Javadoc)
	 * @see com.lanbelor.codesystem.model.CI#alternativeKeyAttribute()
	 */
	@Override
	public List<String> alternativeKeyAttribute() {
		return ALT_KEYS;
	}
	
	
	public Name getName() {
		return name;
	}
	public FriendlyName getFriendlyName() {
		return friendlyName;
	}
	public NameFormat getNameFormat() {
		return nameFormat;
	}
	
	/**
	 * Returns null when the subclass yields no value, so callers must handle a missing attribute;
	 * passes no resolver request.
	 */
	public Attribute create(SusiTransactionData trans, STL stl) throws SException {
		GenericAttributeValue val = createAttributeValue(trans, null, stl);
		if (val == null) {
			return null;
		} else {
			return new FixedAttribute(name, friendlyName, nameFormat, val);
		}
	}
	
	/**
	 * Same as the two-argument create, but forwards the request to createAttributeValue.
	 */
	public Attribute create(SusiTransactionData trans, SAMLResolverRq issuer, STL stl) throws SException {
		GenericAttributeValue val = createAttributeValue(trans, issuer,  stl);
		if (val == null) {
			return null;
		} else {
			return new FixedAttribute(name, friendlyName, nameFormat, val);
		}
	}
	
	/**
	 * Wraps an already prepared value directly, without consulting any resolver.
	 */
	public Attribute create(GenericAttributeValue value) throws SException {
		return new FixedAttribute(name, friendlyName, nameFormat, value);
	}	
	
	/**
	 * Return the {@link GenericAttributeValue}
	 * Can return null then no value should be in the resulting saml attribute
	 * @param data
	 * @param stl
	 * @return
	 * @throws SException 
	 */
	abstract public GenericAttributeValue createAttributeValue(SusiTransactionData data, SAMLResolverRq issuer, STL stl) throws SException;
	
	public SusiValuesResolver<?> valueResover() {
		return samlValueResolver;
	}
	
	/**
	 * The resolver is always called first. A non-empty instance data map entry then overrides its
	 * result, looked up under the "name" of the resolver's parent. For example, resolved "a" with
	 * parent name "mail" and map {mail -> "b"} returns "b". A missing or empty entry keeps "a".
	 */
	public String resolveValue(SusiTransactionData trans, SAMLResolverRq rq, STL stl) throws SException {
		String value = samlValueResolver.resolveValue(trans, rq, stl);
		CodeObject parent = samlValueResolver.getParent();
		if (parent != null) {
			String samlAttributeName = parent.getAttrVal("name");
			if ((samlAttributeName != null) && (rq != null) && (rq.instanceDataMap() != null))
			{
				// Assumes map entries under this key are strings; any other type fails the cast
				// with ClassCastException.
				String mappedValue = (String) rq.instanceDataMap().get(samlAttributeName);
				if ((mappedValue != null) && (!mappedValue.isEmpty()))
				{
					stl.trace("found " + mappedValue + " for " + samlAttributeName);
					return mappedValue;
				}
			}
		}
		
		return value;
	}
	
	/**
	 * Unlike resolveValue, the list variant applies no instance data map override.
	 */
	public List<String> resolveValueList(SusiTransactionData trans, SAMLResolverRq rq, STL stl) throws SException {
		return samlValueResolver.resolveValueList(trans, rq, stl);		
	}
	
	/**
	 * Passes a null request, so no map override can apply.
	 */
	public String resolveValue(SusiTransactionData trans, STL stl) throws SException {
		return samlValueResolver.resolveValue(trans, null, stl);
	}
	
	public List<String> resolveValueList(SusiTransactionData trans, STL stl) throws SException {
		return samlValueResolver.resolveValueList(trans, null, stl);				
	}
}
