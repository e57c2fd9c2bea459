package com.lanbelor.susi.security;

import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;

import java.util.HashMap;
import java.util.Map;

/**
 * use this wrapper to work with assertions
 *
 */

public abstract class WrappedToken
{
    /**
     * valuesResolver support to have special values of assertion as quick access for later usages
     */
    private Map<String, ValueResolverBase> valuesResolver = null;

    protected String assertionID   = null;
    protected boolean validated = false;
    protected boolean valid     = false;

    // true if the token was received from a Security Token Service
    private boolean receivedFromSTS = false;

    protected String identifiedType = null;

    protected STL stl = null;

    /**
     * Shared fallback used when no log is given, logging warnings and above only.
     */
    protected static final STL STL_DEFAULT = new STLSysOut(new STLShouldLog(STLLevel.WARN));

    public WrappedToken (String identifiedType, STL stl) throws SException
    {
        // Runs the stl setup first so the fallback applies to this constructor too.
        this(stl);
        this.identifiedType = identifiedType;
    }

    public WrappedToken (STL stl) throws SException
    {
        this.stl = stl;
        if (this.stl == null) {
            this.stl = STL_DEFAULT;
        }
    }

    public boolean receivedFromSTS ()
    {
        return receivedFromSTS;
    }

    public void receivedFromSTS (boolean receivedFromSTS)
    {
        this.receivedFromSTS = receivedFromSTS;
    }

    public boolean validated ()
    {
        return validated;
    }

    public boolean valid ()
    {
        return valid;
    }

    public void valid (boolean valid)
    {
        this.valid = valid;
    }

    public void validated (boolean validated)
    {
        this.validated = validated;
    }

    /**
     * get the ID of the Assertion
     *
     * @return assertion id (if applicable - can be null) <br>
     */
    public String assertionID ()
    {
        return assertionID;
    }

    /**
     * get assertion type
     * - can be null!
     *
     * @return string containing assertion type <br>
     */
    public String type ()
    {
        return identifiedType;
    }

    /**
     * change the assertion type
     *
     * @param newIdentifiedType type to set <br>
     */
    public void type (String newIdentifiedType)
    {
        this.identifiedType = newIdentifiedType;
    }

    /**
     * resolve a value of the assertion with the configured values resolver - the value must not be null
     *
     * @param key key to search value for
     * @param data for resolving with valuesHandler - can be null when you're sure you don't resolve them with data....
     * @return value for user data key (resolved by ValueHandler)
     * @throws SException
     */
    public String valuesResolverValueNN (String key, SusiTransactionData data) throws SException
    {
        String value = valuesResolverValue(key, data, true);
        if (value==null){
            // Null here means a resolver was configured but produced no value; missing resolvers
            // already threw in valuesResolverValue.
            throw new SException(SExceptionInfoWSSE.ValuesResolverValueForKeyIsNullInWrappedAssertion,key, "WrappedSAMLAssertion/"+key);
        } else{
            return value;
        }
    }

    /**
     * resolve a value of the assertion with the configured values resolver
     *
     * @param key key to search value for
     * @param data for resolving with valuesHandler - can be null when you're sure you don't resolve them with data....
     * @param notNull throw an exception instead of returning null when no resolver is configured
     * @return value for user data key (resolved by ValueHandler)
     * @throws SException
     */
    public String valuesResolverValue (String key, SusiTransactionData data, boolean notNull) throws SException
    {
        // With notNull false, a missing resolver map or key yields null, so callers cannot tell
        // "no resolver" from "no value".
        if (valuesResolver==null){
            if (notNull) {
                throw new SException(SExceptionInfoWSSE.ValuesResolverMapOfWrappedAssertionIsNUll,"are SAMLAssertionValue added in the SAMLAssertionIdentification ?",
                        "WrappedSAMLAssertion/"+key);
            }else{
                if (stl.shouldLog().trace()){
                    stl.trace("ValuesResolverMapOfWrappedAssertionIsNUll but null is allowed");
                }
                return null;
            }
        }else{
            ValueResolverBase resolver = valuesResolver.get(key);
            if (resolver==null){
                if (notNull) {
                    throw new SException(SExceptionInfoWSSE.ValuesResolverForKeyIsNullInWrappedAssertion,"is the key '"+key+"' added as SAMLAssertionValue in the SAMLAssertionIdentification for the assertion type :"+type(),
                            "WrappedSAMLAssertion/"+key);
                }else{
                    if (stl.shouldLog().trace()) {
                        stl.trace("ValuesResolverForKeyIsNullInWrappedAssertion but null is allowed");
                    }
                    return null;
                }
            }
            // Resolution itself is delegated to the subclass, which receives notNull to decide how
            // to handle an empty result.
            return valuesResolverValueInt(resolver, data, notNull);
        }

    }

    public abstract String valuesResolverValueInt(ValueResolverBase resolver, SusiTransactionData data, boolean notNull) throws SException;

    public void valuesResolver(Map<String, ValueResolverBase> valuesResolver)
    {
        // Keeps the caller's map itself; later additions through addValuesResolver write into that
        // map.
        this.valuesResolver = valuesResolver;
    }

    public void addValuesResolver(Map<String, ValueResolverBase> valuesResolver)
    {
        // The first map given is stored as is, not copied; later maps are merged into it, later
        // keys replacing earlier ones.
        if (this.valuesResolver==null){
            valuesResolver(valuesResolver);
        }else{
            //overwrite existing
            this.valuesResolver.putAll(valuesResolver);
        }
    }

    public void addValuesResolverValue(String key, ValueResolverBase resolver)
    {
        // Wrapped in a fresh mutable map so that, if it becomes the stored map, later merges do
        // not fail on an immutable one.
        Map<String, ValueResolverBase> vR = new HashMap<String, ValueResolverBase>();
        vR.put(key, resolver);
        addValuesResolver(vR);
    }

    @SuppressWarnings("unchecked")
    public <T extends ValueResolverBase> T valuesResolver(String key)
    {
        if (valuesResolver==null){
            return null;
        }else{
            return (T) valuesResolver.get(key);
        }
    }

    /**
     * check assertion - is this assertion validated AND valid???
     * - this is "last minute check" and should be used when assertion is used in doService within SoapSecurityTransaction
     *
     * @throws SException if the assertion is not validated or not valid
     */
    public void checkValidated () throws SException
    {
        // The validated flag is checked before valid, so a token never validated reports that
        // error even if valid is false too.
        if (!validated()){
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.AssertionNotValidated,"type:"+type()+", ID:"+assertionID(),"WrappedSAMLAssertion"),
                                                               SExceptionInfoWSSE.WSSE_InvalidSecurity);
        }else if(!valid()){
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.AssertionNotValid,"type:"+type()+", ID:"+assertionID(),"WrappedSAMLAssertion"),
                                                               SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
        }
    }

    public STL stl ()
    {
        return stl;
    }
}
