/*
 * Rejects HTTP transactions whose JWT token does not validate against a certificate from the
 * configured trust store. classLoaded reads the accepted token type prefixes once from handler
 * attributes, and execute uses them on each transaction. execute extracts the token, loads the
 * certificate by alias, and builds a validator with the configured time drift. It then checks the
 * signature and requires five claims. Each handled failure sets an HTTP status (500 for trust
 * store problems, 401 for token problems) and stops the transaction with error finalization;
 * success returns CONTINUE.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.jwtutils.builders.JWTValidationException;
import com.lanbelor.jwtutils.builders.JWTValidator;
import com.lanbelor.jwtutils.builders.RSACredentials;
import com.lanbelor.jwtutils.builders.SessionContext;
import com.lanbelor.security.configuration.GenericSecurityConfiguration;
import com.lanbelor.security.configuration.SecurityConfiguration;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;

import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Handler able to perform the JWT token validation
 */
public class JWTValidationHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {
    /**
     * Fallback token types, used when the handler attribute is absent or has no entries.
     */
    private static final List<String> DEFAULT_POSSIBLE_TOKEN_TYPES = Arrays.asList("IHE-JWT", "Bearer");
    private static final String POSSIBLE_TOKEN_TYPES_KEY = "possibleTokenTypes";
    /**
     * Assigned only in classLoaded, so execute depends on classLoaded having run first; until then
     * it is null.
     */
    private List<String> possibleTokenTypes;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // A null array and a zero-length array both select the defaults; an attribute holding only
        // "Bearer" yields a one-element list that replaces both defaults.
        String[] possibleTypes = this.handler().getAttrValStrgA(POSSIBLE_TOKEN_TYPES_KEY);
        if (possibleTypes == null || possibleTypes.length <= 0) {
            this.possibleTokenTypes = DEFAULT_POSSIBLE_TOKEN_TYPES;
        } else {
            this.possibleTokenTypes = Arrays.asList(possibleTypes);
        }
    }

    /**
     * Check that a valid JWT token has been submitted
     */
    @Override
    public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {
        trans.stl().debug("Entering in the method for JWT Validation handler");

        // Only the configured type prefixes are passed to the extractor; the result may be null,
        // which the length log below reports as 0.
        final String token = HttpAssertionExtractor.extractTokenContent(trans, this.possibleTokenTypes).getToken();

        // The token is a credential: only its length is logged
        trans.stl().debug("Token received, length " + (token == null ? 0 : token.length()));

        //Used to configure proper key and alias
        trans.stl().debug("Instantiating the SecurityConfiguration (GenericSecurityConfiguration): performing basic validations");

        //Get the instance of the configuration
        final SecurityConfiguration securityConfiguration = SecurityConfiguration.getInstance();
        final GenericSecurityConfiguration conf = securityConfiguration.getConfiguration();

        // The trust store and alias both come from the same configuration, so the certificate
        // lookup below depends on them matching.
        final KeyStore trustStore = conf.getTrustStore().trustStore();
        final String alias = conf.getTrustStore().trustStoreAlias();

        trans.stl().debug("Using this alias to obtain the certificate" + alias);
        X509Certificate cert = null;

        try {
            // KeyStore.getCertificate returns null when the alias has no entry, so the null check
            // below covers a missing alias separately from a store failure.
            cert = (X509Certificate) trustStore.getCertificate(alias);
        } catch (KeyStoreException e1) {
            trans.stl().error("Unable to obtain a certificate from KeyStore", e1);
            // A trust store failure is a server-side configuration problem, so it answers 500
            // rather than 401.
            trans.data().httpRsp().setStatus(HttpURLConnection.HTTP_INTERNAL_ERROR);
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        }
        if (cert == null) {
            trans.stl().error("Unable to obtain a certificate from with the given alias" + alias);
            trans.data().httpRsp().setStatus(HttpURLConnection.HTTP_INTERNAL_ERROR);
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        }
        // Only the certificate is supplied and the second argument is null; the validator's
        // algorithm is derived from these credentials.
        RSACredentials certs = new RSACredentials(cert, null);

        JWTValidator validator = new JWTValidator(certs.getAlgorithm());
        trans.stl().info("Used Algorithm:" + certs.getAlgorithm().getName());

        // One configured drift value is applied to the expiry, issued-at and not-before checks
        // alike.
        validator.setToleranceExpireAt(conf.getSamlValidationTimeDrift());
        validator.setToleranceIssuedAt(conf.getSamlValidationTimeDrift());
        validator.setToleranceNotBefore(conf.getSamlValidationTimeDrift());

        // Called after the three tolerance setters and before validate.
        validator.createVerifier();

        trans.stl().debug("Starting the validation of the token");
        SessionContext sc = null;
        try {
            // Any JWTValidationException from signature or time checks is treated as a client
            // error and answered with 401.
            sc = validator.validate(token);
        } catch (JWTValidationException e) {
            trans.stl().error("Invalid token received ", e);
            trans.data().httpRsp().setStatus(HttpURLConnection.HTTP_UNAUTHORIZED);
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        }

        // Claims are checked in a fixed order: issuer, subject, audience, exp, jwtId. The first
        // missing claim stops processing with 401, so later claims are never examined.
        String jwtId = null;
        Date exp = null;
        String audience = null;
        String subject = null;
        String issuer = null;
        try {
            // orElseThrow converts an empty Optional into a JWTValidationException so it reaches
            // the same 401 path as the other claim failures.
            issuer = sc.getIssuer().orElseThrow(() -> {
                return new JWTValidationException("Missing issuer, required by Table 3.71.4.1.2.1-1");
            });
        } catch (JWTValidationException e) {
            trans.stl().error("Invalid token received, missing issuer ", e);
            trans.data().httpRsp().setStatus(HttpURLConnection.HTTP_UNAUTHORIZED);
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        }

        try {
            subject = sc.getSubject().orElseThrow(() -> {
                return new JWTValidationException("Missing subject, required by Table 3.71.4.1.2.1-1");
            });
        } catch (JWTValidationException e) {
            trans.stl().error("Invalid token received, missing subject ", e);
            trans.data().httpRsp().setStatus(HttpURLConnection.HTTP_UNAUTHORIZED);
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        }

        try {
            audience = sc.getAudience().orElseThrow(() -> {
                return new JWTValidationException("Missing audience, required by Table 3.71.4.1.2.1-1");
            });
        } catch (JWTValidationException e) {
            trans.stl().error("Invalid token received, missing audience ", e);
            trans.data().httpRsp().setStatus(HttpURLConnection.HTTP_UNAUTHORIZED);
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        }

        try {
            exp = sc.getExpirationTime().orElseThrow(() -> {
                return new JWTValidationException("Missing exp, required by Table 3.71.4.1.2.1-1");
            });
        } catch (JWTValidationException e) {
            trans.stl().error("Invalid token received, missing exp ", e);
            trans.data().httpRsp().setStatus(HttpURLConnection.HTTP_UNAUTHORIZED);
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        }

        try {
            jwtId = sc.getJwtId().orElseThrow(() -> {
                return new JWTValidationException("Missing jwtId, required by Table 3.71.4.1.2.1-1");
            });
        } catch (JWTValidationException e) {
            trans.stl().error("Invalid token received, missing jwtId ", e);
            trans.data().httpRsp().setStatus(HttpURLConnection.HTTP_UNAUTHORIZED);
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        }

        // exp is non-null here because orElseThrow either returned a value or caused an earlier
        // return, so calling toString cannot fail.
        trans.stl().debug("Token with id " + jwtId + " with exp " + exp.toString() + " with audience " + audience + " subject " + subject + " issuer " + issuer + " is VALID");
        // Reached only when the signature and all five required claims are present; the
        // transaction then proceeds.
        return HandlerTerminationCondition.CONTINUE;
    }

}
