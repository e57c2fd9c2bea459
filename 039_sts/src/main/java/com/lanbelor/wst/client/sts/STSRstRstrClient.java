/*
 * Builds WS-Trust request contexts for a security token service and turns them into DOM elements.
 * Each public ...Elem method asks its matching ...Context method for a WSTrustContext and hands
 * the result to the inherited buildElementFromContext, together with an error code specific to
 * that request kind. An issue context carries a token type, the issue request type, a claims set
 * and a dialect. Treatment, user2 and mandate2 issue requests share one private builder that
 * checks the required values, derives claim URIs from the dialect and attaches an act-as
 * reference. Cancel, validate and renew contexts carry a target token instead of claims.
 */
package com.lanbelor.wst.client.sts;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.wst.client.RstRstrClient;
import com.lanbelor.wstrust.TokenReference;
import com.lanbelor.wstrust.WSTClaimTSConstants;
import com.lanbelor.wstrust.WSTrustContext;
import com.lanbelor.wstrust.claims.ElgaClaims;

import java.net.URI;
import java.net.URISyntaxException;

import org.joda.time.DateTime;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Element;

/**
 * Adds no fields of its own, and every method builds a fresh WSTrustContext, so no request state
 * is kept in this class between calls.
 */
public class STSRstRstrClient extends RstRstrClient {

    public STSRstRstrClient(boolean allowNullValues) {
        // The flag is forwarded unchanged to RstRstrClient; nothing in this class reads it
        // directly.
        super(allowNullValues);
    }

    public STSRstRstrClient() {
        super();
    }

    /*************************************************************************************
     * I S S U E
     * The following methods create Issue requests for the STS.
     */

    public Element createIssueHCPElem(String requestedRole, DateTime created, DateTime expires) throws SException {
        // Same as the one-argument form below, but also passes the optional created and expires
        // times. Either may be null and is then left unset in the context.
        return buildElementFromContext(createIssueHCPContext(requestedRole, created, expires),
                SExceptionInfoSTS.UnableToCreateIssueHCPRST);
    }

    /**
     * Creates an Issue request for a HealthCarePersonel (HCP) assertion.
     *
     * @param requestedRole requestedRole defines the role the principal wants to impersonate.
     * @return Element containing the request.
     * @throws SException An SException will be thrown if an error occurs.
     */
    public Element createIssueHCPElem(String requestedRole) throws SException {
        // Passes null for both times, so this class sets no created or expires value on the
        // request.
        return buildElementFromContext(createIssueHCPContext(requestedRole, null, null),
                SExceptionInfoSTS.UnableToCreateIssueHCPRST);
    }


    public WSTrustContext createIssueHCPContext(String requestedRole, DateTime created, DateTime expires) throws SException {
        // The role is the only required input for an HCP request; a null role is reported with
        // RequestedRoleIsNull.
        checkNotNull(requestedRole, "requestedRole", SExceptionInfoSTS.RequestedRoleIsNull);

        ElgaClaims claims = new ElgaClaims();
        // The guard keeps a null role out of the claims: if the check above returns instead of
        // throwing, a null role gives an empty claims set rather than a claim with a null value.
        if (requestedRole != null) {
            // The role is sent as an anyURI-typed claim under the requested-role claim URI.
            claims.add(WSTClaimTSConstants.URI_RequestedRole, WSTClaimTSConstants.URI_DT_AnyURI, requestedRole);
        }

        WSTrustContext wstCtx = new WSTrustContext();
        wstCtx.setTokenType(WSTClaimTSConstants.URI_TokenType_HCP);
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
        wstCtx.setClaims(claims);
        // HCP requests use the fixed claims dialect here, unlike the treatment builder, whose
        // dialect comes from the caller.
        wstCtx.setDialect("urn:tiani-spirit:bes:2013:claims");
        // Each time is set only when given; otherwise the context keeps whatever value it already
        // holds.
        if (created != null) {
            wstCtx.setCreated(created);
        }
        if (expires != null) {
            wstCtx.setExpires(expires);
        }
        return wstCtx;
    }


