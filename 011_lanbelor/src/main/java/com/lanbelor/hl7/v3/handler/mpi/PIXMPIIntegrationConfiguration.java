package com.lanbelor.hl7.v3.handler.mpi;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.hl7.client.IIResource;
import com.lanbelor.susi.hl7.client.V3ClientResource;
import com.lanbelor.hl7v3.ws.common.II;
import com.melvitro.dto.susi.DtoDSService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The configuration of the PIX feed MPI integration, read from the handler:
 * <ul>
 * <li>client resources "localPixClient", "localPdqClient" (the local PIX manager and PDQ supplier), "mpiPixClient",
 * "mpiPdqClient" (the MPI), "xdsServiceClient", "kbsServiceClient" (merge consumers, optional);</li>
 * <li>Domains "sourceDomains" (the local ids), Domain resources "regionalDomain", "communityDomain", "ssnDomain",
 * "domainOfInterest", optionally "bPKGHDomain" and "globalPatientDomain"; the domain types for the transaction log index
 * are the domainType attributes of all of them;</li>
 * <li>an IIResource "mergeKnownPatientId" (a merge into this id is a delete);</li>
 * <li>attributes ssnValidationEnabled, hashCPid, encryptCPid, encryptionKey, outgoingMPIXmlValidationEnabled,
 * mergeMessageForDelete, reviewServiceEndpoint (URL of the clearing-table review service), useCaseStates (use-case code
 * = state, comma separated), localPdsMatchAlgorithm, pdsMatchAlgorithm, organizationName, genderMapping (code = mapped
 * code, comma separated);</li>
 * <li>the forward queue: DataSource "DtoDatasource", attribute "useTransaction", the handler's value resolvers for the
 * forward row and those of a resource "fqProps" for its properties.</li>
 * </ul>
 */
public class PIXMPIIntegrationConfiguration
{
	private final SusiHandler handler;
	private final Domain communityDomain;
	private final V3ClientResource<?> xdsServiceClient;
	private final V3ClientResource<?> kbsServiceClient;
	private final FQConfiguration fqConfiguration;
	private final II mergeKnownPatientId;
	private final Hashtable<String, String> domainTypeMapping = new Hashtable<>();
	private final URL reviewServiceEndpoint;

	public PIXMPIIntegrationConfiguration(SusiHandler handler) throws CodeSystemException
	{
		this.handler = handler;
		communityDomain = (Domain)handler.filter().resource("communityDomain", true);
		xdsServiceClient = (V3ClientResource<?>)handler.filter().resource("xdsServiceClient", false);
		kbsServiceClient = (V3ClientResource<?>)handler.filter().resource("kbsServiceClient", false);
		Object props = handler.filter().resource("fqProps", false);
		fqConfiguration = new FQConfiguration((DtoDSService)handler.filter().resolveHierarchical("DtoDatasource"), handler.getAttrValBool("useTransaction", false),
				resolvers(handler.getChilds()), props instanceof SusiHandler p ? resolvers(p.getChilds()) : List.of());
		IIResource merge = (IIResource)handler.filter().resource("mergeKnownPatientId", false);
		mergeKnownPatientId = merge != null ? merge.createII() : new II();
		List<Domain> domains = new ArrayList<>(getSourceDomains());
		for(String key : new String[] { "regionalDomain", "communityDomain", "ssnDomain", "domainOfInterest", "bPKGHDomain", "globalPatientDomain" })
			if(handler.filter().resource(key, false) instanceof Domain d)
				domains.add(d);
		for(Domain d : domains)
			if(d.domainType() != null)
				domainTypeMapping.put(d.domain(), d.domainType());
		try
		{
			String url = handler.getAttrVal("reviewServiceEndpoint");
			reviewServiceEndpoint = url != null ? new URL(url) : null;
		}
		catch(MalformedURLException e)
		{
			throw new CodeSystemException("reviewServiceEndpoint: " + e.getMessage(), e);
		}
	}

