/*
 * The tolerance setters only store values; createVerifier reads them once into the verifier, so a
 * later change takes effect only after another createVerifier. Because the verifier field starts
 * as null, validate needs createVerifier to have run first. A verified token becomes a new
 * SessionContext: the registered claims fill its fields, and every other claim becomes an
 * attribute through JWTAttribute.fromClaimValue.
 */
package com.lanbelor.jwtutils.builders;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.RegisteredClaims;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Verifies the signature and the times (exp, iat, nbf) of a JWT and gives back its content as a
 * SessionContext. The tolerances are in milliseconds, like the SAML time drift; values of 0 or
 * less mean none.
 */
public class JWTValidator
{
	/**
	 * These names are left out of the attributes because validate copies them into SessionContext
	 * fields.
	 */
	private static final Set<String> REGISTERED_CLAIMS = Set.of(RegisteredClaims.ISSUER, RegisteredClaims.SUBJECT, RegisteredClaims.AUDIENCE,
			RegisteredClaims.EXPIRES_AT, RegisteredClaims.NOT_BEFORE, RegisteredClaims.ISSUED_AT, RegisteredClaims.JWT_ID);

	private final Algorithm algorithm;
	/**
	 * Kept in milliseconds and converted only in createVerifier.
	 */
	private int             toleranceExpireAt  = 0;
	private int             toleranceIssuedAt  = 0;
	private int             toleranceNotBefore = 0;
	private JWTVerifier     verifier           = null;

	public JWTValidator(Algorithm algorithm)
	{
		this.algorithm = algorithm;
	}

	public void setToleranceExpireAt(int toleranceExpireAt)
	{
		this.toleranceExpireAt = toleranceExpireAt;
	}

	public void setToleranceIssuedAt(int toleranceIssuedAt)
	{
		this.toleranceIssuedAt = toleranceIssuedAt;
	}

	public void setToleranceNotBefore(int toleranceNotBefore)
	{
		this.toleranceNotBefore = toleranceNotBefore;
	}

	public void createVerifier()
	{
		// Each tolerance becomes whole seconds, rounded up by seconds().
		verifier = JWT.require(algorithm)
				.acceptExpiresAt(seconds(toleranceExpireAt))
				.acceptIssuedAt(seconds(toleranceIssuedAt))
				.acceptNotBefore(seconds(toleranceNotBefore))
				.build();
	}

	public SessionContext validate(String token) throws JWTValidationException
	{
		DecodedJWT jwt;
		try
		{
			jwt = verifier.verify(token);
		}
		catch (JWTVerificationException e)
		{
			// The exception offers only a message constructor, so initCause keeps the specific
			// library exception, such as an expired-token one, as the cause.
			JWTValidationException ex = new JWTValidationException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}

		SessionContext ctx = new SessionContext();
		ctx.setIssuer(Optional.ofNullable(jwt.getIssuer()));
		ctx.subject = Optional.ofNullable(jwt.getSubject());
		// Only the first audience is kept; with several audiences, the rest are lost.
		ctx.setAudience(Optional.ofNullable(jwt.getAudience()).flatMap(a -> a.stream().findFirst()));
		ctx.setIssuedAt(Optional.ofNullable(jwt.getIssuedAt()));
		ctx.setNotBefore(Optional.ofNullable(jwt.getNotBefore()));
		ctx.setExpirationTime(Optional.ofNullable(jwt.getExpiresAt()));
		ctx.jwtId = Optional.ofNullable(jwt.getId());

		// An extensions claim whose ihe_iua entry is a map sets the flag and turns each entry of
		// that map into an attribute; its other entries are not kept.
		jwt.getClaims().forEach((name, claim) -> {
			if ("extensions".equals(name) && claim.asMap() != null && claim.asMap().get("ihe_iua") instanceof Map<?, ?> iua)
			{
				ctx.setIheIUAExtension(true);
				iua.forEach((key, value) -> ctx.getAttributes().add(JWTAttribute.fromClaimValue((String) key, value)));
			}
			else if (!REGISTERED_CLAIMS.contains(name))
				ctx.getAttributes().add(JWTAttribute.fromClaimValue(name, claim.as(Object.class)));
		});
		return ctx;
	}

	private static long seconds(int milliseconds)
	{
		// Rounds up, for example 1500 ms to (1500+999)/1000 = 2 s and 1 ms to 1 s; 0 or a negative
		// value gives 0.
		return milliseconds <= 0 ? 0 : (milliseconds + 999) / 1000;
	}
}
