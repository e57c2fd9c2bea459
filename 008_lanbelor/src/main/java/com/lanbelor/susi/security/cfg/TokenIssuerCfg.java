package com.lanbelor.susi.security.cfg;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;

import java.util.Iterator;
import java.util.Map;

/*
 * Extension of the default {@link TokenIssuerBaseCfg} implementation; provides some additional functionality to 
 * get the SAML assertion nodes from the configuration object and to read the given  (order of) AssertionItems.
 * 
 */
public class TokenIssuerCfg extends TokenIssuerBaseCfg {
	
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * key values for the types of SAMLAssertionResources
	 * 
	 *
	 */
	public enum SAMLAssertionItems {
		
		SubjectNameIDValue,
		SubjectNameIDFormat,
		SubjectConfMethod,
		AudienceRestriction,
		IssuerFormat,
		IssuerValue,
		SignatureMethod,
		DigestAlgorithm,
		AuthnContextClassRef,
		AuthnMehtod,
		IssuerNameQualifier,
		IssuerSPNameQualifier,
		IssuerSPProvidedId,
		DelegationConfMethod,  // if a token is marked with delegate, we need this subject confirmation method
		DelegationNameIDFormat, // and this (optional) subject format
		DelegationNameID
	}
		
	public static final COBIteratorFilter COB_FILTER_ATTR_RESOURCE = new COBIteratorFilter() {
		@Override
		public boolean matches(CodeObject c) {
			return c instanceof SAMLAttributeResource;
		}
	};
	
	public static final COBIteratorFilter COB_FILTER_ITEM_RESOURCE = new COBIteratorFilter() {
		@Override
		public boolean matches(CodeObject c) {
			return c instanceof SAMLAssertionItem;
		}
	};

	
	private Map<String, SAMLAssertionItem>	itemMap			= null;
	private Map<String, SAMLAttributeResource>	attributeMap	= null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		
		IteratorCOB<SAMLAttributeResource> it = new IteratorCOBImpl<SAMLAttributeResource>(TokenIssuerCfg.COB_FILTER_ATTR_RESOURCE, getChilds()){};
		attributeMap = it.getKeyMap(true);		
		
		IteratorCOB<SAMLAssertionItem> itItem = new IteratorCOBImpl<SAMLAssertionItem>(TokenIssuerCfg.COB_FILTER_ITEM_RESOURCE, getChilds()){};
		itemMap = itItem.getKeyMap(true);		
		
		// check the items
		itItem.reset();
		for (SAMLAssertionItem item : itItem) {
			// valueOf is case-sensitive. It throws an unchecked IllegalArgumentException for an
			// unknown key and a NullPointerException for a null key, neither wrapped as a
			// CodeSystemException.
			SAMLAssertionItems.valueOf(item.getKey());
		}
		
	}
	
	
	/**
	 * attributeMap is null until afterInitCS has run.
	 */
	public Iterator<String> iteratorSAMLAttributeKeys() {
		return attributeMap.keySet().iterator();
	}

	/**
	 * An unknown key raises an SException instead of returning null.
	 */
	public SAMLAttributeResource attributeResource(String key) throws SException {
		SAMLAttributeResource atr = attributeMap.get(key);
		if (atr == null) {	
			throw new SException(SExceptionInfoSTS.RequestedSAMLAttributeResourceNotFound, "TokenIssuerCfg/" + getKey());
		}
		return atr;
	}
	
	public Map<String, SAMLAttributeResource> attributeResourceMap() {
		return attributeMap;
	}
	
	/**
	 * Returns null when no item with this key is configured.
	 */
	public SAMLAssertionItem item(SAMLAssertionItems itemKey) {
		return itemMap.get(itemKey.name());
	}
}
