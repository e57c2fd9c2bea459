/*
 * Validates an incoming JWT in a fixed order. It decodes the token, finds signing credentials by
 * issuer and key ID, and verifies the token with an optional time tolerance. It then optionally
 * requires the default claims, runs the configured value validators, and finally asks the
 * introspection checker when one exists. Each rejection is reported as a TokenValidationException
 * with an HTTP status, which is 401 unless a value validator supplies another code; the
 * constructor sets all state once and the validation methods only read it.
 */
package com.lanbelor.susi.security.jwt;

import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.exception.SException;
import com.lanbelor.jwtutils.builders.JWTAttribute;
import com.lanbelor.jwtutils.builders.JWTValidationException;
import com.lanbelor.jwtutils.builders.JWTValidator;
import com.lanbelor.jwtutils.builders.RSACredentials;
import com.lanbelor.jwtutils.builders.SessionContext;
import com.lanbelor.security.configuration.IdentityManagement;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.security.jwt.handler.CredentialsHolder;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;
import java.util.Optional;

public class JWTValidationManager
{
	/**
	 * Tolerance applied to expiration, issued-at and not-before alike. Only a value above zero is
	 * used, so the default -1 or zero keeps the validator's own behaviour.
	 */
	private int                 samlValidationTimeDrift    = -1;
	private CredentialsHolder   credentialsHolder          = null;
	private IntrospectionChecker introspectionChecker      = null;
	private boolean             validateDefaultAttributes  = true;
	private List<ValueValidator> valuesToValidate          = null;
	
	public JWTValidationManager(IdentityManagement identityManagement, TrustStoreCfg defaultTrustStrore, SusiBaseCacheProvider credentialsCache, SusiBaseCacheProvider introspectionStatusCache, int samlValidationTimeDrift, boolean validateDefaultAttributes, List<ValueValidator> valuesToValidate) throws Exception
	{
		credentialsHolder = new CredentialsHolder(identityManagement, defaultTrustStrore, credentialsCache);
		
		// Introspection is checked only when both an identity management and a status cache are
		// supplied.
		if (introspectionStatusCache != null && identityManagement != null)
			introspectionChecker = new IntrospectionChecker(identityManagement, introspectionStatusCache);
		
		this.samlValidationTimeDrift   = samlValidationTimeDrift;
		this.validateDefaultAttributes = validateDefaultAttributes;
		this.valuesToValidate          = valuesToValidate;
	}

