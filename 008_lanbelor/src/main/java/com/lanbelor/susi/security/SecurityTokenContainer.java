package com.lanbelor.susi.security;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.TokenDelegation;
import com.lanbelor.config.interfaces.security.TokenDelegationList;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every added token in a list and the typed ones also in a map keyed by type; tokens with a
 * null type live only in the list, so map size can be smaller than list size.
 */
public abstract class SecurityTokenContainer<T extends WrappedToken>
{
    // map to have fast access on assertionType (authentication type...)
    private final Map<String,T>  assertionMap = new HashMap<String,T> ();

    // list to have iteration over it - used for validation
    private final List<T> list = new ArrayList<T> ();

    /**
     * shortcut to get an assertion of the given type out of the container
     *
     * - method can throw a SException
     *
     * @param type assertion type to search within the container - for example "US"
     *        it can start with a "!" what means "not!" NOT, for example:
     *        "!US" or "!UT"; several types can be given comma separated
     *
     * @return assertion or null if given assertion type not in container
     * @throws SException
     */
    public T assertion (String type) throws SException
    {
        // A plain single type is looked up in the map; anything with "!" or "," goes through the
        // list search so negations and alternatives are honoured.
        if (!type.startsWith("!")&&(type.indexOf(",")==-1)) {
            return assertionMap.get(type);
        }else{
            // Lookup failure here returns null instead of throwing.
            return assertion(type.split(","), false);
        }
    }

