/*
 * Creates a SAML assertion from a TokenIssuerCfg found in the handler configuration and appends
 * it, tagged with the configured assertion type, to the transaction's cached
 * SAMLAssertionContainer. If no earlier handler created that container, this handler creates and
 * caches it. Later handlers, such as the required-assertion checks in SOAPExecutionHandler, can
 * then look the assertion up by its type.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;

import org.opensaml.saml.saml2.core.Assertion;

public class IssueAssertionHandler extends SOAPExecutionHandler<SusiSoapSecurityTransactionInstance> {
    private TokenIssuerCfg issuerCfg = null;
    private String assertionType = null;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();

        issuerCfg = (TokenIssuerCfg) handler().filter().findObject(new COBIteratorFilterClass(TokenIssuerCfg.class), true, true);
        // The type is mandatory configuration and becomes the lookup key other handlers use for
        // this assertion.
        assertionType = handler().getAttrValNotNull("assertionType");
    }

    @Override
    public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance trans) throws SException {
        trans.stl().info("start to issue assertion '" + assertionType + "' with config :" + issuerCfg.getKey());

        Assertion assertion;
        try {
            // startPart is paired with stopActPart in the finally block, so the log part closes
            // even when assertion creation throws.
            trans.stl().startPart(this.getClass(), "createAssertion");
            TokenIssuerUtil issuerUtil = new TokenIssuerUtil(issuerCfg, trans.data(), trans.stl());

            assertion = issuerUtil.createAssertion();
        } finally {
            trans.stl().stopActPart();
        }

        SAMLAssertionContainer container = (SAMLAssertionContainer) trans.data().getCachedObject("SAMLAssertionContainer");
        if (container == null) {
            // The new container is cached before the assertion is added, so later handlers read
            // the same instance that holds it.
            trans.data().storeCachedObject("SAMLAssertionContainer", container = new SAMLAssertionContainer());
        }

        WrappedSAMLAssertion wa = new WrappedSAMLAssertion(assertion, trans.stl());
        wa.type(this.assertionType);
        container.add(wa);

        return HandlerTerminationCondition.CONTINUE;
    }

}