    // IssueGenericTreatment
    public Element createIssueGenericTreatmentElem(String patientID,
                                                   String callingService,
                                                   String action,
                                                   String callingFacade,
                                                   String communities,
                                                   URI   tokenType,
                                                   Object actAsReference,
                                                   String dialect) throws SException {
        // Unlike createIssueTreatmentElem, the caller picks both the token type and the dialect.
        // The shared context builder is private, so this is the only public way to get
        // treatment-style claims with an arbitrary token type.
        return buildElementFromContext(
                createIssueTreatmentsContext(patientID, callingService, action,
                        callingFacade, communities, tokenType, actAsReference, dialect),
                SExceptionInfoSTS.UnableToIssueGenericTreatmentAssertionRST);
    }


    public Element createIssueTreatmentElem(String patientID,
                                            String callingService,
                                            String action,
                                            String callingFacade,
                                            String communities,
                                            Object actAsReference,
                                            String dialect) throws SException {
        // Goes through createIssueTreatmentContext, which fixes the token type to the treatment
        // assertion but keeps the caller's dialect.
        return buildElementFromContext(
                createIssueTreatmentContext(patientID, callingService, action,
                        callingFacade, communities, actAsReference, dialect),
                SExceptionInfoSTS.UnableToCreateIssueTreatmentRST);
    }

    public WSTrustContext createIssueTreatmentContext(String patientID,
                                                      String callingService,
                                                      String action,
                                                      String callingFacade,
                                                      String communities,
                                                      Object actAsReference,
                                                      String dialect) throws SException {

        // Only the token type is fixed here; every other argument, including a null dialect or
        // communities, is passed through unchanged.
        return createIssueTreatmentsContext(patientID, callingService, action, callingFacade,
                communities, WSTClaimTSConstants.URI_TokenType_TREATMENT_ASSERTION, actAsReference, dialect);
    }


    // IssueUser2
    public Element createIssueUser2Elem(String patientID,
                                        String callingService,
                                        String action,
                                        String callingFacade,
                                        String communities,
                                        Object actAsReference) throws SException {
        return buildElementFromContext(
                createIssueUser2Context(patientID, callingService, action, callingFacade, communities, actAsReference),
                SExceptionInfoSTS.UnableToCreateIssueUser2RST);
    }

    public WSTrustContext createIssueUser2Context(String patientID,
                                                  String callingService,
                                                  String action,
                                                  String callingFacade,
                                                  String communities,
                                                  Object actAsReference) throws SException {

        // User2 requests fix both the token type and the dialect, so only the claim values and the
        // act-as reference come from the caller.
        return createIssueTreatmentsContext(patientID, callingService, action, callingFacade,
                communities, WSTClaimTSConstants.URI_TokenType_USER2_ASSERTION, actAsReference,
                "urn:tiani-spirit:bes:2013:claims");
    }

    // IssueMandate2
    public Element createIssueMandate2Elem(String patientID,
                                           String callingService,
                                           String action,
                                           String callingFacade,
                                           String communities,
                                           Object actAsReference) throws SException {
        return buildElementFromContext(
                createIssueMandate2Context(patientID, callingService, action, callingFacade, communities, actAsReference),
                SExceptionInfoSTS.UnableToCreateIssueMandate2RST);
    }

    public WSTrustContext createIssueMandate2Context(String patientID,
                                                     String callingService,
                                                     String action,
                                                     String callingFacade,
                                                     String communities,
                                                     Object actAsReference) throws SException {

        // Same shape as the user2 request; only the mandate2 token type differs.
        return createIssueTreatmentsContext(patientID, callingService, action, callingFacade,
                communities, WSTClaimTSConstants.URI_TokenType_MANDATE2_ASSERTION, actAsReference,
                "urn:tiani-spirit:bes:2013:claims");
    }

