/*
 * Holds the settings for token introspection: the cache for validation status, how an issuer maps
 * to an identity provider endpoint, and whether request content is logged. Settings come either
 * from a SusiResource tree or from direct values. Exactly one endpoint source is loaded from a
 * resource: a per-issuer mapping if one is configured, otherwise a single default endpoint.
 */
package com.lanbelor.susi.security.jwt;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.resource.SusiResource;

import java.util.Hashtable;

public class IntrospectionConfiguration
{

    private SusiBaseCacheProvider validationStatusCache = null;
    private Hashtable<String, WSE> issuerToIDPEndpointMapping = null;
    private WSE defaultIDPEndpoint = null;
    private boolean logContent = false;

    /**
     * A child that is a SusiBaseCacheProvider is required; without one, construction fails with
     * CodeSystemException. If several match, findAny may pick any of them.
     */
    public IntrospectionConfiguration(SusiResource resource) throws CodeSystemException
    {
        this.validationStatusCache = (SusiBaseCacheProvider) resource.getChilds()
                                             .stream()
                                             .filter(SusiBaseCacheProvider.class::isInstance)
                                             .findAny()
                                             .orElseThrow(() -> new CodeSystemException("PatientCacheProvider can not be NULL!"));
        
        SusiResource idpMappingResource = resource.filter().resource("issuerToIDPEndpointMapping", false);
        if (idpMappingResource != null)
        {
            // Each WSE child is keyed by its cfgKey, which must equal the issuer value in the
            // tokens. Children that are not WSE are ignored, and a later duplicate key replaces an
            // earlier one.
            this.issuerToIDPEndpointMapping = new Hashtable<String, WSE>();
            idpMappingResource.getChilds()
                              .stream()
                              .filter(WSE.class::isInstance)
                              .map(WSE.class::cast)
                              .forEach(x -> this.issuerToIDPEndpointMapping.put(x.cfgKey(), x));
        }
        else
        {
            // The default endpoint is read only when no mapping resource exists.
            this.defaultIDPEndpoint = resource.filter().wsEndoint("defaultIDPEndpoint");
        }
        this.logContent = resource.getAttrValBool("logContent", false);
    }

    /**
     * This constructor leaves logContent false and accepts null arguments as given.
     */
    public IntrospectionConfiguration(SusiBaseCacheProvider validationStatusCache, Hashtable<String, WSE> issuerToIDPEndpointMapping, WSE defaultIDPEndpoint)
    {
        this.validationStatusCache = validationStatusCache;
        this.issuerToIDPEndpointMapping = issuerToIDPEndpointMapping;
        this.defaultIDPEndpoint = defaultIDPEndpoint;
    }

    public SusiBaseCacheProvider getValidationStatusCache()
    {
        return validationStatusCache;
    }

    /**
     * A null issuer gives null. With a mapping, an unknown issuer gives null and never falls back
     * to the default. For example, mapping {"iss-a"} with issuer "iss-b" returns null.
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

    public boolean isLogContent()
    {
        return logContent;
    }

}
