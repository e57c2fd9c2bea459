package com.lanbelor.hl7.v3.handler.mpi;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.hl7.client.V3ClientResource;
import com.melvitro.dto.susi.DtoDSService;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The configuration of the PIX feed MPI integration, read from the handler: the community Domain (resource
 * "communityDomain"), the XDS and KBS forward clients (resources "xdsServiceClient", "kbsServiceClient") and the forward
 * queue (DataSource "DtoDatasource", attribute "useTransaction", the handler's value resolvers for the forward row and
 * those of a resource "fqProps" for its properties).
 */
public class PIXMPIIntegrationConfiguration
{
	private final Domain communityDomain;
	private final V3ClientResource<?> xdsServiceClient;
	private final V3ClientResource<?> kbsServiceClient;
	private final FQConfiguration fqConfiguration;

	public PIXMPIIntegrationConfiguration(SusiHandler handler) throws CodeSystemException
	{
		communityDomain = (Domain)handler.filter().resource("communityDomain", true);
		xdsServiceClient = (V3ClientResource<?>)handler.filter().resource("xdsServiceClient");
		kbsServiceClient = (V3ClientResource<?>)handler.filter().resource("kbsServiceClient");
		Object props = handler.filter().resource("fqProps");
		fqConfiguration = new FQConfiguration((DtoDSService)handler.filter().resolveHierarchical("DtoDatasource"), handler.getAttrValBool("useTransaction", false),
				resolvers(handler.getChilds()), props instanceof SusiHandler p ? resolvers(p.getChilds()) : List.of());
	}

	private static List<ValueResolverBase> resolvers(List<?> childs)
	{
		return childs.stream().filter(ValueResolverBase.class::isInstance).map(ValueResolverBase.class::cast).collect(Collectors.toList());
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
