/*
 * Holds a transaction's SAML assertions as wrapped tokens and gives three ways to reach them: as
 * raw DOM elements, by a reference object, or statically by a type key through the container
 * cached in the transaction data. The lookups by ID, by key and of the single assertion are
 * inherited; this class only chooses among them and turns unusable input into SException.
 */
package com.lanbelor.susi.security.saml;

import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.SecurityTokenContainer;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Element;

public final class SAMLAssertionContainer extends SecurityTokenContainer<WrappedSAMLAssertion>
{

    public static final String RQ_PATIENT_ID = "RqPatientID";

    public static final String GLOBAL_PATIENT_ID = "GlobalPatientID";

    public static final String GLOBAL_PATIENT_ID_ONLY = "GlobalPatientIDOnly";

    public static final String TREATMENT_RST_TOKEN_TYPE = "TreatmentRstType";

    public static final String TOKEN_TYPE = "TokenType";

    public static final String COMMUNITY_ENDPOINT = "CommunityEndpoint";

    public static final String PATIENT_ID = "PatientID";
    public static final String TREATMENT_TOKEN_TYPE = "TreatmentAssertionType";
    public static final String PATIENT_ASSERTION = "PatientAssertion";

    public static final String POLICY_REOPT_IN_DATE = "PolicyReOptInDate";

    /**
     * Namespace URI that the SAML 2.0 standard defines for assertion elements.
     */
    public static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

    public static enum AssertionTypes
    {
        IDA, TRC, POU, HCP, TREATMENT, USER1, USER2, MANDATE1, MANDATE2
    }

    /**
     * Builds a new list with each stored assertion's DOM element, in the order list() yields them;
     * an empty container gives an empty list.
     */
    public List<Element> listAsElement() throws SException
    {

        List<Element> listE = new ArrayList<Element>();
        for (WrappedSAMLAssertion a : list())
        {
            listE.add(a.assertionElement());
        }

        return listE;

    }

    /**
     * 
     * @param obj kann entweder eine Assertion sein, oder vom Typ String (Referenced via SecurityTokenReference);
     */
    public WrappedSAMLAssertion getReferencedAssertion(Object obj, STL stl) throws SException
    {
        // An Assertion object is wrapped directly rather than looked up here, so it is returned
        // even if it was never added to this container.
        if (obj instanceof Assertion a)
        {
            stl.trace("STSWstReader - cancelTarget is of type assertion with ID '" + a.getID() + "'");
            return new WrappedSAMLAssertion(a, stl);
        }

        else if (obj instanceof String)
        {
            // A String is taken as an assertion ID and resolved against this container's contents
            // through assertion4IDNN.
            stl.trace("STSWstReader - cancelTarget is of type String with ID '" + obj + "' - received SecurityTokenReference");
            return assertion4IDNN((String)obj, stl);
        }

        // Any other object, including null, ends here; the message carries its class name or
        // "null" plus the current log ident.
        throw new InternalExternalException(new SException(SExceptionInfoWSSE.ReferenceTargetNotInstanceOfAssertionOrReference,
                obj == null ? "null" : obj.getClass().getName(), stl.getActIdent().toString()), SExceptionInfoWSSE.WSSE_SecurityTokenUnavailable);
    }

    /**
     * The type must be null, a String or a String[]: null asks for the single assertion, a
     * String[] goes to the array overload, and any other object is cast to String, so an Integer
     * fails with ClassCastException.
     */
    public static WrappedSAMLAssertion assertionForType(SusiTransactionData trans, Object type) throws SException
    {
        SAMLAssertionContainer aContainer = (SAMLAssertionContainer)trans.getCachedObject("SAMLAssertionContainer");

        // Without a cached container no lookup is possible, so this fails before type is examined.
        if (aContainer == null)
            throw new SException(SExceptionInfoWSSE.SAMLAssertionContainerIsNull, "SAMLAssertionContainer");

        if (type != null)
        {
            if (type instanceof String[])
                return aContainer.assertionNN((String[])type);

            else
                return aContainer.assertionNN((String)type);
        }

        else
        {
            return aContainer.singleAssertion();
        }
    }

}
