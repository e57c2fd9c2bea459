package com.lanbelor.susi.enforce.policy.provider;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Policy cache (element PolicyFileCacheProvider) filled from the XACML files (*.xml) of the
 * directory policyDir, relative to the configuration directory.
 */
public class PolicyFileCacheProvider extends PolicyCacheProviderBase
{
	private static final long serialVersionUID = 1L;

	@Override
	protected List<Element> loadPolicies(STL stl) throws Exception
	{
		File dir = cfgFileCore(getAttrValNotNull("policyDir"));
		File[] files = dir.listFiles((d, n) -> n.endsWith(".xml"));
		if (files == null)
			throw new IllegalArgumentException("no policy directory " + dir);
		Arrays.sort(files);
		List<Element> policies = new ArrayList<>();
		for (File f : files)
			policies.add(new XmlReader().read(f).getDocumentElement());
		return policies;
	}
}
