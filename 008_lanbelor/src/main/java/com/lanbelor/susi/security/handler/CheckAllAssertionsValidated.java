/*
 * Fails the transaction unless the SAML assertions cached under "SAMLAssertionContainer" by an
 * earlier handler exist, fall within the optional configured count bounds, and pass the
 * container's all-validated check. classLoaded reads the bounds once from handler attributes.
 * execute then runs the checks in a fixed order and throws an InternalExternalException wrapped
 * with WSSE_InvalidSecurity on the first failure; otherwise it continues.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;

public class CheckAllAssertionsValidated extends SOAPExecutionHandler<SusiTransactionInstance> {
    /**
     * -1 means the bound is not configured; both bounds are only filled in classLoaded, so that
     * must run before execute.
     */
    private int maximumNumberOfAssertions = -1;
    private int minimumNumberOfAssertions = -1;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        minimumNumberOfAssertions = handler().getAttrValInt("minimumNumberOfAssertions", -1);
        maximumNumberOfAssertions = handler().getAttrValInt("maximumNumberOfAssertions", -1);
    }

    @Override
    public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException {
        SAMLAssertionContainer assContainer = (SAMLAssertionContainer) trans.data().getCachedObject("SAMLAssertionContainer");
        if (assContainer == null)
            throw new InternalExternalException(
                    new SException(
                            SExceptionInfoWSSE.SAMLAssertionContainerIsNull,
                            "assertions are required by the handler - is the assertionExtractionHandler enabled for the transaction ?",
                            handler().buildCfgHierarchyInfo()),
                    SExceptionInfoWSSE.WSSE_InvalidSecurity);

        // An empty list is rejected before the count check, so a configured minimum of 0 never
        // lets an empty container through.
        if (assContainer.list().size() == 0)
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.NOAssertionAvailableToValidate,
                    handler().getKey(),handler().buildCfgHierarchyInfo()),
                    SExceptionInfoWSSE.WSSE_InvalidSecurity);

        // The count check runs when at least one bound is set; e.g. minimum 1 with no maximum
        // passes 1 and -1, leaving -1 for the unset side.
        if(minimumNumberOfAssertions != -1 || maximumNumberOfAssertions != -1){
            AssertionExtractionBaseHandler.checkMinMaxCountAssertions(trans,
                    assContainer.list().size(),
                    minimumNumberOfAssertions,
                    maximumNumberOfAssertions);
        }

        // exclude and include default to null when the attributes are absent, and the container
        // itself raises any failure.
        assContainer.checkAllValidated(handler().getAttrVal("exclude", null), handler().getAttrVal("include", null));
        trans.stl().debug("all assertions are valdiated and valid");
        return HandlerTerminationCondition.CONTINUE;
    }
}
