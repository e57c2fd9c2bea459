/*
 * Validates the SAML assertions that an earlier step cached on the transaction, as one
 * configurable handler step. classLoaded reads the handler configuration once: which assertions to
 * pick (one type, exactly one of a list, all of a list, or every assertion), count limits, the
 * truststore, and the ValueValidator children, from which the audience restriction URIs are
 * derived. filterData and execute both register a CheckAllAssertionsValidated callback on the
 * transaction, but only when none of that class exists for the current step. execute selects the
 * assertions, runs each through signature and condition validation, value validation and the
 * extendedValidation hook, then checks the per-step and container-wide counts.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.CodeProperty;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.AssertionValidator;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.AudienceRestrictionException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.InvalidSecurityTokenException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.NoKeyInfoInSignatureOfSAMLAssertionException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.NoSignatureInSAMLAssertionException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.NoValidationCredentialsFoundInKeyInfo;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.RequestIsAReplayException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLAssertionExpiredException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLAssertionNotYetValidException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLConditionsException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLValidationException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLValidator;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.UnableToFindACertificateInTheTruststoreException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.UnknownConditionsException;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * All fields are filled in classLoaded; execute and its helpers only read them, so per-request
 * state lives on the transaction and on the WrappedSAMLAssertion flags.
 */
public class AssertionValidationHandler extends SOAPExecutionHandler<SusiTransactionInstance> {
	
    /**
     * Single type to validate; at most one of this, assertionTypeOneOf and assertionTypeAllOf may
     * be set, otherwise classLoaded throws.
     */
    private String                               assertionType            = null;
    /**
     * Built only when assertionType is set and autoFilter is not false; while null, filterData
     * does not narrow beyond the superclass result.
     */
    private AssertionTypeFilter                  assertionTypeFilter      = null;
	/**
	 * Comma split of assertionTypeOneOfStr without trimming, so "A, B" yields "A" and " B" with a
	 * leading space.
	 */
	private String[]                             assertionTypeOneOf       = null;
	private String                               assertionTypeOneOfStr    = null;
	/**
	 * Comma split of assertionTypeAllOfStr, with the same untrimmed entries as assertionTypeOneOf.
	 */
	private String[]                             assertionTypeAllOf       = null;
	private String                               assertionTypeAllOfStr    = null;
	/**
	 * Non-null once classLoaded returns; its trusted certificates are handed to the SAML
	 * validator.
	 */
	private TrustStoreCfg                        trustStore               = null;
	private List<ValueValidator>                 valuesToValidate         = null;
	/**
	 * Passed unchanged to SAMLValidator.validate; defaults to 0.
	 */
	private int                                  timeDriftTolerance       = 0;
	/**
	 * Filled only from the ValueValidator whose attribute is AudienceRestriction; stays empty when
	 * no such validator is configured.
	 */
	private List<URI>                            audienceRestrictions     = new ArrayList<URI> ();
	/**
	 * Read from that validator's matchAllListValue attribute and passed to SAMLValidator.validate
	 * with the URI list.
	 */
	private boolean                              allAudienceRestrictions  = true;
	/**
	 * When false, this handler does not check signatures itself and accepts only assertions whose
	 * valid flag is already set.
	 */
	private boolean                              validateSAML             = true;
	private boolean                              mandatory                = true;
	/**
	 * Passed with minimumNumberOfAssertions and the container size to
	 * AssertionExtractionBaseHandler.checkMinMaxCountAssertions; both default to -1.
	 */
	private int                                  maximumNumberOfAssertions = -1;
	private int                                  minimumNumberOfAssertions = -1;
	/**
	 * Exact number of assertions this execute call must validate; any value below 0 turns the
	 * check off.
	 */
	private int                                  numberOfAssertionsValidated = -1;
	/**
	 * Exact number of valid assertions required in the whole container; -1 turns the check off and
	 * Integer.MIN_VALUE stands for "all".
	 */
	private int                                  totalNumberOfAssertionsValidated = -1;
	
