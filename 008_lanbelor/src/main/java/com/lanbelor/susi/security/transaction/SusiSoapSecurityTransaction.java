/*
 * Static helpers for SOAP security transactions: they get or create the SAML assertion container
 * cached in the transaction data under "SAMLAssertionContainer", compare a request's patient ID
 * with the container's single assertion, and choose which cached assertions and username tokens go
 * to an outbound WSE. assertions4WSE walks the WSE's token delegation list, applies each entry's
 * mandatory, validation and received-from-STS rules, then enforces the list's minimum and maximum
 * counts. assertionElements4WSE turns that result into DOM elements. Instances call these helpers,
 * passing themselves as the transaction.
 */
package com.lanbelor.susi.security.transaction;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.TokenDelegation;
import com.lanbelor.config.interfaces.security.TokenDelegationList;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.UserNameTokenContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapTransaction;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * SOAP service security transaction.
 *
 */

public class SusiSoapSecurityTransaction extends SusiSoapTransaction
{

    private static final long serialVersionUID = 1L;

/**
 * The instance class is abstract, so an anonymous subclass with an empty body is returned; it adds
 * no behavior of its own.
 */
@Override
    public SusiSoapSecurityTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException
    {
        // create a dummy implementation for an abstract class
        return new SusiSoapSecurityTransactionInstance(data, transaction, stl, service)  { };
    }

    /**
     * With checkPatientID false this only logs a notice. With it true, a null cxPatID fails as an
     * invalid request, and an assertion container must already be cached, because
     * assertionContainerNN throws otherwise.
     */
    public static void checkAssertionPatIDEqualsRST(boolean checkPatientID, SusiSoapSecurityTransactionInstance trans, final String cxPatID) throws SException
    {
        if (checkPatientID) {

            if (cxPatID == null)
                throw new InternalExternalException(new SException(SExceptionInfoWST.PatientIdentifierIsNull, trans.transaction().buildCfgHierarchyInfo()), SExceptionInfoWST.WST_InvalidRequest);

            // The patient ID comes from the "GlobalPatientID" value that the container's single
            // assertion resolves for this transaction's data.
            String globalPatID = trans.assertionContainerNN().singleAssertion().valuesResolverValueNN("GlobalPatientID", trans.data());

            // The match is exact and case-sensitive. For example, "0123" in the request against
            // "123" in the assertion throws, and the message names both values.
            if (!cxPatID.equals(globalPatID))
                throw new InternalExternalException(new SException(SExceptionInfoWST.PatIdOfRstDoesNotEqualPatIdOfAssertion, "assertion :" + globalPatID + ", RST :" + cxPatID, trans.transaction().buildCfgHierarchyInfo()), SExceptionInfoWST.WST_InvalidRequest);

            trans.stl().debug("checkPatientID succeeded - patID of assertion equals patID of RST :" + globalPatID);

        } else {

            trans.stl().notice("checkPatientID is false - no check if patientID of WST RST equals patientID of the received assertion");

        }

    }

    /**
     * get SAML asseret inputs if available
     *
     * @param throwErrorIfNull generate error if no assertion container is available
     * @param addContainerIfNull adds new assertion container if none exists
     * @param trans calling transaction
     * @return SAMLAssertionContainer
     * @throws SException
     */
    public static SAMLAssertionContainer assertionContainer(boolean throwErrorIfNull, boolean addContainerIfNull, final SusiTransactionInstance trans) throws SException
    {
        // Passes the transaction's data, and uses its configuration hierarchy info as the path
        // shown in error messages.
        return assertionContainer(throwErrorIfNull, addContainerIfNull, trans.data(), trans.transaction().buildCfgHierarchyInfo());
    }

