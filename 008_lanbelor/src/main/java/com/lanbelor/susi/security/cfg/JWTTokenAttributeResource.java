/*
 * Configures one JWT attribute resource from its required 'name' and exactly one child value
 * resolver, both fixed in afterInitCS, which must run before any resolve method. Subclasses build
 * the attribute itself in createAttributeValue. The resolve methods here delegate to that single
 * resolver. The string form that takes a request lets a non-empty entry in the request's instance
 * data replace the resolved value.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.jwtutils.builders.JWTAttribute;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.resolver.JWTTokenResolverRq;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;
import java.util.stream.Collectors;

public abstract class JWTTokenAttributeResource extends
		SusiResourceImpl {
	private static final long serialVersionUID = 1L;

	protected String		name;
	private ValueResolverBase valueResolver;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		this.name = getAttrValNotNull("name");
		// Only direct children that are value resolvers count, and other child kinds are ignored.
		// Finding none or more than one is a configuration error, so after a normal return
		// valueResolver is set.
		List<ValueResolverBase> resolvers = this.getChilds().stream()
				.filter(ValueResolverBase.class::isInstance)
				.map(ValueResolverBase.class::cast)
				.collect(Collectors.toList());

		if (resolvers.size() == 0)
			throw new CodeSystemException(
					"NO SAMLCfgValue value found for SAMLAttributeResource :"
							+ buildCfgHierarchyInfo());
		if (resolvers.size() > 1)
			throw new CodeSystemException(
					"Multiple SAMLCfgValue value found for SAMLAttributeResource :"
							+ buildCfgHierarchyInfo()
							+ ", you should use 'CombinedSAMLValue'");
		this.valueResolver = resolvers.get(0);
	}

	public String getName()
	{
		return name;
	}

	public abstract JWTAttribute createAttributeValue(
			SusiTransactionData trans, JWTTokenResolverRq rq, STL stl)
			throws SException;

	public ValueResolverBase<?> valueResolver()
	{
		return valueResolver;
	}

	public String resolveValue(SusiTransactionData trans, 
			JWTTokenResolverRq rq, STL stl) throws SException
	{
		// The resolver runs first even when an override is found below, so its work and any
		// exception it throws happen in every case.
		String value = valueResolver.resolveValue(trans, rq, stl);
		if (valueResolver.getParent() != null)
		{
			CodeObject parent = valueResolver.getParent();
			// The override key is the 'name' attribute of the resolver's parent, not of this
			// object. Example: parent name 'role' with instance data {role=doctor} returns
			// 'doctor'. A missing or empty entry falls back to the resolved value.
			String samlAttributeName = parent
					.getAttrVal("name");
			if (samlAttributeName != null && rq.instanceDataMap() != null)
			{
				String mappedValue = (String) rq.instanceDataMap()
						.get(samlAttributeName);
				if (mappedValue != null && !mappedValue.isEmpty())
				{
					stl.trace("found " + mappedValue + " for " + samlAttributeName);
					return mappedValue;
				}
			}
		}
		return value;
	}

	public List<String> resolveValueList(SusiTransactionData trans, 
			JWTTokenResolverRq rq, STL stl) throws SException
	{
		return valueResolver.resolveValueList(trans, rq, stl);
	}
	
	/**
	 * These overloads hand the resolver a null request and skip the instance-data override
	 * entirely.
	 */
	public String resolveValue(SusiTransactionData trans, STL stl)
			throws SException
	{
		return valueResolver.resolveValue(trans, null, stl);
	}

	public List<String> resolveValueList(SusiTransactionData trans, STL stl)
			throws SException
	{
		return valueResolver.resolveValueList(trans, null, stl);
	}

}
