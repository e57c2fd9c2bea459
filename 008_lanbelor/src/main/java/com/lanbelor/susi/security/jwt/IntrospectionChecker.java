/*
 * Checks whether a decoded JWT is still active by asking its issuer's identity provider, caching
 * the answer per token id. check resolves the introspection endpoint from the issuer through
 * IdentityManagement and hands it to checkStatus. checkStatus serves the stored Boolean from the
 * shared cache, or calls isValid and stores the result. isValid form-posts the token, plus any
 * payload connection properties, to the endpoint and reads the JSON reply. Any failure on the way
 * becomes a 500 TokenValidationException, and a false result becomes a 401.
 */
package com.lanbelor.susi.security.jwt;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectCacheAccess;
import com.lanbelor.cache.entry.ObjectCacheEntry;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.WSEConnectProperty;
import com.lanbelor.json.JSONObject;
import com.lanbelor.security.configuration.IdentityManagement;
import com.lanbelor.security.configuration.IdentityProvider;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.msg.STL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class IntrospectionChecker
{

    /**
     * The status codes 200 and 201 handed to every SusiHttpClient that isValid builds.
     */
    private static final HashSet<String> INTROSPECTION_SUCCESS_CODES = new HashSet<String>(Arrays.asList("200", "201"));

    /**
     * Shared cache from token id to a Boolean status; both true and false results are stored.
     */
    private SusiBaseCacheProvider introspectionStatusCache = null;
    private IdentityManagement identityManagement = null;

    public IntrospectionChecker (IdentityManagement identityManagement, SusiBaseCacheProvider introspectionStatusCache)
    {
        Objects.requireNonNull(identityManagement);
        Objects.requireNonNull(introspectionStatusCache);
        this.identityManagement = identityManagement;
        this.introspectionStatusCache = introspectionStatusCache;
    }

    /**
     * Returns normally only when the status is true; otherwise it throws with status 500 or 401 as
     * below.
     */
    public void check (DecodedJWT decodedToken, boolean logContent, STL stl) throws TokenValidationException
    {
        stl.info("Checking if Token was Revoked: ");
        Boolean valid = false;
        try
        {
        	// The endpoint is looked up by the token's issuer claim, so the issuer decides which
        	// server is asked.
        	IdentityProvider identityProvider = identityManagement.getIDPEndpointByIssuer(decodedToken.getIssuer());
        	stl.info("Computing the IDP Endpoint: ");
        	if (identityProvider == null || identityProvider.getIntrospectEndpoint() == null)
            {
                // This is thrown inside the try, so the catch below wraps it again as "Unable to
                // verify Token Status" with the same status 500.
                throw new TokenValidationException("Invalid token issuer, missing endpoint", 500);
            }
        	stl.info("The IDP Endpoint: " + identityProvider.getIntrospectEndpoint());
            valid = checkStatus(introspectionStatusCache, decodedToken.getId(), decodedToken.getToken(), identityProvider.getIntrospectEndpoint(), logContent, stl);
        }
        catch (Exception e)
        {
            throw new TokenValidationException("Unable to verify Token Status", e, 500);
        }
        // Reached only when checkStatus returned without throwing, so this 401 means the provider
        // or the cache answered false.
        if (!valid)
        {
            stl.info("Token was Revoked by the IDP!");
            throw new TokenValidationException("Invalid token received, token revoked", 401);
        }
    }

    /**
     * The cache is read by token id; a hit skips the HTTP call. For example, a first call for id
     * "abc" stores false, and later calls for "abc" return false at once without asking the
     * provider.
     */
    private boolean checkStatus(SusiBaseCacheProvider cache, String jwtId, String token, WSE idpEndpoint, boolean logContent, STL stl) throws Exception
    {
        if (jwtId == null)
        {
            // The token id is the cache key, so a token without an id cannot be checked.
            throw new IllegalArgumentException("jwtId can not be Null");
        }
        // The cast requires every cached value under this key to be a Boolean.
        Boolean ret = (Boolean)cache.get(jwtId, stl);
        stl.info(((ret != null) ? "A" : "NO") + " Status Found in the Cache");
        if (ret == null)
        {
            stl.info("NO Status Found in the Cache, Calling the IDP!");
            ret = isValid(idpEndpoint, token, logContent, stl);
            stl.info("New Caching Status: " + ret + " for JWT: " + jwtId);
            // Only the write is synchronized, so two threads that both miss may each call the
            // provider before one stores its result.
            synchronized(cache)
            {
                new ObjectCacheAccess(stl, cache).add(new ObjectCacheEntry(jwtId, ret));
            }
        }
        return ret;
    }

    /**
     * Sends an OAuth-style form POST with the token and returns the "active" field of the JSON
     * reply. A reply with no "active" field does not count as active: the field is not mandatory to
     * get, which then gives null, and the token is refused.
     */
    private boolean isValid(WSE idpEndpoint, String token, boolean logContent, STL stl) throws Exception
    {
        boolean ret = false;
        if (idpEndpoint == null)
        {
            throw new IllegalArgumentException("Endpoint can not be Null");
        }
        if (token == null)
        {
            throw new IllegalArgumentException("Token can not be Null");
        }
        
        stl.info("Creating HTTP Header Request");
        Map<String, String> httpRqHeaders = new HashMap<String, String>();
        httpRqHeaders.put("Content-Type", "application/x-www-form-urlencoded");

        stl.info("Creating HTTP Client");
        // The client is built before the body, but no request is sent until httpRq below.
        SusiHttpClient httpClient = new SusiHttpClient(idpEndpoint, stl, "Token Introspection", INTROSPECTION_SUCCESS_CODES, httpRqHeaders, logContent);

        stl.info("Creating HTTP Body Request");
        Map<String, String> rqContent = new HashMap<String, String>();
        // The form body is built in a map; a payload property with the key "token" would replace
        // this value.
        rqContent.put("token", token);

        //Added Extra Parameters
        if (idpEndpoint.connectionProperties() != null)
        {
            Set<Map.Entry<String, WSEConnectProperty>> properties = idpEndpoint.connectionProperties().connectProperties().entrySet();
            if (properties!= null && properties.size() > 0)
            {
                for (Map.Entry<String, WSEConnectProperty> entry : properties)
                {
                	
                    // Only entries that are non-null, active and flagged as payload are sent;
                    // other properties are skipped.
                    if (entry != null && entry.getValue() != null && entry.getValue().active() && entry.getValue().isPayload())
                    {
                    	stl.info("Setting HTTP Payload Property: " + entry.getKey());
                    	rqContent.put(entry.getKey(), entry.getValue().value(null, stl));
                    }
                }
            }
        }
        
        stl.info("Encoding HTTP Body Request");
        // Each key and value is URL-encoded as UTF-8 and the pairs are joined with "&". For
        // example, token "a b" gives "token=a+b". Parameter order follows HashMap iteration and is
        // not fixed.
        byte[] rqBody = rqContent.entrySet()
            .stream()
            .map(x -> encode(x.getKey()) + "=" + encode(x.getValue()))
            .collect(Collectors.joining("&"))
            .getBytes(StandardCharsets.UTF_8);

        stl.info("Calling the IDP Server");
        byte[] rsp = httpClient.httpRq(SusiHttpClient.HttpMethod.POST, rqBody);
        stl.info("IDP Server Called Successfully");

        stl.info("Parsing the IDP Server Response");
        // The response bytes are decoded as UTF-8 and parsed as one JSON object.
        JSONObject jsonObject = new JSONObject(new String(rsp, StandardCharsets.UTF_8));
        ret = (Boolean)jsonObject.get("active", false);
        stl.info("The IDP Server Response Parsed Successfully");

        return ret;
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the checked exception is rewrapped
     * unchecked rather than passed on.
     */
    private String encode(String value)
    {
        String ret = null;
        try
        {
            ret = URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(value + " Parameter Could Not be URL Encoded", e);
        }
        return ret;
    }

}
