/*
 * Configuration entry for one assertion delegation, also exposed as a token delegation whose token
 * type is the same assertion type. afterInitCS reads all four settings from attributes after the
 * base class init, so until it runs the accessors return the field initial values.
 */
package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.config.interfaces.security.AssertionDelegation;
import com.lanbelor.config.interfaces.security.TokenDelegation;

import java.util.ArrayList;
import java.util.List;

public class AssertionDelegationImpl extends CI implements
		AssertionDelegation, TokenDelegation {
	private static final long serialVersionUID = -1947232716441500270L;
	private String assertionType = null;
	private boolean mandatory = false;
	private boolean requireValidation = true;
	private boolean requireReceivedFromSTS = false;
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// The assertion type is required. The three flags default to true when their attribute is
		// absent, which overrides the field initialisers of false for mandatory and
		// requireReceivedFromSTS.
		assertionType = getAttrValNotNull("assertionType");
		mandatory = getAttrValBool("mandatory",true);
		requireValidation = getAttrValBool("requireValidation",true);
		requireReceivedFromSTS = getAttrValBool("requireReceivedFromSTS",true);
	}

	/**
	 * The entry can be keyed by its "key" or by its "assertionType" attribute; one static list is
	 * shared by all instances.
	 */
	private static final List<String> altKeys = new ArrayList<String>();

	static {
		altKeys.add("key");
		altKeys.add("assertionType");
	}

	public List<String> alternativeKeyAttribute() {
		return altKeys;
	}
	

	public String assertionType() {
		return assertionType;
	}

	/**
	 * The delegated token type is the assertion type.
	 */
	public String tokenType() {
		return assertionType;
	}

	public boolean mandatory() {
		return mandatory;
	}

	public boolean requireValidation() {
		return requireValidation;
	}

	public boolean requireReceivedFromSTS() {
		return requireReceivedFromSTS;
	}

}
