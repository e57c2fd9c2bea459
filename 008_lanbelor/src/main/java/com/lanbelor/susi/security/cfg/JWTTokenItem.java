/*
 * Defines one configured JWT claim item that owns exactly one child value resolver, chosen in
 * afterInitCS. resolveValue prefers a non-empty instance-data entry stored under this item's 'key'
 * attribute. Otherwise it returns the resolver's value passed through the resolver's mapValue. The
 * list form always resolves and then maps, with no override.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.resolver.JWTTokenResolverRq;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;
import java.util.stream.Collectors;

public class JWTTokenItem extends CI
{
	private static final long serialVersionUID = 1L;

	private ValueResolverBase	valueResolver;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();

		// Uses the same single-resolver rule as the attribute resource: no resolver child, or
		// several, aborts initialisation.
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

	public ValueResolverBase getValueResover()
	{
		return valueResolver;
	}

	public String resolveValue(SusiTransactionData trans, JWTTokenResolverRq rq, STL stl)
			throws SException
	{
		String val = valueResolver.resolveValue(trans, rq, stl);

		String jwtTokenItemName = this.getAttrVal("key");
		if (jwtTokenItemName != null && rq.instanceDataMap() != null)
		{
			String mappedValue = (String) rq.instanceDataMap()
					.get(jwtTokenItemName);
			// An override is returned as is, without mapValue; only values that come from the
			// resolver are mapped. Example: key 'sub' with instance data {sub=u1} yields 'u1' even
			// if mapValue would have changed it.
			if (mappedValue != null && !mappedValue.isEmpty())
			{
				stl.trace("found " + mappedValue + " for " + jwtTokenItemName);
				return mappedValue;
			}
		}

		return valueResolver.mapValue(val, stl);
	}

	public List<String> resolveValueList(SusiTransactionData trans, JWTTokenResolverRq rq, STL stl)
			throws SException
	{
		List<String> val = valueResolver.resolveValueList(trans, rq, stl);
		return valueResolver.mapValue(val, stl);
	}
}