    private WSTrustContext createIssueTreatmentsContext(String patientID,
                                                        String callingService,
                                                        String action,
                                                        String callingFacade,
                                                        String communities,
                                                        URI tokenType,
                                                        Object actAsReference,
                                                        String dialect) throws SException {

        // Four claim values and the token type are required. Communities and dialect are not
        // checked at all, and the act-as reference is checked later, in setActAssReference.
        checkNotNull(patientID, "patientID", SExceptionInfoSTS.PatientIDIsNull);
        checkNotNull(callingService, "callingService", SExceptionInfoSTS.CallingServiceIsNull);
        checkNotNull(action, "action", SExceptionInfoSTS.ActionIsNull);
        checkNotNull(callingFacade, "callingFacade", SExceptionInfoSTS.CallingFacadeIsNull);
        checkNotNull(tokenType, "tokenType", SExceptionInfoWST.TokenTypeIsNull);

        // claim URIs are derived from the dialect
        ElgaClaims claims = new ElgaClaims();

        // Worked example: with dialect "urn:example:claims" and patientID "123", this adds the
        // claim urn:example:claims:patient-id with value 123, typed as a string. Each guard skips
        // a null value, which reaches here only if the checks above return instead of throwing.
        if (patientID != null)
            claims.add(toURI(dialect + ":patient-id"), WSTClaimTSConstants.URI_DT_String, patientID);
        if (callingService != null)
            claims.add(toURI(dialect + ":calling-service"), WSTClaimTSConstants.URI_DT_AnyURI, callingService);
        if (action != null)
            claims.add(toURI(dialect + ":action"), WSTClaimTSConstants.URI_DT_AnyURI, action);
        if (callingFacade != null)
            claims.add(toURI(dialect + ":calling-facade"), WSTClaimTSConstants.URI_DT_AnyURI, callingFacade);
        // Communities is the one optional claim. Like the patient id it is typed as a string,
        // while the other three are anyURI.
        if (communities != null)
            claims.add(toURI(dialect + ":communities"), WSTClaimTSConstants.URI_DT_String, communities);

        WSTrustContext wstCtx = new WSTrustContext();
        wstCtx.setTokenType(tokenType);
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
        wstCtx.setClaims(claims);
        wstCtx.setDialect(dialect);
        // The act-as reference is handled last, so a claim URI made unparseable by a bad dialect
        // fails with NOValidURIFormat before any act-as error is raised.
        setActAssReference(wstCtx, actAsReference);
        return wstCtx;
    }

    /**
     * Wraps the checked URISyntaxException in an SException coded NOValidURIFormat, keeping the
     * parser's message and the original cause.
     */
    private URI toURI(String uriValue) throws SException {
        try {
            return new URI(uriValue);
        } catch (URISyntaxException e) {
            throw new SException(SExceptionInfoWST.NOValidURIFormat,
                    e.getMessage(), "STSRstRstrClient", e);
        }
    }

    private void setActAssReference(WSTrustContext wstCtx, Object actAsReference) throws SException {
        // Order matters: null and the empty string are rejected first, with
        // ActAsAssertionReferenceIsNull. A whitespace-only string is not empty, so it goes on to
        // URI parsing.
        if (actAsReference == null || ((actAsReference instanceof String) && ((String) actAsReference).length() == 0)) {
            throw new SException(SExceptionInfoWST.ActAsAssertionReferenceIsNull, "STSRstClient");
        } else if (actAsReference instanceof Assertion) {
            // only URI or String references are accepted as act-as reference
            throw new SException(SExceptionInfoWST.WrongAssertionReferenceObjectType,
                    actAsReference.getClass().getName() + " not support - only URI or String is allowed",
                    "STSRstClient");
        } else if (actAsReference instanceof WrappedSAMLAssertion) {
            // A wrapped assertion is rejected in the same way as a plain Assertion, and the
            // message names the rejected class.
            throw new SException(SExceptionInfoWST.WrongAssertionReferenceObjectType,
                    actAsReference.getClass().getName() + " not support - only URI or String is allowed",
                    "STSRstClient");
        } else if (actAsReference instanceof URI) {
            // A URI is stored as given, with no further check.
            wstCtx.setActAsWSSEReference((URI) actAsReference);
        } else if (actAsReference instanceof String) {
            try {
                // A string is parsed into a URI. For example "#abc" parses as a fragment-only
                // reference, while a string containing a space fails and is reported as
                // WrongUriSyntaxForRSTR.
                wstCtx.setActAsWSSEReference(new URI((String) actAsReference));
            } catch (URISyntaxException e) {
                throw new SException(SExceptionInfoWST.WrongUriSyntaxForRSTR, e.getMessage(), "STSRstClient", e);
            }
        } else {
            // Any other type gets the same error code as assertions, but the message holds only
            // the class name.
            throw new SException(
                    SExceptionInfoWST.WrongAssertionReferenceObjectType,
                    actAsReference.getClass().getName(),
                    "STSRstClient");
        }
    }


    // IssueService
    public Element createIssueServiceAssertionElem() throws SException {
        // A service assertion request takes no input, so the only failure reported here comes from
        // building the element.
        return buildElementFromContext(
                createIssueServiceAssertionContext(),
                SExceptionInfoSTS.UnableToCreateIssueServiceRST);
    }

