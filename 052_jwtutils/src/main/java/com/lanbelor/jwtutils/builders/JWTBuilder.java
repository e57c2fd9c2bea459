package com.lanbelor.jwtutils.builders;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Builds a JWT from a SessionContext and signs it (RS256) with the context's credentials. A token
 * gets a random jti when the context has none.
 */
public class JWTBuilder
{
	private final DecodedJWT decodedJwt;

	public JWTBuilder(SessionContext ctx)
	{
		Map<String, Object> claims = new LinkedHashMap<String, Object>();
		for (JWTAttribute<?> attribute : ctx.getAttributes())
			claims.put(attribute.name, attribute.claimValue(ctx.iheIUAExtension));

		JWTCreator.Builder builder = JWT.create()
				.withPayload(ctx.iheIUAExtension ? Map.of("extensions", Map.of("ihe_iua", claims)) : claims)
				.withJWTId(ctx.getJwtId().orElseGet(() -> UUID.randomUUID().toString()));
		ctx.getIssuer().ifPresent(builder::withIssuer);
		ctx.getSubject().ifPresent(builder::withSubject);
		ctx.getAudience().ifPresent(builder::withAudience);
		ctx.getIssuedAt().ifPresent(builder::withIssuedAt);
		ctx.getNotBefore().ifPresent(builder::withNotBefore);
		ctx.getExpirationTime().ifPresent(builder::withExpiresAt);

		decodedJwt = JWT.decode(builder.sign(ctx.credentials.getAlgorithm()));
	}

	public DecodedJWT getDecodedJwt()
	{
		return decodedJwt;
	}
}
