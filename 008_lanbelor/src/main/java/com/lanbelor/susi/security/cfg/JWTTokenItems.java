/*
 * Lists the standard JWT claims with their claim names, and finds a constant either by its Java
 * name or by its claim name.
 */
package com.lanbelor.susi.security.cfg;

import java.util.function.Function;
import java.util.stream.Stream;

public enum JWTTokenItems {
	
	Issuer("iss"),
	Subject("sub"),
	ClientId("client_id"),
	Audience("aud"),
	JTI("jti"),
	Expiration("exp"),
	Scope("scope"),
	NBF("nbf"),
	IAT("iat");
	
	private String attribute;

	private JWTTokenItems(String attribute)
	{
		this.attribute = attribute;
	}

	public String getAttribute()
	{
		return attribute;
	}
	
	public static JWTTokenItems forName(String value) {
		return filter(Enum::name, value);
	}
	
	public static JWTTokenItems forAttribute(String value) {
		return filter(JWTTokenItems::getAttribute, value);
	}

	private static JWTTokenItems filter(Function<JWTTokenItems, String> valueSupplier,
			String value) {
		// Both lookups compare case-insensitively, so 'issuer' and 'ISS' both give Issuer. No
		// match, including a null value, returns null.
		return Stream.of(values()).filter(x -> valueSupplier.apply(x).equalsIgnoreCase(value))
				.findAny().orElse(null);
	}
}