	private  boolean                             autoCheckAllValidated = true;
	/**
	 * Created in classLoaded only when autoCheckAllValidated is true; while null, no callback is
	 * registered and checkAfterValidation counts "all" itself.
	 */
	private CheckAllAssertionsValidated          checkAllAssertionsValidated = null;
    
    @Override
    public void classLoaded() throws CodeSystemException{
        super.classLoaded();
        
        mandatory = handler().getAttrValBool ("mandatory", true);
        minimumNumberOfAssertions = handler().getAttrValInt("minimumNumberOfAssertions",-1);
        maximumNumberOfAssertions = handler().getAttrValInt("maximumNumberOfAssertions",-1);
        
        numberOfAssertionsValidated = handler().getAttrValInt("numberOfAssertionsValidated",-1);
        // Read as text so the word "all" can be accepted; any other non-numeric text makes
        // Integer.parseInt throw NumberFormatException.
        String totalNumberOfAssertionsValidatedStr = handler().getAttrVal("totalNumberOfAssertionsValidated", "-1");
        if (totalNumberOfAssertionsValidatedStr.equalsIgnoreCase("all")) {
            // Sentinel that checkAfterValidation turns into the container size or hands to the
            // callback; no real count can equal it.
            totalNumberOfAssertionsValidated = Integer.MIN_VALUE;
        } else {
            totalNumberOfAssertionsValidated = Integer.parseInt(totalNumberOfAssertionsValidatedStr);
        }
        
        
        assertionType = handler().getAttrVal("assertionType", null);
        if (assertionType != null && handler().getAttrValBool("autoFilter", true)) {
            assertionTypeFilter = new AssertionTypeFilter ();
            // The filter is configured with the single assertionType, so filterData can let only
            // transactions carrying that type reach execute.
            assertionTypeFilter.setAttribute("true", assertionType);
            assertionTypeFilter.afterInitCS();
        }
        
        autoCheckAllValidated = handler().getAttrValBool("autoCheckAllValidated", true);
        if (autoCheckAllValidated) {
            checkAllAssertionsValidated = new CheckAllAssertionsValidated ();
            // The callback shares this handler's configuration object before its own classLoaded
            // runs.
            checkAllAssertionsValidated.object(handler());
            checkAllAssertionsValidated.classLoaded(); 
        }
        
        assertionTypeOneOfStr = handler().getAttrVal ("assertionTypeOneOf", null);
        if (assertionTypeOneOfStr != null) {
            assertionTypeOneOf = assertionTypeOneOfStr.split(",");
        }
        assertionTypeAllOfStr = handler().getAttrVal ("assertionTypeAllOf", null);
        if (assertionTypeAllOfStr != null) {
            assertionTypeAllOf = assertionTypeAllOfStr.split(",");
        }
        
        // Together the three checks reject any pair of the settings; for example assertionType "X"
        // with assertionTypeAllOf "Y,Z" fails on this first check.
        if (assertionType != null && (assertionTypeOneOfStr != null || assertionTypeAllOfStr != null)) {
            throw new CodeSystemException ("only one of the configuration entries can be not (null or empty) [assertionType, assertionTypeOneOf, assertionTypeAllOf]");
        }
        if (assertionTypeOneOfStr != null && (assertionType != null || assertionTypeAllOfStr != null)) {
            throw new CodeSystemException ("only one of the configuration entries can be not (null or empty) [assertionType, assertionTypeOneOf, assertionTypeAllOf]");
        }
        if (assertionTypeAllOfStr != null && (assertionType != null || assertionTypeOneOfStr != null)) {
            throw new CodeSystemException ("only one of the configuration entries can be not (null or empty) [assertionType, assertionTypeOneOf, assertionTypeAllOf]");
        }
        // get the truststore config object used to validate the assertion signatures
        trustStore =  (TrustStoreCfg)handler().filter().resolveHierarchical ("TokenValidatorTrustStore");
        if (trustStore == null) {
            throw new CodeSystemException ("no validateTrustStoreCfg found with cfgKey 'TokenValidatorTrustStore' for: " +  handler().buildCfgHierarchyInfo());
        }
        
        // Collects the child configuration objects that match the ValueValidator filter; the
        // anonymous subclass adds nothing.
        IteratorCOB<ValueValidator> it = new IteratorCOBImpl<ValueValidator>(ValueValidator.COB_FILTER_VALUE_VALIDATORS, handler().getChilds()) {
        };
        valuesToValidate = it.getList ();
        
        timeDriftTolerance = handler().getAttrValInt("timeDriftTolerance", 0);
        validateSAML = handler().getAttrValBool("validateSAML", true);
        
        // A null entry or null attribute throws here so validateValues can call vv.attribute()
        // later without a null check.
        for (ValueValidator vv : valuesToValidate) {
            if (vv == null) {
                throw new CodeSystemException ("ValueValidator in: " + handler().buildCfgHierarchyInfo() + ", is null");
            }
            if (vv.attribute() == null) {
                throw new CodeSystemException ("attribute of ValueValidator in: " + handler().buildCfgHierarchyInfo() + ", is null");
            }
            
            // The AudienceRestriction validator supplies the allowed audiences to the SAML
            // validator as URIs as well as checking the read value itself.
            if (vv.attribute().equals(SAMLAssertionReader.SAMLAssertionReaderTags.AudienceRestriction.name())) {
                allAudienceRestrictions = vv.getAttrValBool ("matchAllListValue", true);
                
                // The index list is preferred; the regex literal list is used only when no index
                // list exists, and neither gives an empty audience list.
                CodeObject usedCl = vv.indexList ();
                if (usedCl == null) {
                    usedCl = vv.regExLit ();
                }
                if (usedCl != null) {
                    for (CodeObject co : usedCl.getChilds ()) {
                        try {
                            // A CodeProperty contributes its text; any other child contributes its
                            // value, or its key when the value is null.
                            if (co instanceof CodeProperty) {
                                audienceRestrictions.add (new URI(((CodeProperty)co).getText()));
                            } else {
                                String value = co.getValue();
                                if (value == null) {
                                    value = co.getKey();
                                }
                                audienceRestrictions.add (new URI(value));
                            }
                        } catch (URISyntaxException e) {
                            // One malformed URI fails the whole configuration load, not just that
                            // entry.
                            throw new CodeSystemException ("Unable to read AudienceRestriction", e);
                        }
                    }
                }
            }
        }
        
    }
    
