/*
 * Abstract per-request instance for SOAP security transactions. It shares one SAML attribute value
 * resource container through the transaction data, and binds the static assertion helpers of
 * SusiSoapSecurityTransaction to itself. It finds the assertion flagged as the patient assertion,
 * and it forwards SOAP requests with the selected assertions and username tokens attached as
 * security elements.
 */
package com.lanbelor.susi.security.transaction;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SoapRsp;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

/**
 * SOAP security transaction instance.
 *
 */
public abstract class SusiSoapSecurityTransactionInstance extends SusiSoapTransactionInstance
{

    /**
     * This fresh container is kept only if the transaction data does not hold one already.
     */
    private SAMLAttributeValueResourceContainer valueResourceContainer = new SAMLAttributeValueResourceContainer();


    public SusiSoapSecurityTransactionInstance(SusiTransactionData data, SusiTransaction transaction, STL stl, SusiService service) throws SException
    {
        super(data, transaction, stl, service);

        // initialize the resource container of input assertions
        // reuse an already existing container of the transaction data
        SAMLAttributeValueResourceContainer m = (SAMLAttributeValueResourceContainer) data.getCachedObject("SAMLAttributeResourceContainer");

        // The first instance created on a data object stores its own container. Later instances on
        // the same data adopt the stored one, so they all share the same resources.
        if (m == null)
            data.storeCachedObject("SAMLAttributeResourceContainer", valueResourceContainer);
        else
            valueResourceContainer = m;
    }

    /**
     * Throws when no container is cached, and never creates one.
     */
    public SAMLAssertionContainer assertionContainerNN() throws SException
    {
        return assertionContainer(true);
    }

    public List<WrappedSAMLAssertion> assertions4WSE(final WSE wse) throws SException
    {
        return SusiSoapSecurityTransaction.assertions4WSE(wse, this);
    }

    public Element[] assertionElements4WSE(final WSE wse) throws SException
    {
        return SusiSoapSecurityTransaction.assertionElements4WSE(wse, this);
    }

    public SAMLAssertionContainer assertionContainer(boolean throwErrorIfNull) throws SException
    {
        return SusiSoapSecurityTransaction.assertionContainer(throwErrorIfNull, false, this);
    }

    public SAMLAssertionContainer assertionContainer(boolean throwErrorIfNull, boolean addContainerIfNull) throws SException
    {
        return SusiSoapSecurityTransaction.assertionContainer(throwErrorIfNull, addContainerIfNull, this);
    }


    /**
     * Forwards the SOAP request to the given WSE together with the security tokens (assertions and username tokens) to delegate.
     *
     * @param wse
     *
     * @return SoapRsp
     *
     * @throws SException
     */
    public SoapRsp forwardSoapRequest(final WSE wse) throws SException
    {
        // Tokens are gathered before forwarding. Any failed delegation rule, minimum or maximum
        // throws before the request is sent.
        return super.forwardSoapRequest(wse, extractSecurityTokens4WSE(wse));
    }


    public SAMLAttributeValueResourceContainer valueResourceContainer()
    {
        return valueResourceContainer;
    }


    public final boolean hasPatientAssertion(final WrappedSAMLAssertion forceAssertion) throws SException
    {
        return getPatientAssertion(forceAssertion) != null;
    }

    /**
     * Reads the container first, so a missing container throws even when forceAssertion is given.
     * Without forceAssertion the list is scanned in order and the first assertion whose
     * "PatientAssertion" value is exactly "true" is returned. With forceAssertion only that one
     * assertion is tested. Otherwise the result is null.
     */
    public final WrappedSAMLAssertion getPatientAssertion(final WrappedSAMLAssertion forceAssertion) throws SException
    {
        String isPatientAssetion;
        final List<WrappedSAMLAssertion> assertions = assertionContainerNN().list();

        if (forceAssertion == null)
        {
            for (WrappedSAMLAssertion assertion : assertions)
            {

                // A missing value comes back as null and is checked, so such assertions are
                // skipped. "TRUE" does not count, because the comparison is case-sensitive.
                isPatientAssetion = assertion.valuesResolverValue("PatientAssertion", data(), false);

                if (isPatientAssetion != null && isPatientAssetion.equals("true"))
                {
                    return assertion;
                }
            }
        }
        else
        {
            isPatientAssetion = forceAssertion.valuesResolverValue("PatientAssertion", data(), false);

            if (isPatientAssetion != null && isPatientAssetion.equals("true"))
            {
                return forceAssertion;
            }
        }

        return null;
    }

    private Element[] extractSecurityTokens4WSE(final WSE wse) throws SException
    {
        Element[] assertions = WrappedSAMLAssertion.toElementArray(assertions4WSE(wse));
        Element[] tokens = SusiSoapSecurityTransaction.usernameTokens4WSE(wse, this);
        // ArrayUtils.addAll puts the assertions before the username tokens. If one side is null it
        // returns a copy of the other, and if both are null it returns null.
        return ArrayUtils.addAll(assertions, tokens);
    }


}
