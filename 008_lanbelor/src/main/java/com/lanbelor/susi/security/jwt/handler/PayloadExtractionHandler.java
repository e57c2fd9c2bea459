/*
 * Parses a form-encoded POST body, such as a token request, into name-value pairs. It optionally
 * checks grant_type against an allowed list and copies chosen parameters into the transaction
 * cache under their own names. classLoaded reads all switches once, and execute applies them to
 * every request. An SException raised while checking or extracting ends in a 403 response and
 * STOP_TRANSACTION. Any other exception is rethrown wrapped as an SException. With
 * errorOnNullClaims on, a missing or multi-valued extracted parameter is fatal; with it off, the
 * parameter is only warned about.
 */
package com.lanbelor.susi.security.jwt.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class PayloadExtractionHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance>
{

    private static final String IS_VALIDATE_GRANT_KEY = "isValidateGrantType";
    private boolean validateGrantType;

    private static final String POSSIBLE_GRANT_TYPES_KEY = "possibleGrantTypes";
    /**
     * Used whenever the possibleGrantTypes attribute is absent or empty.
     */
    private static final List<String> DEFAULT_POSSIBLE_GRANT_TYPES = Arrays.asList(new String[] { "client_credentials", "password" });
    private List<String> possibleGrantTypes;

    private static final String EXTRACT_SUBJECT_KEY = "extractSubject";
    private boolean extractSubject;

    private static final String EXTRACT_ROLE_KEY = "extractRole";
    private boolean extractRole;

    private static final String EXTRACT_ORGANIZATION_KEY = "extractOrganization";
    private boolean extractOrganization;

    private static final String EXTRACT_ORGANIZATION_ID_KEY = "extractOrganizationId";
    private boolean extractOrganizationId;


    private static final String SUBJECT = "subject";
    private static final String ROLE = "role";
    private static final String ORGANIZATION = "organization";
    private static final String ORGANIZATIONID = "organizationId";

    private static final String ERROR_ON_NULL_CLAIMS = "errorOnNullClaims";
    private boolean errorOnNullClaims;

    private static final String ERROR_ON_EMPTY_PAYLOAD_KEY = "errorOnEmptyPayload";
    private boolean errorOnEmptyPayload;

    private static final String EXTRACT_ALL_ATTRIBUTES_KEY = "extractAllAttributes";
    /**
     * The initial false is always overwritten in classLoaded.
     */
    private boolean extractAllAttributes = false;

    @Override
    public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException
    {
        trans.stl().info("Entering Payload Extraction handler");

        try
        {
            trans.stl().startPart(this.getClass(), "execute");

            // The method is compared case-insensitively with the name of the POST enum constant.
            if (!trans.data().httpRq().getMethod().equalsIgnoreCase(SusiHttpClient.HttpMethod.POST.name()))
            {
                trans.stl().error("Request method must be POST!");
                throw new SException(SExceptionInfo.HttpRequestFailed, "Invalid HTTP method", handler().buildCfgHierarchyInfo());
            }

            // Exact, case-sensitive match, so a header such as "application/x-www-form-urlencoded;
            // charset=UTF-8" is rejected.
            if (trans.data().httpRq().getHeader("Content-Type") == null || !trans.data().httpRq().getHeader("Content-Type").equals("application/x-www-form-urlencoded"))
            {
                trans.stl().error("Content-Type header must be 'application/x-www-form-urlencoded'!");
                throw new SException(SExceptionInfo.HttpRequestFailed, "Invalid HTTP Content-Type header", handler().buildCfgHierarchyInfo());
            }

            // read payload (form) variables
            String body = new String(trans.data().inputData().data());
            // Each key maps to a one-element array, and a repeated key overwrites the earlier
            // entry: "a=1&a=2" leaves a mapped to ["2"].
            Map<String, String[]> paramMap = new HashMap<>();

            // With errorOnEmptyPayload off, an empty body continues at once, skipping the
            // grant-type check even when validateGrantType is on.
            if(body.isEmpty())
            {
                if(errorOnEmptyPayload)
                {
                    trans.stl().error("HTTP Payload is empty, errorOnEmptyPayload = " + errorOnEmptyPayload);
                    throw new SException(SExceptionInfo.HttpRequestFailed, "HTTP Payload is empty!", handler().buildCfgHierarchyInfo());
                }

                //ignore empty payloads
                trans.stl().notice("HTTP Payload is empty, errorOnEmptyPayload = " + errorOnEmptyPayload);
                return HandlerTerminationCondition.CONTINUE;
            }

            // String.split drops trailing empty strings, so "a=1&" gives one element and a body of
            // only "&&" gives an empty array, which the check below rejects.
            String[] split = body.split("&");

            if (split.length < 1)
            {
                throw new SException(SExceptionInfo.HttpRequestFailed, "Invalid HTTP Payload format", handler().buildCfgHierarchyInfo());
            }

            for (String val : split)
            {
                // "k=" splits into ["k"] and "k=a=b" into three parts, so a missing value or an
                // unencoded '=' in a value fails here.
                String[] split2 = val.split("=");

                if (split2.length != 2)
                {
                    throw new SException(SExceptionInfo.HttpRequestFailed, "Invalid HTTP Payload value format", handler().buildCfgHierarchyInfo());
                }

                String key = split2[0];
                // Only the value is URL-decoded as UTF-8, the key is kept raw; a malformed escape
                // throws IllegalArgumentException, which the outer generic catch wraps rather than
                // answering 403.
                String[] value = { URLDecoder.decode(split2[1], StandardCharsets.UTF_8.name()) };
                paramMap.put(key, value);
            }

            trans.stl().info("Params found = " + paramMap.size());

            if (trans.stl().shouldLogTrace())
            {
                // only parameter names are logged, values may hold credentials
                final StringBuilder sb = new StringBuilder();
                paramMap.forEach((key, value) ->
                {
                    sb.append(key).append("\n");
                });

                // Nothing is logged when the map is empty.
                if(sb.length() > 0)
                {
                    trans.stl().addContent(STLLevel.TRACE, new STLContentString(sb.toString(), "Params"));
                }
            }
            Optional<String[]> grantTypeOptional = Optional.ofNullable(paramMap.get("grant_type"));
            if (grantTypeOptional.isPresent())
            {
                String[] grantTypes = grantTypeOptional.get();
                if (grantTypes.length > 1)
                {
                    throw new SException(SExceptionInfo.GenericProcessingException, "Too many grant-types provided", handler().buildCfgHierarchyInfo());
                }

                String grantType = grantTypes[0];

                trans.stl().debug("grant-type=" + grantType + " - shouldValidate=" + validateGrantType);
                // List.contains is case-sensitive, so "Password" does not match the default
                // "password".
                if (validateGrantType && !possibleGrantTypes.contains(grantType))
                {
                    throw new SException(SExceptionInfo.GenericProcessingException, "grant-type provided failed validation",
                            handler().buildCfgHierarchyInfo());
                }
            }
            else
            {
                // A missing grant_type is an error only while validation is on.
                if (validateGrantType)
                {
                    //Failed validation
                    throw new SException(SExceptionInfo.ValidatedValueIsNull, "Expected value to be validated is null",
                            handler().buildCfgHierarchyInfo());
                }
            }

            /* Extract either all attributes or only the configured ones */
            try
            {
                // In this mode every parameter, grant_type included, is cached under its own name.
                if (extractAllAttributes)
                {
                    for (String key : paramMap.keySet())
                    {
                        Optional<String[]> optional = Optional.ofNullable(paramMap.get(key));
                        extractSingleValueFromPayload(trans, optional, key);
                    }
                }
                else
                {
                    if (extractSubject)
                    {
                        Optional<String[]> optional = Optional.ofNullable(paramMap.get(SUBJECT));
                        extractSingleValueFromPayload(trans, optional, SUBJECT);
                    }
                    if (extractRole)
                    {
                        Optional<String[]> optional = Optional.ofNullable(paramMap.get(ROLE));
                        extractSingleValueFromPayload(trans, optional, ROLE);
                    }
                    if (extractOrganization)
                    {
                        Optional<String[]> optional = Optional.ofNullable(paramMap.get(ORGANIZATION));
                        extractSingleValueFromPayload(trans, optional, ORGANIZATION);
                    }
                    if (extractOrganizationId)
                    {
                        Optional<String[]> optional = Optional.ofNullable(paramMap.get(ORGANIZATIONID));
                        extractSingleValueFromPayload(trans, optional, ORGANIZATIONID);
                    }
                }
            }
            catch(SException e)
            {
                // Because this catch wraps the whole extraction block, the first missing claim
                // also skips every claim after it, even when the failure is only warned about.
                if (errorOnNullClaims)
                {
                    throw e;
                }
                else
                {
                    trans.stl().warn("Claim not found in payload", e);
                }

            }

        }
        catch (SException e)
        {
            // Any SException from the checks above, including one rethrown from the claim catch,
            // ends here with a 403 and STOP_TRANSACTION; a failing sendError is only logged.
            trans.stl().error(e.getMessage(), e);
            try
            {
                trans.data().httpRsp().sendError(403, "Forbidden!");
            }
            catch (IOException e1)
            {
                trans.stl().error(e1.getMessage(), e1);
            }

            return HandlerTerminationCondition.STOP_TRANSACTION;
        }
        catch (Exception e)
        {
            // Anything other than SException, such as a decoding error, propagates to the caller
            // instead of producing a 403.
            throw new SException(SExceptionInfo.HttpRequestFailed, "Unable to extract/validate payload", handler().buildCfgHierarchyInfo(), e);
        }
        finally
        {
            // Closes the part opened by startPart on every path, including the early return for an
            // empty body.
            trans.stl().stopActPart();
        }

        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Stores the single value for key in the transaction cache; an absent entry or one not holding
     * exactly one value throws, and execute decides through errorOnNullClaims whether that is
     * fatal.
     */
    private void extractSingleValueFromPayload(SusiHttpTransactionInstance trans, Optional<String[]> optional, String key) throws SException
    {
        if (optional.isPresent())
        {
            String[] vals = optional.get();
            if (vals.length != 1)
            {
                throw new SException(SExceptionInfo.GenericProcessingException, "expected 1 value for key:" + key,
                        handler().buildCfgHierarchyInfo());
            }

            String ret = vals[0];
            trans.stl().debug("caching " + key + " in transaction");
            trans.data().storeCachedObject(key, ret);
        }
        else
        {
            throw new SException(SExceptionInfo.GenericProcessingException,
                    key + " not found in Claim", handler().buildCfgHierarchyInfo());
        }

    }

    @Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();

        // Defaults: grant-type validation and errorOnNullClaims are on; every extraction switch
        // and errorOnEmptyPayload are off.
        validateGrantType = handler().getAttrValBool(IS_VALIDATE_GRANT_KEY, true);
        String[] possibleTypes = handler().getAttrValStrgA(POSSIBLE_GRANT_TYPES_KEY);
        // A configured, non-empty list replaces the defaults entirely rather than adding to them.
        possibleGrantTypes = possibleTypes != null && possibleTypes.length > 0 ? Arrays.asList(possibleTypes) : DEFAULT_POSSIBLE_GRANT_TYPES;

        extractSubject = handler().getAttrValBool(EXTRACT_SUBJECT_KEY, false);
        extractRole = handler().getAttrValBool(EXTRACT_ROLE_KEY, false);
        extractOrganization = handler().getAttrValBool(EXTRACT_ORGANIZATION_KEY, false);
        extractOrganizationId = handler().getAttrValBool(EXTRACT_ORGANIZATION_ID_KEY, false);
        errorOnNullClaims = handler().getAttrValBool(ERROR_ON_NULL_CLAIMS, true);
        errorOnEmptyPayload = handler().getAttrValBool(ERROR_ON_EMPTY_PAYLOAD_KEY, false);

        extractAllAttributes = handler().getAttrValBool(EXTRACT_ALL_ATTRIBUTES_KEY, false);

    }
}
