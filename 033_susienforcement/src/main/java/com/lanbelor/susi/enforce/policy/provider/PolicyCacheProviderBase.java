package com.lanbelor.susi.enforce.policy.provider;

import com.lanbelor.cache.provider.GuavaMemCacheProvider;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The cache of the XACML policies (sets) that the enforcement resolves by id (a default policy, a
 * policy set named by a BPPC or referenced by a PolicySetIdReference): a memory cache that the
 * subclass fills, keyed by PolicySetId / PolicyId, when it is created.
 */
public abstract class PolicyCacheProviderBase extends GuavaMemCacheProvider
{
	private static final long serialVersionUID = 1L;

	public static final COBIteratorFilter COB_FILTER_POLICY_CACHE = new COBIteratorFilter()
	{
		public boolean matches(CodeObject c)
		{
			return c instanceof PolicyCacheProviderBase;
		}
	};

	/** the policies (sets) to cache */
	protected abstract List<Element> loadPolicies(STL stl) throws Exception;

	@Override
	protected Object newCache(STL stl) throws Exception
	{
		com.google.common.cache.Cache<Object, Object> cache = (com.google.common.cache.Cache<Object, Object>) super.newCache(stl);
		for (Element p : loadPolicies(stl))
		{
			String id = p.hasAttribute("PolicySetId") ? p.getAttribute("PolicySetId") : p.getAttribute("PolicyId");
			stl.debug("policy cache " + getKey() + " - add " + id);
			cache.put(id, p);
		}
		return cache;
	}
}
