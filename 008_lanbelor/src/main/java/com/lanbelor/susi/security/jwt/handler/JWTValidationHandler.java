/*
 * Builds a JWT validation manager once when the handler class is loaded, then checks one token per
 * HTTP transaction. classLoaded reads the handler attributes: token type, value validators, the
 * default-attribute check, and the introspection and JWK switches. It takes identity management
 * and the trust store from the handler's child configuration, or else from the global security
 * configuration. execute gets or creates the transaction's JWTTokenContainer, picks the named or
 * the single assertion, and passes it to the manager. Any exception stops the transaction with
 * error finalisation; a positive TokenValidationException error code becomes the HTTP status.
 */
package com.lanbelor.susi.security.jwt.handler;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.exception.SException;
import com.lanbelor.security.configuration.GenericSecurityConfiguration;
import com.lanbelor.security.configuration.IdentityManagement;
import com.lanbelor.security.configuration.SecurityConfiguration;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.security.jwt.JWTTokenContainer;
import com.lanbelor.susi.security.jwt.JWTValidationManager;
import com.lanbelor.susi.security.jwt.TokenValidationException;
import com.lanbelor.susi.security.jwt.WrappedJWTToken;

import java.util.List;
import java.util.stream.Collectors;

public class JWTValidationHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance>
{

    /**
     * Shared by every execute call and assigned only in classLoaded; if that has not run, the call
     * in execute throws inside the try and the transaction is stopped as a failure.
     */
    private JWTValidationManager postTokenValidation = null;

    /**
     * When null, execute takes the container's single assertion instead of a named one.
     */
    private String tokenType = null;
    
    @Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();

        tokenType = handler().getAttrVal("tokenType");

        // Stays null when no valueValidator resource is configured, and is then passed to the
        // manager as null.
        List<ValueValidator> valueValidatorList = null;
        if(handler().filter().resourceExists("valueValidator"))
        {
            // Children of the resource that are not ValueValidator instances are silently dropped.
            valueValidatorList = handler().filter().resource("valueValidator").getChilds().stream().filter(ValueValidator.class::isInstance).map(ValueValidator.class::cast).collect(Collectors.toList());
        }

        boolean validateDefaultAttributes = handler().getAttrValBool("validateDefaultAttributes", true);

        boolean tokenIntrospectionEnabled = handler().getAttrValBool("tokenIntrospectionEnabled", false);
        boolean JWKEnabled = handler().getAttrValBool("JWKEnabled", true);

        // Configuration on the handler itself wins; either value left null here is filled from the
        // global security configuration below.
        IdentityManagement identityManagement = (IdentityManagement)handler().filter().singleChildObject(IdentityManagement.class, false);
        TrustStoreCfg defaultTrustStore = (TrustStoreCfg)handler().filter().singleChildObject(TrustStoreCfg.class, false);

        GenericSecurityConfiguration defaultSecurityConfiguration = SecurityConfiguration.getInstance().getConfiguration();

        if(identityManagement == null)
        {
            identityManagement = defaultSecurityConfiguration.getIdentityManagement();
        }
        if(defaultTrustStore == null)
        {
            defaultTrustStore = defaultSecurityConfiguration .getTrustStore();
        }
        
        try
        {
            // Each cache is looked up only when its feature is enabled, otherwise null is passed;
            // any construction failure is wrapped so that loading the class fails.
            this.postTokenValidation = new JWTValidationManager(identityManagement,
                                                                defaultTrustStore,
                                                                JWKEnabled?(SusiBaseCacheProvider)handler().filter().findObject("JWKCache", true):null,
                                                                tokenIntrospectionEnabled?(SusiBaseCacheProvider)handler().filter().findObject("IntrospectionStatusCache", true):null,
                                                                defaultSecurityConfiguration.getSamlValidationTimeDrift(),
                                                                validateDefaultAttributes,
                                                                valueValidatorList);
        }
        catch(Exception e)
        {
            throw new CodeSystemException("Could Not Initialize Validation Manager", e);
        }
    }

    @Override
    public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException
    {
        trans.stl().debug("Entering in the method for JWT Validation handler");

        try
        {
            // The anonymous handler supplies a new empty container when the transaction has none
            // cached under this key yet.
            JWTTokenContainer container = (JWTTokenContainer) trans.data()
                                                                   .getCachedObject("JWTTokenContainer",
                                                                                    new SusiCacheObjectHandler()
                                                                                    {
                                                                                        @Override
                                                                                        public Object getObject4Chache(String key) throws Exception
                                                                                        {
                                                                                            return new JWTTokenContainer();
                                                                                        }
                                                                                    });

            WrappedJWTToken token = tokenType != null ? container.assertion(tokenType) : container.singleAssertion();

            // Set before validation, so a token that fails still reads as validated, while valid
            // is set only if validateToken returns without throwing.
            token.validated(true); // token is being validated
            postTokenValidation.validateToken(token, trans.stl());
            token.valid(true); // set valid if accepted
        }
        catch(Exception e)
        {
            trans.stl().error("An Exception occured During Validation", e);

            // Only a TokenValidationException with a code above zero changes the response status;
            // other failures leave it untouched.
            if(e instanceof TokenValidationException && ((TokenValidationException)e).getErrorCode() > 0)
            {
                trans.data().httpRsp().setStatus(((TokenValidationException)e).getErrorCode());
            }

            // we do not continue execution on failure
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        }

        return HandlerTerminationCondition.CONTINUE;
    }
}
