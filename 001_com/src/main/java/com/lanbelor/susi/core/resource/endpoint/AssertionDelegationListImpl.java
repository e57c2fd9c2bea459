/*
 * Holds the delegation children of a configuration node together with count bounds. afterInitCS
 * reads the minimum and maximum from attributes and collects two child lists: the children that
 * are AssertionDelegation and those that are TokenDelegation. The token-side bound accessors
 * return the same two assertion bounds, so one pair of attributes governs both lists.
 */
package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.security.AssertionDelegation;
import com.lanbelor.config.interfaces.security.AssertionDelegationList;
import com.lanbelor.config.interfaces.security.TokenDelegation;
import com.lanbelor.config.interfaces.security.TokenDelegationList;

import java.util.ArrayList;
import java.util.List;

public class AssertionDelegationListImpl extends CI implements AssertionDelegationList, TokenDelegationList {
	private static final long serialVersionUID = -1947232716441500270L;
	/**
	 * With these defaults there is no lower limit (0) and in effect no upper limit
	 * (Integer.MAX_VALUE). They also apply to an instance built directly with new that never runs
	 * afterInitCS, as WSEImpl does when no list is configured.
	 */
	private int minAssertionsToDelegate = 0;
	private int maxAssertionsToDelegate = Integer.MAX_VALUE;
	private List<AssertionDelegation> assertions2Delegate = new ArrayList<AssertionDelegation>();
	private List<TokenDelegation> tokens2Delegate = new ArrayList<TokenDelegation>();
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		minAssertionsToDelegate = getAttrValInt("minAssertionsToDelegate",0);
		maxAssertionsToDelegate = getAttrValInt("maxAssertionsToDelegate",Integer.MAX_VALUE);
		// Each list is a new result of filtering the children by interface. An
		// AssertionDelegationImpl child implements both interfaces, so it appears in both lists.
		assertions2Delegate =  new IteratorCOBImpl(getChilds(),new COBIteratorFilter[] {
			new COBIteratorFilterClass(AssertionDelegation.class)
		}).getList();
		tokens2Delegate =  new IteratorCOBImpl(getChilds(),new COBIteratorFilter[] {
			new COBIteratorFilterClass(TokenDelegation.class)
		}).getList();
	}
	
	public List<AssertionDelegation> assertionsToDelegate() {
		return assertions2Delegate;
	}

	public int minAssertionsToDelegate() {
		return minAssertionsToDelegate;
	}

	public int maxAssertionsToDelegate() {
		return maxAssertionsToDelegate;
	}

	/**
	 * The assertion delegations are the token delegations, with the same bounds.
	 */
	public List<TokenDelegation> tokensToDelegate() {
		return tokens2Delegate;
	}

	/**
	 * Token bounds reuse the assertion fields; there are no separate token attributes.
	 */
	public int minTokensToDelegate() {
		return minAssertionsToDelegate;
	}

	public int maxTokensToDelegate() {
		return maxAssertionsToDelegate;
	}

}
