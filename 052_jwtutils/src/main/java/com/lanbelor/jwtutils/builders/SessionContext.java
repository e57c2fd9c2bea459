/*
 * A mutable holder shared by JWTValidator, which fills it from a verified token, and JWTBuilder,
 * which reads it to write and sign one. Subject and jwtId have no public setter; code in this
 * package assigns their package-private fields directly. Each Optional starts empty, and
 * JWTBuilder writes only the present ones, using a random jti when jwtId is empty.
 */
package com.lanbelor.jwtutils.builders;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

/**
 * The content of a JWT: the registered claims, the other claims as attributes and, to build one,
 * the signing credentials. With the IHE IUA extension the attributes go under extensions.ihe_iua.
 */
public class SessionContext
{
	/**
	 * Chooses both the payload shape in JWTBuilder and the shape of each coded attribute.
	 */
	boolean                         iheIUAExtension = false;
	/**
	 * JWTBuilder calls getAlgorithm on this, so setCredentials must come before building.
	 */
	RSACredentials                  credentials     = null;
	Optional<String>                subject         = Optional.empty();
	Optional<String>                jwtId           = Optional.empty();
	private Optional<String>        issuer          = Optional.empty();
	private Optional<String>        audience        = Optional.empty();
	private Optional<Date>          issuedAt        = Optional.empty();
	private Optional<Date>          notBefore       = Optional.empty();
	private Optional<Date>          expirationTime  = Optional.empty();
	/**
	 * getAttributes returns this list itself, so callers add to it directly. JWTBuilder puts the
	 * attributes into a LinkedHashMap, so when two share a name, the later value wins but keeps
	 * the position of the first.
	 */
	private final List<JWTAttribute>    attributes      = new LinkedList<JWTAttribute>();

	public void setIheIUAExtension(boolean iheIUAExtension)
	{
		this.iheIUAExtension = iheIUAExtension;
	}

	public void setCredentials(RSACredentials credentials)
	{
		this.credentials = credentials;
	}

	public Optional<String> getSubject()
	{
		return subject;
	}

	public Optional<String> getJwtId()
	{
		return jwtId;
	}

	public Optional<String> getIssuer()
	{
		return issuer;
	}

	public void setIssuer(Optional<String> issuer)
	{
		this.issuer = issuer;
	}

	public Optional<String> getAudience()
	{
		return audience;
	}

	public void setAudience(Optional<String> audience)
	{
		this.audience = audience;
	}

	public Optional<Date> getIssuedAt()
	{
		return issuedAt;
	}

	public void setIssuedAt(Optional<Date> issuedAt)
	{
		this.issuedAt = issuedAt;
	}

	public Optional<Date> getNotBefore()
	{
		return notBefore;
	}

	public void setNotBefore(Optional<Date> notBefore)
	{
		this.notBefore = notBefore;
	}

	public Optional<Date> getExpirationTime()
	{
		return expirationTime;
	}

	public void setExpirationTime(Optional<Date> expirationTime)
	{
		this.expirationTime = expirationTime;
	}

	public List<JWTAttribute> getAttributes()
	{
		return attributes;
	}
}