    @Override
    public boolean filterData(SusiTransactionData data, STL l) throws CodeSystemException {
        boolean result = super.filterData(data, l);
        
        if (result) {
            if (assertionTypeFilter == null) {
                l.trace("AssertionValidationHandler autoFilter - assertionTypeFilter is null - return true");
                return true;
            }
            
            result = assertionTypeFilter.filter(data, handler(), l);
            
            l.trace("AssertionValidationHandler autoFilter - assertionTypeFilter - return: " + result);
            // When the type filter skips this handler, execute never runs, so the check-all
            // callback is registered here instead; the cached flag keeps this to once per
            // transaction data.
            if (!result && data.getCachedObject("checkAllAssertionsValidatedAdded") == null) {
                // The callback is attached to the root transaction taken from the data cache, not
                // to a handler-local object.
                SusiTransactionInstance  trans =     (SusiTransactionInstance)data.getCachedObject("ROOTTransaction");
                try {
                    addCheckAllAssertionsCallBack (trans);
                    data.storeCachedObject("checkAllAssertionsValidatedAdded", Boolean.TRUE);
                } catch (SException e) {
                    throw new CodeSystemException(e);
                }
            }
        }
        return result;
    }
    
    /**
     * The lookup by class for the current step makes repeated calls idempotent, so filterData and
     * execute can both call this without a duplicate callback.
     */
    private void addCheckAllAssertionsCallBack(SusiTransactionInstance  trans) throws SException {
        // the callback is added in all cases BEFORE the execute and the test of assertionTypeFilter.filter(
        // which may result in a result = FALSE, will return the callback. we would get an EMPTY CALLBACK list,  when NO assertion validators are actually called
        
        if (checkAllAssertionsValidated != null && trans.addidtionalCallBack(trans.actHandlerStep (), CheckAllAssertionsValidated.class) == null) {
            trans.addAdditionalCallBack(checkAllAssertionsValidated, trans.actHandlerStep ());
        }
    }
    
    
    /**
     * Validates the configured assertion types found in the SAML assertion container of the transaction
     */
    public HandlerTerminationCondition execute(SusiTransactionInstance  trans) throws SException{
        
        // THIS is required if the execute method is used as a filter and the addidtionalCallBack (trans.actHandlerStep ()) returned null , but the filter returned true - to avoid an empty checkAllAssertionsValidated callback
        // BEFORE the call to filteData was done - when this handler was added as filter
        addCheckAllAssertionsCallBack (trans);
        
        // Throws before any validation when the container is missing or empty, so every branch
        // below sees at least one assertion.
        SAMLAssertionContainer aContainer =  assertionContainerNN(trans);
            
        if (trans.stl ().shouldLog ().debug ()) {
            trans.stl ().debug ("start to validate SAML assertions, available assertion.count '" + aContainer.list ().size() 
                    + "' validate specific type: " + assertionType + ", assertionTypeAllOf: " + assertionTypeAllOfStr + ", assertionTypeOneOf: " + assertionTypeOneOfStr);
        }
                    
        // Count limits apply to all received assertions, regardless of which types this handler is
        // configured to validate.
        AssertionExtractionBaseHandler.checkMinMaxCountAssertions (trans,  aContainer.list ().size(), minimumNumberOfAssertions, maximumNumberOfAssertions);
        
        int validatedCount = 0;
        // Exactly one of these four branches runs; classLoaded guarantees at most one selection
        // setting is non-null, and none set means every assertion is validated.
        if (assertionType != null) {
            trans.stl ().debug ("start to validate specific assertionType: " + assertionType);
            WrappedSAMLAssertion wAssertion = checkMandatory(trans, aContainer, assertionType);
            if  (wAssertion != null) {
                validateOneAssertion(trans, wAssertion);
                validatedCount++;
            }
        } else if (assertionTypeOneOf != null) {
            trans.stl ().debug ("start to validate specific assertionTypeOneOf: " + assertionTypeOneOfStr);
            WrappedSAMLAssertion wAssertionUsed = null;
            // Types are tried in configured order; for "A,B" with both present, A is fully
            // validated and marked valid before B's presence raises
            // ReceivedUnexpectedAssertionForValidation.
            for (String at : assertionTypeOneOf) {
                WrappedSAMLAssertion wAssertion = aContainer.assertion(at);
                if  (wAssertion != null) {
                    if (wAssertionUsed != null) {
                        throw new InternalExternalException(new SException(SExceptionInfoWSSE.ReceivedUnexpectedAssertionForValidation, handler().getKey(), handler().buildCfgHierarchyInfo()), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
                    } // only one 
                    wAssertionUsed = wAssertion;
                    
                    validateOneAssertion(trans, wAssertion);
                    validatedCount++;
                }
            }
            // Zero matches means no listed type was present; with mandatory false the step
            // continues and checkAfterValidation still applies.
            if (validatedCount == 0) {
                if (mandatory) {
                    throw new InternalExternalException(new SException(SExceptionInfoWSSE.SpecificAssertionNotFound, "assertionTypeOneOf:" + assertionTypeOneOfStr, handler().buildCfgHierarchyInfo()), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
                } else {
                    trans.stl ().debug ("Not one assertion of type: " + assertionTypeOneOfStr + ", is found - it is ignored because mandatory is set to false");
                }
            }
        } else if (assertionTypeAllOf != null) {
            trans.stl ().debug ("start to validate specific assertionTypeAllOf: " + assertionTypeAllOfStr);
            // Each listed type is required separately; a missing mandatory type throws after
            // earlier types in the list were already validated.
            for (String at : assertionTypeAllOf) {
                WrappedSAMLAssertion wAssertion = checkMandatory (trans, aContainer, at);
                if  (wAssertion != null) {
                    validateOneAssertion(trans, wAssertion);
                    validatedCount++;
                }
            }
        } else {
            if (trans.stl ().shouldLog ().debug ()) {
                trans.stl ().debug ("start to validate all received asssertions (" + aContainer.list ().size() + ") with the validator: " + handler().getKey());
            }
            // Every assertion in the container is validated here; the first failure aborts the
            // loop with its exception.
            for (WrappedSAMLAssertion wAssertion : aContainer.list()) {
                validateOneAssertion(trans, wAssertion);
                validatedCount++;
            }
        }
        
        // Runs only when every selected assertion passed, because each failure throws out of
        // execute.
        checkAfterValidation (validatedCount, trans, aContainer);
        return HandlerTerminationCondition.CONTINUE;
    }
    
    /**
     * Reads the container cached under "SAMLAssertionContainer"; both the null and the empty case
     * throw with WSSE_InvalidSecurity, so callers never get an empty list.
     */
    protected SAMLAssertionContainer assertionContainerNN (SusiTransactionInstance  trans) throws SException {
        SAMLAssertionContainer aContainer = (SAMLAssertionContainer)trans.data().getCachedObject("SAMLAssertionContainer");
        if  (aContainer == null) {
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.SAMLAssertionContainerIsNull, "unable to validate the assertions", handler().buildCfgHierarchyInfo()), SExceptionInfoWSSE.WSSE_InvalidSecurity);
        }
        if  (aContainer.list().size () == 0) {
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.NOAssertionAvailableToValidate, handler().getKey(), handler().buildCfgHierarchyInfo()), SExceptionInfoWSSE.WSSE_InvalidSecurity);
        }
        
        return aContainer;
    }
    
    private void checkAfterValidation (int validatedCount, SusiTransactionInstance  trans, SAMLAssertionContainer aContainer) throws SException {
        // Counts only this call; for example numberOfAssertionsValidated 1 with two assertions
        // validated in the "all" branch throws NumberOfAssertionsValidatedNotSatisfied.
        if (numberOfAssertionsValidated > -1) {
            if (trans.stl ().shouldLog ().debug ()) {
                trans.stl ().debug ("check numberOfAssertionsValidated - required '" + numberOfAssertionsValidated + "', validated: " + validatedCount);
            }
            if (numberOfAssertionsValidated != validatedCount) {
                throw new InternalExternalException(new SException(SExceptionInfoWSSE.NumberOfAssertionsValidatedNotSatisfied, "required: " + numberOfAssertionsValidated + ", validated: " + validatedCount, trans.location ()), SExceptionInfoWSSE.WSSE_InvalidSecurity);
            }
        }
        
        int totalNumberOfAssertionsValidatedUsed = totalNumberOfAssertionsValidated;
        // "all" is resolved here: with the callback configured the check is deferred to it,
        // otherwise the required number becomes the container size.
        if (totalNumberOfAssertionsValidatedUsed == Integer.MIN_VALUE) {
            if (checkAllAssertionsValidated != null) {
                // the checkAllAssertionsValidated handler is used and must check that all assertions are valdiated
                if (trans.stl ().shouldLog ().debug ()) {
                    trans.stl ().debug ("do not check if all assertions are valdiated will be done by checkAllAssertionsValidated handler ");
                }
                return;
            } else {
                // the checkAllAssertionsValidated handler is not used - check that all received assertions are validated
                if (trans.stl ().shouldLog ().debug ()) {
                    trans.stl ().debug ("check if all available assertions are validated ");
                }
                totalNumberOfAssertionsValidatedUsed = aContainer.list().size();
            }
        }
        
        // Counts the valid flag across the whole container, so assertions made valid by earlier
        // handlers also count; with 3 assertions, 2 valid from before and 1 validated now,
        // totalValidated is 3.
        if (totalNumberOfAssertionsValidatedUsed > -1) {
            if (trans.stl ().shouldLog ().debug ()) {
                trans.stl ().debug ("check numberOfAssertionsValidated - required '" + totalNumberOfAssertionsValidatedUsed + "', validated: " + validatedCount);
            }
            int totalValidated = 0;
            List<WrappedSAMLAssertion> assertions = aContainer.list();
            for (WrappedSAMLAssertion wa : assertions) {
                if (wa.valid()) {
                    totalValidated++;
                }
            }
            if (totalNumberOfAssertionsValidatedUsed != totalValidated) {
                throw new InternalExternalException(new SException(SExceptionInfoWSSE.NumberOfTotalAssertionsValidatedNotSatisfied, "required: " + totalNumberOfAssertionsValidatedUsed + ", totalValidated: " + totalValidated, trans.location ()), SExceptionInfoWSSE.WSSE_InvalidSecurity);
            }
        }
    }

   
    
    /**
     * Uses the assertionType parameter, not the field, so the AllOf loop can check each listed
     * type; returns null only when the type is absent and mandatory is false.
     */
    private WrappedSAMLAssertion checkMandatory (SusiTransactionInstance  trans, SAMLAssertionContainer aContainer, String assertionType) throws  SException {
        WrappedSAMLAssertion wAssertion = aContainer.assertion(assertionType);
        if  (wAssertion == null && mandatory) {
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.SpecificAssertionNotFound, assertionType, handler().buildCfgHierarchyInfo()), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
        }
        if  (wAssertion != null) {
            return wAssertion;
        } 
        trans.stl ().debug ("the assertion of type: " + assertionType + ", is not found - it is ignored because mandatory is set to false");
        return null;
    }
    
    /**
     * Public so other code can validate a single assertion with this handler's settings; the
     * checks run in order SAML validation, value validation, then extendedValidation.
     */
    public void validateOneAssertion(SusiTransactionInstance trans, WrappedSAMLAssertion wAssertion) throws SException{
        
        // Set before any check, so an assertion that fails is still marked validated but never
        // valid.
        wAssertion.validated(true);
        
        if (trans.stl ().shouldLog ().debug ()) {
            trans.stl ().debug ("start to validate the SAML assertion '" + wAssertion.assertionID() + "' of type: " + wAssertion.type() + ", timeDriftTolerance: " + timeDriftTolerance + ", audienceRestrictions.size: " + audienceRestrictions.size() + ", trustStore: " + trustStore.cfgKey());
        }
        
        // without validateSAML the assertion must already have been validated by a previous handler
        if (validateSAML) {
            validateSAML (trans, wAssertion, trustStore);
        } else if (!wAssertion.valid()) {
            trans.stl ().alert ("AssertionValidation: " + handler().getKey() + ", has validateSAML set to FALSE but received a SAML assertion that is not already validated - you should only use validateSAML false for handler that are used subsequently to a primary assertion validation handler. Only already validated assertion should be passed to this handler config");
            
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.SAMLAssertionWasNotValidated, assertionType + " (validateSAML set to FALSE)", handler().buildCfgHierarchyInfo()), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
        }

        try {
            // Any SException from value validation leaves as an InternalExternalException tagged
            // WSSE_InvalidSecurityToken.
            validateValues (trans, wAssertion);
        } catch (SException e) {
            throw new InternalExternalException(e, SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
        }

        extendedValidation (trans, wAssertion);
        
        trans.stl ().info ("SAML assertion '" + wAssertion.assertionID() + "' of type: " + assertionType + ", is VALID ");
        // Only set after all three stages succeed; checkAfterValidation and later handlers rely on
        // this flag.
        wAssertion.valid (true); // set the valid flag to true
    }
    
    /**
     * throws an exception to indicate that the validation failed - this method can be overriden to add additional
     * validation - called after the SAML token and all ValueValidator objects are validated successfully.
     * By default this method does nothing 
     * @param trans - context information
     * @param wAssertion the SAMLAssertion object which was used for the validation
     * @throws an exception to indicate that the validation failed -
     */
    protected void extendedValidation (SusiTransactionInstance trans, WrappedSAMLAssertion wAssertion) throws SException {
    }
    
    
    private void validateSAML (SusiTransactionInstance trans, WrappedSAMLAssertion wAssertion, TrustStoreCfg validateTrustStoreCfg) throws SException{
        try {
            // The part opened here is closed in the finally block, so logging parts stay balanced
            // whether validation succeeds or throws.
            trans.stl ().startPart (this.getClass(), "validateSAML");
        
            SAMLValidator validator =  new AssertionValidator(wAssertion.assertion());
            
            // One call checks the assertion against the trusted certificates, the time drift
            // tolerance and the audience URIs with the all-or-any flag.
            validator.validate(validateTrustStoreCfg.trustedCertificates(), timeDriftTolerance, audienceRestrictions, allAudienceRestrictions);
           
        } catch (NoSignatureInSAMLAssertionException e) {
            // Each validator exception maps to its own SExceptionInfoWSSE code; signature, key
            // info, credential, truststore and invalid-token failures use WSSE_FailedCheck, while
            // audience, condition, time and replay failures use WSSE_InvalidSecurityToken.
            throw new InternalExternalException (new SException (SExceptionInfoWSSE.NOSignatureFoundInAssertion, e.getMessage (), handler().buildCfgHierarchyInfo(), e), SExceptionInfoWSSE.WSSE_FailedCheck);
        } catch (NoKeyInfoInSignatureOfSAMLAssertionException e) {
            throw new InternalExternalException (new SException (SExceptionInfoWSSE.NOKeyInfoFoundSignatureOfAssertion, e.getMessage (), handler().buildCfgHierarchyInfo(), e), SExceptionInfoWSSE.WSSE_FailedCheck);
        } catch (NoValidationCredentialsFoundInKeyInfo e) {
            throw new InternalExternalException (new SException (SExceptionInfoWSSE.NOValidatingCredentialsFoundInKeyInfo, e.getMessage (), handler().buildCfgHierarchyInfo(), e), SExceptionInfoWSSE.WSSE_FailedCheck);
        } catch (UnableToFindACertificateInTheTruststoreException e) {
            // The issuer is logged so the certificate missing from the truststore can be traced to
            // a sender.
            trans.stl ().error ("wAssertion.assertion().getIssuer():" + wAssertion.assertion().getIssuer());
               
            throw new InternalExternalException (new SException (SExceptionInfoWSSE.UnableToFindACertificateInTheTruststoreException, e.getMessage (), handler().buildCfgHierarchyInfo(), e), SExceptionInfoWSSE.WSSE_FailedCheck);
        } catch (AudienceRestrictionException e) {
            throw new InternalExternalException (new SException (SExceptionInfoWSSE.AudienceRestrictionException, "type:" + wAssertion.type() + ", " + e.getMessage (), handler().buildCfgHierarchyInfo(), e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
        } catch (UnknownConditionsException e) {
            throw new InternalExternalException (new SException (SExceptionInfoWSSE.UnknownConditionsException, "type:" + wAssertion.type() + ", " + e.getMessage (), handler().buildCfgHierarchyInfo(), e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
        } catch (SAMLAssertionNotYetValidException e) {
            throw new InternalExternalException (new SException (SExceptionInfoWSSE.SAMLAssertionNotYetValidException, "type:" + wAssertion.type() + ", " + e.getMessage (), handler().buildCfgHierarchyInfo(), e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
        } catch (SAMLAssertionExpiredException e) {
            throw new InternalExternalException (new SException (SExceptionInfoWSSE.SAMLAssertionExpiredException, "type:" + wAssertion.type() + ", " + e.getMessage (), handler().buildCfgHierarchyInfo(), e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
        } catch (RequestIsAReplayException e) {
     	   throw new InternalExternalException (new SException (SExceptionInfoWSSE.RequestIsAReplayException, "type:" + wAssertion.type() + ", " + e.getMessage (), handler().buildCfgHierarchyInfo(), e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
        } catch (InvalidSecurityTokenException e) {
        	throw new InternalExternalException (new SException (SExceptionInfoWSSE.InvalidSecurityTokenException, "type:" + wAssertion.type() + ", " + e.getMessage (), handler().buildCfgHierarchyInfo(), e), SExceptionInfoWSSE.WSSE_FailedCheck);
        } catch (SAMLConditionsException e) {
            throw new InternalExternalException (new SException (SExceptionInfoWSSE.SAMLConditionsException, "type:" + wAssertion.type() + ", " + e.getMessage (), handler().buildCfgHierarchyInfo(), e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
        } catch (SAMLValidationException e) {
            // Caught last so every more specific validator exception above keeps its own code;
            // anything else becomes GeneralSAMLAssertionValidationError.
            throw new InternalExternalException (new SException (SExceptionInfoWSSE.GeneralSAMLAssertionValidationError, "type:" + wAssertion.type() + ", " + e.getMessage (), handler().buildCfgHierarchyInfo(), e), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
        } finally {
            trans.stl ().stopActPart ();
        }
    }
    
    /**
     * Reads each configured attribute from the assertion and hands the value, which may be null,
     * to its ValueValidator, which decides whether it is acceptable.
     */
    private void validateValues (SusiTransactionInstance trans, WrappedSAMLAssertion wAssertion) throws SException {
        if (trans.stl ().shouldLog ().debug ()) {
            trans.stl ().debug ("The SAML validation was successful - start to validate the values of the assertion, found '" + valuesToValidate.size() + "' ValueValidators");
        }
        // The logging part is opened only when validators exist, matching the stopActPart inside
        // the same block.
        if (valuesToValidate.size() > 0) {
            // Read once before the loop; the per-attribute success message is written at debug
            // level but only when trace is enabled.
            boolean trace = trans.stl ().shouldLog ().trace ();
            trans.stl ().startPart (this.getClass(), "validateValues");
            
            try {
                Object obj = null;
                for (ValueValidator vv : valuesToValidate) {
                    // The wildcard attribute name is matched literally and never passed to the
                    // reader itself.
                    if (vv.attribute().equals("urn:oasis:names:tc:*:1.0:subject:subject-id")) {
                        // the wildcard subject attribute accepts the xacml subject-id and falls back to the xspa subject-id
                        trans.stl ().trace ("Checking both urn:oasis:names:tc:xacml:1.0:subject:subject-id and urn:oasis:names:tc:xspa:1.0:subject:subject-id for a value");
                        
                        // The xacml subject-id is read as optional so a missing value falls
                        // through to the xspa name.
                        obj = SAMLAssertionReader.readString("urn:oasis:names:tc:xacml:1.0:subject:subject-id", wAssertion, false);
                        if (null != obj) {
                            trans.stl ().trace ("found value urn:oasis:names:tc:xacml:1.0:subject:subject-id = " + obj);
                        } else {
                            trans.stl ().trace ("Checking value urn:oasis:names:tc:xspa:1.0:subject:subject-id");
                            
                            // Only the fallback read passes this handler's mandatory flag, so the
                            // wildcard attribute can fail on a missing subject only here.
                            obj = SAMLAssertionReader.readString("urn:oasis:names:tc:xspa:1.0:subject:subject-id", wAssertion, mandatory);
                            trans.stl ().trace ("found value urn:oasis:names:tc:xspa:1.0:subject:subject-id = " + obj);
                        }
                    } else {
                        // Any other attribute is read with the optional flag false, leaving the
                        // presence check to the ValueValidator.
                        obj = SAMLAssertionReader.readObject(vv.attribute(), wAssertion, false);
                    }

                    // Each validator sees the value read in this iteration; the first failing
                    // validator throws and stops the loop.
                    vv.validate(obj, trans.stl());
                    if (trace) {
                        trans.stl ().debug ("ValueValidator - attribute '" + vv.attribute() + "' is valid");
                    }
                }
            }
            catch (SException e) {
                // Failures leave with WSSE_InvalidSecurityToken, and the finally block still
                // closes the logging part.
                throw new InternalExternalException (e, SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
            } finally {
                trans.stl ().stopActPart ();
            }
            trans.stl ().debug ("All ValueValidators succeeded");
        }
    }

}
