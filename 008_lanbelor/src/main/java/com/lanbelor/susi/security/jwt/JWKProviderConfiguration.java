/*
 * Holds the settings used to fetch signing keys: a cache for credentials and the route from a
 * token issuer to an identity provider endpoint. They are read from a SusiResource: the required
 * cache child, then either a per-issuer mapping or one default endpoint. Unlike the introspection
 * settings, mapping entries are keyed by getKey rather than cfgKey, and there is no logging flag.
 */
package com.lanbelor.susi.security.jwt;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.resource.SusiResource;

import java.util.Hashtable;

public class JWKProviderConfiguration
{

    private SusiBaseCacheProvider credentialsCache = null;
    private Hashtable<String, WSE> issuerToIDPEndpointMapping = null;
    private WSE defaultIDPEndpoint = null;

    public JWKProviderConfiguration(SusiResource resource) throws CodeSystemException
    {
        // Construction fails with CodeSystemException unless some child is a
        // SusiBaseCacheProvider.
        this.credentialsCache = (SusiBaseCacheProvider) resource.getChilds()
                                        .stream()
                                        .filter(SusiBaseCacheProvider.class::isInstance)
                                        .findAny()
                                        .orElseThrow(() -> new CodeSystemException("PatientCacheProvider can not be NULL!"));
        
        SusiResource idpMappingResource = resource.filter().resource("issuerToIDPEndpointMapping", false);
        if (idpMappingResource != null)
        {
            this.issuerToIDPEndpointMapping = new Hashtable<String, WSE>();
            idpMappingResource.getChilds()
                              .stream()
                              .filter(WSE.class::isInstance)
                              .forEach(x -> this.issuerToIDPEndpointMapping.put(x.getKey(), (WSE)x));
        }
        else
        {
            this.defaultIDPEndpoint = resource.filter().wsEndoint("defaultIDPEndpoint");
        }
    }
    
    public SusiBaseCacheProvider getCredentialsCache()
    {
        return credentialsCache;
    }

    /**
     * A null issuer, or an issuer missing from a configured mapping, yields null; the default
     * applies only when no mapping was configured.
     */
    public WSE getIDPEndpoint(String issuer)
    {
        WSE ret = null;
        if (issuer != null)
        {
            if (issuerToIDPEndpointMapping != null)
            {
                ret = issuerToIDPEndpointMapping.get(issuer);
            }
            else
            {
                ret = defaultIDPEndpoint;
            }
        }
        return ret;
    }

}
