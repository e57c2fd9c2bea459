/*
 * Reads one configured attribute from a JWT token and returns it, optionally mapped, as a single
 * value or a one-element list. The token comes from the JWTTokenResolverRq request when it carries
 * one, otherwise from JWTTokenContainer by the configured assertion type, and each token passes
 * checkInputTokenAllowed before any attribute is read. afterInitCS must run first, since it fills
 * the attribute name and the assertion type identifiers used by these lookups.
 */
package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.jwt.JWTTokenContainer;
import com.lanbelor.susi.security.jwt.WrappedJWTToken;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

public class JWTTokenValueResolver extends ValueResolverBase<Object>{

	private static final long serialVersionUID = 1L;
	private String attribute = null;
	private String assertionIdent = null;
	private String[] assertionIdents = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		this.assertionIdent = getAttrVal("assertionType", null);
		this.attribute = getAttrValNotNull("attribute");

		// A comma-separated assertionType becomes an array, so "x,y" gives {"x","y"}; with a
		// single entry such as "x" the array is dropped and the plain string is used instead.
		if(assertionIdent != null){
			assertionIdents = assertionIdent.split(",");
			if(assertionIdents.length <= 1)
				assertionIdents = null;
		}
	}

	public String attribute(){
		return attribute;
	}

	@Override
	public String resolveValue(SusiTransactionData trans, Object instanceMap, STL stl) throws SException {
		// Any argument that is not a JWTTokenResolverRq is treated like no request, so the token
		// is then looked up in the transaction.
		WrappedJWTToken samlAssertion = token(trans, instanceMap instanceof JWTTokenResolverRq ? (JWTTokenResolverRq) instanceMap : null, stl);

		String value = samlAssertion.getAttributeValue(this.attribute);

		if (this.isMandatory() && value == null) {
		}

		stl.trace("resolved value :" + value + ", for attribute :" + attribute + ", mandatory :" + this.isMandatory());

		return mapValue(value, stl);
	}

	@Override
	public List<String> resolveValueList(SusiTransactionData trans, Object instanceMap, STL stl) throws SException {
		String value = this.resolveValue(trans, instanceMap, stl);
		List<String> ret = new ArrayList<String>();
		// A null value yields an empty list before mapping rather than a list holding null.
		if (value != null) {
			ret.add(value);
		}
		return mapValue(ret, stl);
	}

	public SusiValuesResolver.ValuesResolverType type() {
		return SusiValuesResolver.ValuesResolverType.JWT;
	}

	public void checkInputTokenAllowed(SusiTransactionData trans, JWTTokenResolverRq instanceMap, WrappedJWTToken token) throws SException {
		boolean allowInputAssertionReceivedFromSTS = false;
		boolean allowUnvalidatedAssertions = false;
		if (instanceMap != null) {
			allowInputAssertionReceivedFromSTS = instanceMap.allowInputAssertionReceivedFromSTS();
			allowUnvalidatedAssertions = instanceMap.allowInputAssertionUnvalidated();
		}

		// A token passes if it is valid, or was received from an STS with that allowed, or was
		// never validated with unvalidated tokens allowed; e.g. valid=false, validated=false and
		// allowInputAssertionUnvalidated=true passes. Without a request both flags stay false, so
		// only valid tokens pass.
		if (!token.valid() && !(allowInputAssertionReceivedFromSTS && token.receivedFromSTS()) && !(!token.validated() && allowUnvalidatedAssertions)) {
			throw new SException(
					SExceptionInfoWST.NoValidAssertionToRead,
					token.assertionID() + ", of type :" + token.type() + ", allowUnvalidatedAssertions :" + allowUnvalidatedAssertions + ", validated :" + token.validated() + ", valid :" + token.valid()
							+ ", allowInputAssertionReceivedFromSTS :" + allowInputAssertionReceivedFromSTS + ", receivedFromSTS :" + token.receivedFromSTS() + ", instanceMap:" + (instanceMap != null),
					buildCfgHierarchyInfo()
			);
		}
	}

	protected WrappedJWTToken token(SusiTransactionData trans, JWTTokenResolverRq instanceMap, STL stl) throws SException {
		WrappedJWTToken token = (instanceMap == null || instanceMap.token() == null) ? null : instanceMap.token();

		if(token == null){
			// The array form is passed when several assertion types were configured, otherwise the
			// single string, which may be null.
			token = JWTTokenContainer.assertionForType(trans, assertionIdents != null ? assertionIdents : assertionIdent);
		}
		checkInputTokenAllowed(trans, instanceMap, token);
		return token;
	}

}