	private static List<ValueResolverBase> resolvers(List<?> childs)
	{
		return childs.stream().filter(ValueResolverBase.class::isInstance).map(ValueResolverBase.class::cast).collect(Collectors.toList());
	}

	private Domain domain(String key, boolean required)
	{
		try
		{
			return (Domain)handler.filter().resource(key, required);
		}
		catch(CodeSystemException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private V3ClientResource<?> client(String key)
	{
		return (V3ClientResource<?>)required(key);
	}

	private Object required(String key)
	{
		try
		{
			return handler.filter().resource(key, true);
		}
		catch(CodeSystemException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** comma separated key=value pairs of an attribute */
	private Map<String, String> pairs(String attribute)
	{
		Map<String, String> ret = new HashMap<>();
		String value = handler.getAttrVal(attribute);
		if(value != null)
			for(String pair : value.split(","))
				if(pair.contains("="))
					ret.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
		return ret;
	}

	public II getMergeKnownPatientId()
	{
		return mergeKnownPatientId;
	}

	public V3ClientResource<?> getLocalPixClient()
	{
		return client("localPixClient");
	}

	public V3ClientResource<?> getLocalPdqClient()
	{
		return client("localPdqClient");
	}

	public V3ClientResource<?> getMpiPixClient()
	{
		return client("mpiPixClient");
	}

	public V3ClientResource<?> getMpiPdqClient()
	{
		return client("mpiPdqClient");
	}

	public Hashtable<String, String> getDomainTypeMapping()
	{
		return domainTypeMapping;
	}

	public Domain getRegionalDomain()
	{
		return domain("regionalDomain", true);
	}

	public Domain getSSNDomain()
	{
		return domain("ssnDomain", true);
	}

	public Domain getDomainOfInterest()
	{
		return domain("domainOfInterest", true);
	}

	public Domain getBPKGHDomain()
	{
		return domain("bPKGHDomain", false);
	}

	public Domain getGlobalPatientDomain()
	{
		return domain("globalPatientDomain", false);
	}

	public List<Domain> getSourceDomains()
	{
		try
		{
			return handler.filter().domainsNN("sourceDomains").list();
		}
		catch(CodeSystemException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public boolean isSsnValidationEnabled()
	{
		return handler.getAttrValBool("ssnValidationEnabled", false);
	}

	public boolean isHashCPid()
	{
		return handler.getAttrValBool("hashCPid", false);
	}

	public boolean isEncryptCPid()
	{
		return handler.getAttrValBool("encryptCPid", false);
	}

	public String getEncryptionKey()
	{
		return handler.getAttrVal("encryptionKey");
	}

	public boolean isOutgoingMPIXmlValidationEnabled()
	{
		return handler.getAttrValBool("outgoingMPIXmlValidationEnabled", false);
	}

	public boolean isMergeMessageForDelete()
	{
		return handler.getAttrValBool("mergeMessageForDelete", false);
	}

	public URL getReviewServiceEndpoint()
	{
		return reviewServiceEndpoint;
	}

	/** the state of a new clearing-table entry per use-case code */
	public Map<String, Byte> getUseCaseStateMapping()
	{
		Map<String, Byte> ret = new HashMap<>();
		pairs("useCaseStates").forEach((k, v) -> ret.put(k, Byte.valueOf(v)));
		return ret;
	}

	public String getLocalPdsMatchAlgorithm()
	{
		return handler.getAttrVal("localPdsMatchAlgorithm");
	}

	public String getPdsMatchAlgorithm()
	{
		return handler.getAttrVal("pdsMatchAlgorithm");
	}

	public String getOrganizationName()
	{
		return handler.getAttrVal("organizationName");
	}

	public Map<String, String> getGenderMapping()
	{
		return pairs("genderMapping");
	}

	public Domain getCommunityDomain()
	{
		return communityDomain;
	}

	public V3ClientResource<?> getXdsServiceClient()
	{
		return xdsServiceClient;
	}

	public V3ClientResource<?> getKbsServiceClient()
	{
		return kbsServiceClient;
	}

	public FQConfiguration getFQConfiguration()
	{
		return fqConfiguration;
	}
}