    /**
     * check the assertion container for the SSO case - only ONE (1) assertion allowed
     *
     * @return the single assertion
     * @throws SException
     */
    public T singleAssertion  () throws SException
    {
        if (list.size()==0){
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.NOSamlAssertionFound,"WrappedSAMLAssertion"),
                                                SExceptionInfoWSSE.WSSE_SecurityTokenUnavailable);
        }else if (list.size()>1){
            // With several tokens, exactly one must remain after skipping those whose
            // "IgnoreByUnsolicitedAccess" value is "true"; a second survivor is an error, none is
            // also an error.
            T usedA = null;
            for(T wa : list())
            {
                //check here if we need to ignore ... instead of cascading the ignore at assertion(s)
                String ignoreByUnsolicitedAccess = wa.valuesResolverValue("IgnoreByUnsolicitedAccess", null, false);
                if (ignoreByUnsolicitedAccess!=null&&ignoreByUnsolicitedAccess.equalsIgnoreCase("true")){
                    continue;
                }

                if (usedA!=null){
                    throw new InternalExternalException(new SException(SExceptionInfoWSSE.MultipleSAMLAssertionsFound,"WrappedSAMLAssertion"),
                            SExceptionInfoWSSE.WSSE_InvalidSecurity);
                }else{
                    usedA = wa;
                }
            }

            // if list.size != 0 ... usedA can be null now if ignoreByUnsolicitedAccess was TRUE for all found assertions
            if (usedA!=null){
                return usedA;
            }else{
                throw new InternalExternalException(new SException(SExceptionInfoWSSE.NOSamlAssertionFound,"WrappedSAMLAssertion"),
                        SExceptionInfoWSSE.WSSE_SecurityTokenUnavailable);
            }
        }else{
            // A single token is returned without the ignore check that applies when there are
            // several.
            return list.get(0);
        }
    }

    /**
     * shortcut to get an assertion with the given ID out of the container
     *
     * @return assertion or null if no assertion with given ID is in container
     */
    public T assertion4ID (String id)
    {
        for(T wa:list)
        {
            // Calls equals on the stored ID, so a token whose assertionID is null throws a
            // NullPointerException here.
            if (wa.assertionID().equals(id)){
                return wa;
            }
        }
        return null;
    }

    /**
     * shortcut to get an assertion with the given ID out of the container
     *
     * - method can throw a SException
     *
     * @return assertion with the given ID
     * @throws SException if no assertion with given ID is in container
     */
    public T assertion4IDNN (String id, STL stl) throws SException
    {
        for(T wa:list)
        {
            if (wa.assertionID().equals(id)){
                return wa;
            }
        }

        // stl must be non-null; it is dereferenced only when no token matches.
        throw new InternalExternalException(new SException(SExceptionInfoWSSE.UnableToResolveTheAssertionForTheGivenID,id,
                                                                stl.getActIdent().toString()), SExceptionInfoWSSE.WSSE_SecurityTokenUnavailable);
    }

    /**
     * get assertion or throw exception
     *
     * @param type assertionType
     * @return assertionWrapper
     * @throws SException
     */
    public T assertionNN (String type) throws SException
    {
        // Same routing as assertion(String), but a missing plain type throws instead of returning
        // null.
        if (!type.startsWith("!")&&(type.indexOf(",")==-1)) {
            // assertions with NULL type are not in the map
            T a = assertionMap.get(type);
            if (a==null){
                throw new InternalExternalException(new SException(SExceptionInfoWSSE.SpecificAssertionNotFound,"'"+type+"' assertion is NULL","WrappedSAMLAssertion"),
                        SExceptionInfoWSSE.WSSE_InvalidSecurity);
            }else{
                return a;
            } 
        }else{
            return assertionNN(type.split(","));
        }
    }

    /**
     * get assertion or throw exception
     *
     * @param type String[] containing assertionType - for example: new String [] {.., ..}
     * @return assertionWrapper
     * @throws SException
     */
    public T assertionNN (String[] type) throws SException
    {
        return assertion(type, true);
    }

    /**
     * Walks the given types in order and, for each, the list in insertion order, returning the
     * first hit, so earlier types take priority. A negated entry matches any typed token that none
     * of the negated entries name; plain entries in the same array do not restrict it. Example:
     * {"!US","!UT"} returns the first token whose type is neither US nor UT.
     */
    public T assertion(String[] type, boolean errorIfNull) throws SException
    {
        StringBuffer available = new StringBuffer();
        for (String t1 : type){
            // assertions with NULL type are not in the map - search the list
            for(T wa : list)
            {
                // Collected for every type tried, so the error text repeats the available types
                // once per entry in the array.
                available.append(wa.type()+",");
                // Null-typed tokens never match, not even a negation.
                if (wa.type()==null) {
                    continue; // skip unmapped assertions with type == null
                }
                if (t1.startsWith("!")){
                    boolean match = true;
                    for (String t2 : type){
                        // either t not starting with "!" or the result shall not be the same as given type
                        if (!t2.startsWith("!")||!t2.substring(1).equals(wa.type())){
                            // ignore - when one of the other's matches the rule doesn't apply
                        }else{
                            match = false;
                            break;
                        }
                    }
                    // all other requirements satisfied - take this as result
                    if (match){
                        return wa;
                    }
                }else{
                    if (t1.equals(wa.type())){
                        return wa;
                    }
                }
            }
        }

        if (errorIfNull){
        throw new InternalExternalException(new SException(SExceptionInfoWSSE.SpecificAssertionNotFound,"'"+SUtil.array2Str(type)+"' assertion is NULL, available assertions are :"+available, "WrappedSAMLAssertion"),
                                                           SExceptionInfoWSSE.WSSE_InvalidSecurity);
        }else{
            return null;
        }
    }
    /**
     * check if an assertion of given type exist in the container
     *
     * @param type assertion to search for
     * @return true if assertion is found false else
     */
    public boolean assertionExists (String type)
    {
        return assertionMap.containsKey(type);
    }

    /**
     * add assertion to container
     *
     * @param a assertion to add
     * @throws SException - if type is already present in container
     */
    public void add (T a) throws SException
    {
        //add to "parent" list
        boolean newAssertion = true;
        // A token whose ID is already listed is not appended again, but its type is still put in
        // the map below, so the map can point at an object that is not in the list.
        for(T wa : list())
        {
            // Dereferences the listed IDs; a listed token with a null assertionID throws here.
            if (wa.assertionID().equals(a.assertionID())){
                newAssertion=false;
                break;
            }
        }
        if (newAssertion){
            list.add(a);
        }

        // for some assertions assertion.type() is null - so there can be several identified assertions in the list which is no error.
        // add to "parent" map
        if (a.type()!=null){
            // The list has already been updated when this throws, so a rejected duplicate type
            // still leaves a new-ID token in the list.
            if (assertionMap.containsKey(a.type())){
                throw new InternalExternalException(new SException(SExceptionInfoWSSE.MultipleAssertionsWithSameTypeFound,"'"+a.type()+"' duplication ","WrappedSAMLAssertion"),
                                                    SExceptionInfoWSSE.WSSE_InvalidSecurity);
            }else{
                assertionMap.put(a.type(), a);
            }
        }
    }

    /**
     * access raw list of assertions within the container
     * - CAUTION can contain more assertions as "identified" in the type map
     *
     * @return List<T> of assertions within this container
     */
    public List<T> list ()
    {
        // Returns the live list; changes by callers bypass the type map.
        return list;
    }

    public Map<String,T> mapTypes()
    {
        // Returns the live map; changes by callers bypass the list.
        return assertionMap;
    }

    @Override
    public String toString ()
    {
        return "SAMLAssertionContainer having '"+list.size()+"' assertions - identified '"+mapTypes().size()+"'";
    }

    public String toStringDetailed()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(toString()+"\n");
        for(T saml : list) {
            sb.append("  "+saml.toString()+"\n");
        }

        return sb.toString();
    }

    public void checkAllValidated(String exclude, String include) throws SException
    {
        for (T wa : list()){
            // The type is concatenated with "" so a null type is matched as the text "null"
            // instead of failing; exclude wins over include.
            if(exclude!=null&&(""+wa.type()).matches(exclude)){
                continue;
            }
            if(include!=null&&!(""+wa.type()).matches(include)){
                continue;
            }
            wa.checkValidated();
        }
    }

    public void remove(T wA)
    {
        // Removal from the list uses equals, from the map by type; the map entry is removed even
        // if it holds a different object with that type.
        list.remove(wA);

        if (wA.type()!=null) {
            assertionMap.remove(wA.type());
        }
    }

    public List<T>  assertions4WSE (WSE wse, STL stl) throws SException
    {
        stl.startPart("SoapSecurityTransaction", "assertions4WSE");
        try{
        boolean trace = stl.shouldLog().trace();
        boolean debug = stl.shouldLog().debug();

        TokenDelegationList tdl = wse.tokensDelegationList();

        // No delegation configured: null is returned, not an empty list, unless a minimum above
        // zero is configured.
        if (tdl==null||tdl.tokensToDelegate().size()==0){
            if (debug){
                stl.debug("Did not find any AssertionDelegation configuration - do not forward assertions to WSE :"+wse.url());
            }

            if (tdl!=null&&tdl.minTokensToDelegate()>0){
                throw new SException(SExceptionInfoWSSE.MinimumNumberOfRequiredAssertionsToDelegateUndershot,"minAssertionsToDelegate:"+tdl.minTokensToDelegate()+", assertions.size :"+0,stl.getActPart().toString()+" - "+wse.url());
            }

            return null;
        }else{
            List<T> assertions = new ArrayList<T> ();
            String assertionsType = "";

            SecurityTokenContainer<T> assertionContainer = this;
            for(TokenDelegation ad : tdl.tokensToDelegate())
            {
                if (trace){
                    stl.trace("Handle AssertionDelegation '"+ad.tokenType()+"' mandatory :"+ad.mandatory());
                }
                if (assertionContainer==null){
                    if (ad.mandatory()){
                        throw new SException(SExceptionInfoWSSE.SAMLAssertionContainerIsNullUnableToDelegateAssertion,"assertionType:"+ad.tokenType(),stl.getActPart().toString());
                    }else{
                        if (debug){
                            stl.debug("Did find '" + ad.tokenType() + "' for AssertionDelegation with mandatory FALSE - assertionContainer - ignore");
                        }
                    }
                }else{
                    // A wildcard takes the whole list, replacing anything collected before, and
                    // ends the loop, so later delegation entries are ignored.
                    if (ad.tokenType().equals("*")||ad.tokenType().equals(".*")){
                        // Add all assertions!
                        if (debug){
                            stl.debug("Did find '*' as AssertionDelegation - add all available assertions for WSE :"+wse.cfgKey());
                        }

                        // This is the container's own list, not a copy; the size checks below run
                        // on it directly.
                        assertions = assertionContainer.list();
                        if (ad.mandatory()&&assertions.size()==0){
                            throw new SException(SExceptionInfoWSSE.SpecificAssertionNotFoundForDelegation,"assertionType:"+ad.tokenType(),stl.getActPart().toString()+" - "+wse.url());
                        }
                        // if '*' is given the requirement for validated and receivedFromSTS is checked too
                        for (T wa : assertionContainer.list()){
                            if (ad.requireValidation()&&!wa.valid()){
                                throw new SException(SExceptionInfoWSSE.AssertionForDelegationIsNotValidated,"assertionType:"+ad.tokenType(),stl.getActPart().toString()+" - "+wse.url());
                            }
                            if (ad.requireReceivedFromSTS()&&!wa.receivedFromSTS()){
                                throw new SException(SExceptionInfoWSSE.AssertionForDelegationIsNotReceivedFromSTS,"assertionType:"+ad.tokenType(),stl.getActPart().toString()+" - "+wse.url());
                            }
                        }
                        break;
                    }else{
                        // Non-throwing lookup, so a missing type falls through to the mandatory
                        // check instead of raising the lookup's own error.
                        T wa = assertionContainer.assertion(ad.tokenType()); // can be a specific type - UT or US or SF ... or a combination US,UT, or a "NOT!" combination !US,!UT
                        if (wa!=null){
                            if (debug){
                                stl.debug("++ ADD ++ AssertionDelegation '"+ad.tokenType()+"' for WSE :"+wse.cfgKey());
                            }
                            // The same token matched by two entries is added and checked once
                            // only.
                            if (!assertions.contains(wa)){
                                // check for validated only if required
                                if (ad.requireValidation()&&!wa.valid()){
                                    throw new SException(SExceptionInfoWSSE.AssertionForDelegationIsNotValidated,"assertionType:"+ad.tokenType(),stl.getActPart().toString()+" - "+wse.url());
                                }
                                // check for "received from STS" if required
                                if (ad.requireReceivedFromSTS()&&!wa.receivedFromSTS()){
                                    throw new SException(SExceptionInfoWSSE.AssertionForDelegationIsNotReceivedFromSTS,"assertionType:"+ad.tokenType(),stl.getActPart().toString()+" - "+wse.url());
                                }

                                assertions.add(wa);
                                assertionsType += wa.type()+", ";
                            }
                        }else{
                            if (ad.mandatory()){
                                throw new SException(SExceptionInfoWSSE.SpecificAssertionNotFoundForDelegation,"assertionType:"+ad.tokenType(),stl.getActPart().toString()+" - "+wse.url());

                            }else{
                                if (debug){
                                    stl.debug("Did not find specific assertion with type :" + ad.tokenType() + " but mandtory is FALSE - ignore");
                                }
                            }
                        }
                    }
                }
            }

            // Count limits are enforced after all entries, on the final list including wildcard
            // results.
            if (assertions.size()<tdl.minTokensToDelegate()){
                throw new SException(SExceptionInfoWSSE.MinimumNumberOfRequiredAssertionsToDelegateUndershot,"minAssertionsToDelegate:"+tdl.minTokensToDelegate()+", assertions.size :"+assertions.size(),stl.getActPart().toString()+" - "+wse.url());
            }
            if (assertions.size()>tdl.maxTokensToDelegate()){
                throw new SException(SExceptionInfoWSSE.MaximumNumberOfAllowedAssertionsToDelegateExceeded,"maxAssertionsToDelegate:"+tdl.maxTokensToDelegate()+", assertions.size :"+assertions.size(),stl.getActPart().toString()+" - "+wse.url());
            }

            // Logged without checking the debug flag, unlike the other debug output.
            stl.debug("Did find '" + assertions.size() + "' assertions with type '" + assertionsType + "' to delegate to WSE :" + wse.url());

            return assertions;
        }
        }finally{
            // Closes the log part started above on every exit, including exceptions and the null
            // return.
            stl.stopActPart();
        }
    }
}