    public WSTrustContext createIssueServiceAssertionContext() {
        // The claims set stays empty but is still attached, so the context carries a claims
        // object.
        ElgaClaims claims = new ElgaClaims();

        WSTrustContext wstCtx = new WSTrustContext();
        wstCtx.setTokenType(WSTClaimTSConstants.URI_TokenType_SERVICE_ASSERTION);
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
        wstCtx.setClaims(claims);
        wstCtx.setDialect("urn:tiani-spirit:bes:2013:claims");
        return wstCtx;
    }


    /*************************************************************************************
     * C A N C E L
     * The following methods create Cancel requests for the STS.
     */


    public Element createCancelAssertionElem(URI tokenTypeToCancel, Object assertionToCancel) throws SException {
        // Cancel, validate and renew follow one pattern and differ only in which target setter and
        // request type they use.
        return buildElementFromContext(
                createCancelAssertionContext(tokenTypeToCancel, assertionToCancel),
                SExceptionInfoSTS.UnableToCreateCancelAssertionRST);
    }

    public WSTrustContext createCancelAssertionContext(URI tokenTypeToCancel, Object assertionToCancel) throws SException {

        WSTrustContext wstCtx = new WSTrustContext();
        // An Assertion is set as the target object itself, and a WrappedSAMLAssertion is unwrapped
        // to its inner assertion first.
        if (assertionToCancel instanceof Assertion) {
            wstCtx.setCancelTarget(assertionToCancel);
        } else if (assertionToCancel instanceof WrappedSAMLAssertion) {
            wstCtx.setCancelTarget(((WrappedSAMLAssertion) assertionToCancel).assertion());
        } else {
            // Anything else is taken as a string reference. A non-String object makes the cast
            // throw ClassCastException rather than SException, and null passes the cast and
            // becomes the reference value.
            TokenReference assRef = new TokenReference();
            assRef.setReference((String) assertionToCancel);
            wstCtx.setCancelTarget(assRef);
        }

        // The token type is not checked, so a null goes into the context unchanged. No claims or
        // dialect are set for cancel.
        wstCtx.setTokenType(tokenTypeToCancel);
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeCancel);
        return wstCtx;
    }


    /*************************************************************************************
     * V A L I D A T E
     * The following methods create Validate requests for the STS.
     */

    public Element createValidateAssertionElem(URI tokenTypeToValidate, Object assertionToValidate) throws SException {
        return buildElementFromContext(
                createValidateAssertionContext(tokenTypeToValidate, assertionToValidate),
                SExceptionInfoSTS.UnableToCreateValidateAssertionRST);
    }

    public WSTrustContext createValidateAssertionContext(URI tokenTypeToValidate, Object assertionToValidate) throws SException {

        WSTrustContext wstCtx = new WSTrustContext();
        // Handles the same three target cases as cancel: the assertion itself, an unwrapped
        // wrapper, or a string reference.
        if (assertionToValidate instanceof Assertion) {
            wstCtx.setValidateTarget(assertionToValidate);
        } else if (assertionToValidate instanceof WrappedSAMLAssertion) {
            wstCtx.setValidateTarget(((WrappedSAMLAssertion) assertionToValidate).assertion());
        } else {
            TokenReference assRef = new TokenReference();
            assRef.setReference((String) assertionToValidate);
            wstCtx.setValidateTarget(assRef);
        }

        // Only the target, the token type and the validate request type are set.
        wstCtx.setTokenType(tokenTypeToValidate);
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeValidate);
        return wstCtx;
    }


    /*************************************************************************************
     * R E N E W
     * The following methods create Renew requests for the STS.
     */

    public Element createReNewAssertionElem(URI tokenTypeToRenew, Object assertionToRenew) throws SException {
        return buildElementFromContext(
                createReNewAssertionContext(tokenTypeToRenew, assertionToRenew),
                SExceptionInfoSTS.UnableToCreateReNewAssertionRST);
    }

    public WSTrustContext createReNewAssertionContext(URI tokenTypeToRenew, Object assertionToRenew) throws SException {

        WSTrustContext wstCtx = new WSTrustContext();
        // Target handling matches cancel and validate; the chosen object becomes the renew target.
        if (assertionToRenew instanceof Assertion) {
            wstCtx.setRenewTarget(assertionToRenew);
        } else if (assertionToRenew instanceof WrappedSAMLAssertion) {
            wstCtx.setRenewTarget(((WrappedSAMLAssertion) assertionToRenew).assertion());
        } else {
            TokenReference assRef = new TokenReference();
            assRef.setReference((String) assertionToRenew);
            wstCtx.setRenewTarget(assRef);
        }

        // As with cancel, a null token type is not caught here.
        wstCtx.setTokenType(tokenTypeToRenew);
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeRenew);
        return wstCtx;
    }

    // IssueUser1Assertion
    public Element createIssueUser1AssertionElem() throws SException {
        // Takes no input; its own error code is used only if building the element fails.
        return buildElementFromContext(
                createIssueUser1AssertionContext(),
                SExceptionInfoSTS.UnableToCreateIssueUser1RST);
    }

    public WSTrustContext createIssueUser1AssertionContext() {
        ElgaClaims claims = new ElgaClaims();

        WSTrustContext wstCtx = new WSTrustContext();
        // Differs from the service and mandate1 builders only in its token type: the claims stay
        // empty and the dialect is fixed.
        wstCtx.setTokenType(WSTClaimTSConstants.URI_TokenType_USER1_ASSERTION);
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
        wstCtx.setClaims(claims);
        wstCtx.setDialect("urn:tiani-spirit:bes:2013:claims");
        return wstCtx;
    }

    // GenericIssue
    public Element createGenericIssueElem(
            String dialect,
            URI tokenType,
            ElgaClaims claims,
            DateTime created, DateTime expires) throws SException {
        // Every argument goes through to the context unchecked, so the caller is responsible for a
        // usable dialect, token type and claims.
        return buildElementFromContext(
                createGenericIssue(dialect, tokenType, claims, created, expires),
                SExceptionInfoSTS.UnableToCreateIssueGenericRST);
    }

    public WSTrustContext createGenericIssue(
            String dialect,
            URI tokenType,
            ElgaClaims claims,
            DateTime created, DateTime expires) {

        // Nothing is validated here. Only the two times are skipped when null; a null dialect,
        // token type or claims set is stored as given.
        WSTrustContext wstCtx = new WSTrustContext();
        wstCtx.setTokenType(tokenType);
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
        wstCtx.setClaims(claims);
        wstCtx.setDialect(dialect);
        if (created != null) wstCtx.setCreated(created);
        if (expires != null) wstCtx.setExpires(expires);
        return wstCtx;
    }

    // IssueMandate1Assertion
    public Element createIssueMandate1AssertionElem() throws SException {
        return buildElementFromContext(
                createIssueMandate1AssertionContext(),
                SExceptionInfoSTS.UnableToCreateIssueMandate1RST);
    }

    public WSTrustContext createIssueMandate1AssertionContext() {
        ElgaClaims claims = new ElgaClaims();

        WSTrustContext wstCtx = new WSTrustContext();
        // Same empty claims and fixed dialect as the user1 and service builders, with the mandate1
        // token type.
        wstCtx.setTokenType(WSTClaimTSConstants.URI_TokenType_MANDATE1_ASSERTION);
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
        wstCtx.setClaims(claims);
        wstCtx.setDialect("urn:tiani-spirit:bes:2013:claims");
        return wstCtx;
    }

    /**
     * Builds the context inline rather than through a separate ...Context method, and takes the
     * token type as a string.
     */
    public Element createIssueGenericElem(String tokenType, DateTime created, DateTime expires) throws SException {
        ElgaClaims claims = new ElgaClaims();

        WSTrustContext wstCtx = new WSTrustContext();
        try {
            // A syntax error is reported as NOValidURIFormat from SExceptionInfo rather than from
            // SExceptionInfoWST. A null string makes the URI constructor throw
            // NullPointerException.
            wstCtx.setTokenType(new URI(tokenType));
        } catch (URISyntaxException e) {
            throw new SException(SExceptionInfo.NOValidURIFormat, e.getMessage(), "STSRstRstrClient", e);
        }
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
        wstCtx.setClaims(claims);
        // Claims stay empty and the dialect is fixed, so only the token type and times vary
        // between calls.
        wstCtx.setDialect("urn:tiani-spirit:bes:2013:claims");
        if (created != null) wstCtx.setCreated(created);
        if (expires != null) wstCtx.setExpires(expires);
        // Any failure while building the element is reported as UnableToCreateIssueGenericRST, the
        // same code createGenericIssueElem uses.
        return buildElementFromContext(
                wstCtx,
                SExceptionInfoSTS.UnableToCreateIssueGenericRST);
    }


}