	/**
	 * A token that cannot be decoded is logged and rethrown as an IllegalStateException, not as a
	 * TokenValidationException. A null token fails inside WrappedJWTToken with a
	 * NullPointerException that is not caught here.
	 */
	public void validateToken(String token, STL stl) throws TokenValidationException, SException
	{
		WrappedJWTToken wrappedJWTToken = null;
		
		try
		{
			wrappedJWTToken = new WrappedJWTToken(token, stl);
		}
		catch (JWTDecodeException e)
		{
			stl.error("Invalid token received, unable to decode", e);
			throw new IllegalStateException("Invalid token received, unable to decode.", e);
		}
		
		validateToken(wrappedJWTToken, stl);
		
	}
	public void validateToken(WrappedJWTToken token, STL stl) throws TokenValidationException, SException
	{
		RSACredentials certs = null;
		DecodedJWT decodedToken = token.getDecodedToken();
		String kid = decodedToken.getKeyId();
		String issuer = decodedToken.getIssuer();
		// Credentials are found from the token's issuer and kid header before the signature is
		// checked, and no match rejects the token with 401.
		certs = credentialsHolder.getCredentials(issuer, kid, stl);
		
		if (certs == null)
			throw new TokenValidationException("Invalid token received", 401);
		
		
		JWTValidator validator = new JWTValidator(certs.getAlgorithm());
		
		stl.info("Used Algorithm:" + certs.getAlgorithm().getName());
		if (samlValidationTimeDrift > 0)
		{
			validator.setToleranceExpireAt(samlValidationTimeDrift);
			validator.setToleranceIssuedAt(samlValidationTimeDrift);
			validator.setToleranceNotBefore(samlValidationTimeDrift);
		}
		
		validator.createVerifier();

		stl.debug("Starting the validation of the token");
		
		SessionContext sc = null;
		try
		{
			sc = validator.validate(token.getDecodedToken().getToken());
		}
		catch (JWTValidationException e)
		{
			stl.error("Invalid token received ", e);
			throw new TokenValidationException("Invalid token received", e, 401);
		}
		if (validateDefaultAttributes)
		{
			stl.info("validateDefaultAttributes Enabled, Validating the default Required Attributes");
			validateDefaults(sc, stl);
		}
		// Value validators read the claims extracted into the wrapped token, not the
		// SessionContext returned by the validator.
		if (valuesToValidate != null && valuesToValidate.size() > 0)
		{
			stl.info("valuesToValidate are not NOT null, Validating the configured Attributes");
			validateValues(token, stl);
		}
		
		stl.debug("Token with id " + decodedToken.getId()
		+ " with exp " + decodedToken.getExpiresAt()
		+ " with audience " + decodedToken.getAudience()
		+ " subject " + decodedToken.getSubject()
		+ " issuer " + issuer
		+ " is VALID");
		
		
		// Runs only after the signature, default claims and values have passed. The second, "NOT
		// revoked" message is logged only when this check returns without throwing.
		if (introspectionChecker != null)
			introspectionChecker.check(decodedToken, true, stl);
		
		stl.debug("Token with id " + decodedToken.getId()
			+ " with exp " + decodedToken.getExpiresAt()
			+ " with audience " + decodedToken.getAudience()
			+ " subject " + decodedToken.getSubject()
			+ " issuer " + issuer
			+ " is VALID and NOT revoked");
	}
	private void validateDefaults(SessionContext sc, STL stl) throws TokenValidationException
	{
		validateAttribute(sc.getIssuer(), "issuer", stl);
		validateAttribute(sc.getSubject(), "subject", stl);
		validateAttribute(sc.getAudience(), "audience", stl);
		validateAttribute(sc.getExpirationTime(), "exp", stl);
		validateAttribute(sc.getJwtId(), "jwtId", stl);
	}
	
	/**
	 * An empty Optional yields a 401 TokenValidationException naming the claim, for example
	 * "Invalid token received, missing jwtId".
	 */
	private static void validateAttribute(Optional<?> value, String name, STL stl) throws TokenValidationException
	{
		try
		{
			value.orElseThrow(() -> new JWTValidationException("Missing " + name + ", required by Table 3.71.4.1.2.1-1"));
		}
		catch (JWTValidationException e)
		{
			stl.error("Invalid token received, missing " + name, e);
			throw new TokenValidationException("Invalid token received, missing " + name, e, 401);
		}
	}

	private void validateValues(WrappedJWTToken token, STL stl) throws TokenValidationException
	{
		if (stl.shouldLog().debug())
			stl.debug("The SAML validation was successful - start to validate the values of the assertion, found '" + valuesToValidate.size() + "' ValueValidators");
		
		if (valuesToValidate.size() > 0)
		{
			stl.startPart(this.getClass(), "validateValues");
			
			try
			{
				for (ValueValidator vv : valuesToValidate)
				{
					try
					{

						// A claim absent from the token is passed to the validator as null, so the
						// validator alone decides whether absence is an error.
						JWTAttribute<?> attribute = token.getAttribute(vv.attribute());
						Object obj = null;
						if (attribute != null)
							obj = attribute.getValue();

						vv.validate(obj, stl);
						stl.info("ValueValidator - attribute '" + vv.attribute() + "' is valid");
					}
					catch (SException e)
					{
						// The status comes from the validator's "errorCode" attribute, with a
						// default of 401. Values outside 400 to 599 fall back to 401, so a
						// configured 302 becomes 401 while 403 is kept. Only SException is caught,
						// and the first failing validator ends the loop.
						int errorCode = vv.getAttrValInt("errorCode", 401);

						if (errorCode < 400 || errorCode > 599)
						{
							stl.warn("Provided errorCode for " + vv.attribute() + " is NOT valid! using default!");
							errorCode = 401;
						}

						throw new TokenValidationException("Invalid token received, invalid " + vv.attribute(), e, errorCode);
					}
				}
			}
			finally
			{
				stl.stopActPart();
			}

			stl.debug("All ValueValidators succeeded");
		}
	}
	
}