    public static SAMLAssertionContainer assertionContainer(boolean throwErrorIfNull, boolean addContainerIfNull, final SusiTransactionData data, String transactionPath) throws SException
    {
        // The container is shared through the transaction data, so every caller working on the
        // same data sees the same assertions.
        SAMLAssertionContainer container = (SAMLAssertionContainer) data.getCachedObject("SAMLAssertionContainer");

        // This check runs before the creation step. With both flags true and nothing cached, the
        // call throws and creates nothing.
        if (throwErrorIfNull && container == null)
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.SAMLAssertionContainerIsNull, transactionPath), SExceptionInfoWSSE.WSSE_InvalidSecurity);

        // A newly created, empty container is stored straight away, so later calls on the same
        // data get this instance back.
        if (addContainerIfNull && container == null) {
            container = new SAMLAssertionContainer();
            data.storeCachedObject("SAMLAssertionContainer", container);
        }

        // The result is null only when both flags are false and no container is cached.
        return container;
    }

    /**
     * The result is null when no delegation is configured, because toElementArray passes a null
     * list through as null.
     */
    public static Element[] assertionElements4WSE(final WSE wse, final SusiTransactionInstance trans) throws SException
    {
        return WrappedSAMLAssertion.toElementArray(assertions4WSE(wse, trans));
    }

    public static List<WrappedSAMLAssertion> assertions4WSE(final WSE wse, final SusiTransactionInstance trans) throws SException
    {
        trans.stl().startPart("SoapSecurityTransaction", "assertions4WSE");

        if (wse == null)
            throw new SException(SExceptionInfo.WSEIsNull, trans.actHandlerExecuted().buildCfgHierarchyInfo());

        // The finally block stops the log part whether the try returns or throws.
        try
        {
            boolean trace = trans.stl().shouldLog().trace();
            boolean debug = trans.stl().shouldLog().debug();

            TokenDelegationList list = wse.tokensDelegationList();

            // With no delegation entries the method returns null, not an empty list, unless the
            // list demands a minimum. For example, minTokensToDelegate 1 with zero entries throws,
            // reporting size 0.
            if (list == null || list.tokensToDelegate().size() == 0)
            {
                if (debug)
                    trans.stl().debug("Did not find any AssertionDelegation configuration - do not forward assertions to WSE :" + wse.url());

                if (list != null && list.minTokensToDelegate() > 0)
                    throw new SException(SExceptionInfoWSSE.MinimumNumberOfRequiredAssertionsToDelegateUndershot, "minAssertionsToDelegate:" + list.minTokensToDelegate() + ", assertions.size :0", trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());

                return null;
            }


            List<WrappedSAMLAssertion> assertions = new ArrayList<WrappedSAMLAssertion>();
            String assertionsType = "";
            // The container is fetched without throwing and without creating one, so it may be
            // null. Each entry below deals with that case.
            SAMLAssertionContainer assertionContainer = assertionContainer(false, false, trans);

            for (TokenDelegation ad : list.tokensToDelegate())
            {

                if (trace)
                    trans.stl().trace("Handle AssertionDelegation '" + ad.tokenType() + "' mandatory :" + ad.mandatory());

                // Without a container, a mandatory entry aborts the call. An optional entry is
                // logged and skipped, and the loop goes on to the next entry.
                if (assertionContainer == null) {

                    if (ad.mandatory())
                        throw new SException(SExceptionInfoWSSE.SAMLAssertionContainerIsNullUnableToDelegateAssertion, "assertionType:" + ad.tokenType(), trans.transaction().buildCfgHierarchyInfo());

                    if (debug)
                        trans.stl().debug("Did find '" + ad.tokenType() + "' for AssertionDelegation with mandatory FALSE - assertionContainer - ignore");

                }
                else if (ad.tokenType().equals("*") || ad.tokenType().equals(".*"))
                {
                    // just add all assertions
                    if (debug)
                        trans.stl().debug("Did find '*' as AssertionDelegation - add all available assertions for WSE :" + wse.cfgKey());

                    // A wildcard entry replaces whatever earlier entries collected with the
                    // container's full list. The break below then ends the loop, so entries after
                    // the wildcard are never looked at.
                    assertions = assertionContainer.list();

                    if (ad.mandatory() && assertions.size() == 0)
                        throw new SException(SExceptionInfoWSSE.SpecificAssertionNotFoundForDelegation, "assertionType:" + ad.tokenType(), trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());

                    // check validation and received from STS of the AssertionDelegation object for all assertions
                    for (WrappedSAMLAssertion wa : assertionContainer.list())
                    {
                        // Each rule is checked against every assertion in the container. A single
                        // assertion that fails valid() or was not received from an STS aborts the
                        // whole delegation.
                        if (ad.requireValidation() && !wa.valid())
                            throw new SException(SExceptionInfoWSSE.AssertionForDelegationIsNotValidated, "assertionType:" + ad.tokenType(), trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());


                        if (ad.requireReceivedFromSTS() && !wa.receivedFromSTS())
                            throw new SException(SExceptionInfoWSSE.AssertionForDelegationIsNotReceivedFromSTS, "assertionType:" + ad.tokenType(), trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());

                    }

                    // all assertions are in now
                    break;

                }
                else // assertion with specific type to check
                {

                    // Looks up the one assertion registered for this token type. The contains
                    // check keeps an assertion from being added twice when two entries resolve to
                    // it, and its rules are checked only when it is first added.
                    WrappedSAMLAssertion wa = assertionContainer.assertion(ad.tokenType());

                    if (wa != null) {

                        if (debug)
                            trans.stl().debug("++ ADD ++ AssertionDelegation '" + ad.tokenType() + "' for WSE :" + wse.cfgKey());

                        // add and check
                        if (!assertions.contains(wa)) {
                            if (ad.requireValidation() && !wa.valid())
                                throw new SException(SExceptionInfoWSSE.AssertionForDelegationIsNotValidated, "assertionType:" + ad.tokenType(), trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());

                            if (ad.requireReceivedFromSTS() && !wa.receivedFromSTS())
                                throw new SException(SExceptionInfoWSSE.AssertionForDelegationIsNotReceivedFromSTS, "assertionType:" + ad.tokenType(), trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());

                            assertions.add(wa);
                            assertionsType += wa.type() + ", ";
                        }

                    } else {
                        // A missing assertion fails only for a mandatory entry. Otherwise it is
                        // logged and skipped.
                        if (ad.mandatory())
                            throw new SException(SExceptionInfoWSSE.SpecificAssertionNotFoundForDelegation, "assertionType:" + ad.tokenType(), trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());

                        if (debug)
                            trans.stl().debug("Did not find specific assertion with type :" + ad.tokenType() + " but mandtory is FALSE - ignore");
                    }

                }

            }

            // The count limits are checked after the loop on both paths, since the wildcard's
            // break also lands here. For example, maxTokensToDelegate 2 with a wildcard over three
            // cached assertions throws.
            if (assertions.size() < list.minTokensToDelegate())
                throw new SException(SExceptionInfoWSSE.MinimumNumberOfRequiredAssertionsToDelegateUndershot, "minAssertionsToDelegate:" + list.minTokensToDelegate() + ", assertions.size :" + assertions.size(), trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());

            if (assertions.size() > list.maxTokensToDelegate())
                throw new SException(SExceptionInfoWSSE.MaximumNumberOfAllowedAssertionsToDelegateExceeded, "maxAssertionsToDelegate:" + list.maxTokensToDelegate() + ", assertions.size :" + assertions.size(), trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());


            // assertionsType lists only the types added by specific entries, each followed by ",
            // ".
            trans.stl().debug("Did find '" + assertions.size() + "' assertions with type '" + assertionsType + "' to delegate to WSE :" + wse.url());

            return assertions;
        }
        finally
        {
            trans.stl().stopActPart();
        }
    }


    /**
     * Returns null when the WSE does not support username tokens or when no
     * "UserNameTokenContainer" is cached in the transaction data.
     */
    public static Element[] usernameTokens4WSE(final WSE wse, final SusiTransactionInstance trans) throws SException
    {
        Element[] tokens = null;

       if (wse.userNameTokenSupported()) {

           UserNameTokenContainer container = (UserNameTokenContainer) trans.data().getCachedObject("UserNameTokenContainer");
           if (container != null)
               tokens = container.getTokenElements();

        }

        return tokens;
    }

}
