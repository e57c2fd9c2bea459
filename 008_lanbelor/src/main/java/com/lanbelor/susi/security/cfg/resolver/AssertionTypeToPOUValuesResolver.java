/*
 * Resolves a purpose of use from the SAMLAssertionContainer cached on the transaction. Item
 * children are loaded in afterInitCS, which must run before resolveValue. Items are tried in
 * configured order, and the first whose assertion types are all present in the container wins. If
 * none matches, mandatory decides between failing and returning null.
 */
package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBFilter;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

/**
 * Resolver implementation to get the PoU Based on the assertion types in the {@link SAMLAssertionContainer}
 * 
 */
public class AssertionTypeToPOUValuesResolver extends SAMLValueResolver {

	/**
	 * {@value}
	 */
	private static final long serialVersionUID	= 1L;
	
	/**
	 * List of items
	 */
	private List<AssertionTypeToPOUValuesResolverItem> items = null;
	
	/**
	 * Defaults to true and is overwritten from the "mandatory" setting during initialisation.
	 */
	private boolean mandatory = true;
	
	/**
	 * Check and load the items
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		
		mandatory = getAttrValBool("mandatory", true);
		
		items = new IteratorCOBFilter(new COBIteratorFilterClass(AssertionTypeToPOUValuesResolverItem.class), getChilds()).getList();		
		// At least one item child is required; otherwise configuration loading fails.
		if (items.size() == 0) {
			throw new CodeSystemException("NO PoUBasedValuesResolverItem child elements in COB :" + buildCfgHierarchyInfo());
		}		
	}	

	/**
	 * Return the purposeofuse based on the found assertion types in the context.
	 */
	@Override
	public String resolveValue(SusiTransactionData data, SAMLResolverRq instanceMap, STL stl) throws SException {
		
		stl.debug("start to resolve the used purposeOfUse based on the received assertion types");
		
		// The container must have been cached under "SAMLAssertionContainer" earlier in the
		// transaction; its absence is an error even when mandatory is false.
		SAMLAssertionContainer aContainer =  (SAMLAssertionContainer) data.getCachedObject("SAMLAssertionContainer");
		if (aContainer == null) {
			throw new SException(SExceptionInfoWSSE.SAMLAssertionContainerIsNull, "SAMLAssertionContainer");
		} 
		
		for (AssertionTypeToPOUValuesResolverItem item : items) {
			List<String> asserionTypesToMatch = item.assertionTypes();
			
			boolean useIt = true;
			// One missing assertion type rejects the item and skips its remaining types. E.g. an
			// item with types [IDA, X] and only IDA present is skipped, and the next item is
			// tried.
			for (String assertionType : asserionTypesToMatch ) {
				WrappedSAMLAssertion wa = aContainer.assertion(assertionType);				
				if (wa == null) {
					useIt = false;
					if (stl.shouldLog().trace()) {
						stl.trace("assertion of type '" + assertionType + "' is null - do not use this AssertionBasedPoUResolverItem");
					}
					break;
				}				
			}
			
			if (useIt) {
				
				if (stl.shouldLog().trace()) {
					stl.trace("use the purpose of use '" + item.purposeofuse() + "'");
				}
				return item.purposeofuse();
			}
		}
		
		// Reached only when no item had all its assertion types present.
		if (mandatory) {
			throw new SException(SExceptionInfoSTS.UnableToResolvePoUWithAssetionTypes, buildCfgHierarchyInfo());
		} else {
			return null;
		}
		
	}

}
