/*
 * Wraps a decoded JWT so its claims can be read as text by name and supplied to value resolvers.
 * Construction extracts every claim once into a name-to-attribute map and takes the assertion ID
 * from the "jti" claim, or a random UUID when that claim is absent. attributeText turns fixed,
 * composed and numeric attributes into one string, and getAttributeValue adds dotted access to the
 * parts of composed attributes.
 */
package com.lanbelor.susi.security.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.jwtutils.builders.JWTAttribute;
import com.lanbelor.jwtutils.builders.JWTComposedAttribute;
import com.lanbelor.jwtutils.builders.JWTFixedAttribute;
import com.lanbelor.jwtutils.builders.JWTNumericAttribute;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.WrappedToken;
import com.lanbelor.susi.security.cfg.JWTTokenItems;
import com.lanbelor.susi.security.cfg.resolver.JWTTokenCfgValue;
import com.lanbelor.susi.security.cfg.resolver.JWTTokenResolverRq;
import com.lanbelor.susi.security.cfg.resolver.JWTTokenValueResolver;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class WrappedJWTToken extends WrappedToken
{
	private DecodedJWT                        decodedToken       = null;
	private Map<String, JWTAttribute<?>>      attributes         = null;
	
	public WrappedJWTToken(String token, STL stl) throws JWTDecodeException, SException
	{
		// A null string fails with a NullPointerException before decoding, and malformed text
		// raises a JWTDecodeException from JWT.decode.
		this(JWT.decode(Objects.requireNonNull(token)), stl);
	}
	
	public WrappedJWTToken(DecodedJWT decodedToken, STL stl) throws SException
	{
		super(stl);
		
		this.decodedToken = Objects.requireNonNull(decodedToken);
		this.attributes   = JWTAttributesExtractionUtils.getTokenAttributes(this.decodedToken);
		this.assertionID  = this.getAttributeValue("jti");
		
		if (this.assertionID == null)
			this.assertionID = UUID.randomUUID().toString();
	}

	public String getClaimAttribute(JWTTokenItems item)
	{
		String          ret       = null;
		if (item != null)
		{
			// Fixed, composed and numeric claims are read as text.
			JWTAttribute<?> attribute = attributes.get(item.getAttribute());
			if (attribute != null)
				ret = attributeText(attribute);
		}
		return ret;
	}

	/**
	 * Any other attribute type yields null.
	 */
	private static String attributeText(JWTAttribute<?> content)
	{
		if (content instanceof JWTFixedAttribute)
			return ((JWTFixedAttribute)content).getValue();
		if (content instanceof JWTComposedAttribute)
			return ((JWTComposedAttribute)content).getCode();
		if (content instanceof JWTNumericAttribute)
			return ((JWTNumericAttribute)content).getOriginalValue();
		return null;
	}


	
	public DecodedJWT getDecodedToken()
	{
		return decodedToken;
	}
	
	public Map<String, JWTAttribute<?>> getAttributes()
	{
		return attributes;
	}

	/**
	 * The name is split at the first dot: "role.codesystem" reads the code system of the composed
	 * claim "role", and "a.b.c" asks claim "a" for component "b.c". On a composed claim, "code" or
	 * no component returns the code, "codesystem" and "display" (case-insensitive) return those
	 * parts, and any other component returns null. On other claim types, the component is ignored.
	 */
	public String getAttributeValue(String attribute)
	{
		String ret = null;
		
		String queryAttribute  = attribute;
		String queryComponent = null;
		
		if (attribute.contains("."))
		{
			queryAttribute = attribute.substring(0, attribute.indexOf("."));
			queryComponent = attribute.substring(attribute.indexOf(".")+1, attribute.length());
		}
		
		JWTAttribute<?> content = getAttribute(queryAttribute);
		
		if (content != null)
		{
			if (content instanceof JWTComposedAttribute && queryComponent != null && !"code".equalsIgnoreCase(queryComponent))
			{
				if ("codesystem".equalsIgnoreCase(queryComponent))
				{
					ret = ((JWTComposedAttribute)content).getCodeSystem();
				}
				else if ("display".equalsIgnoreCase(queryComponent))
				{
					ret = ((JWTComposedAttribute)content).getDisplay();
				}
				
			}
			else
			{
				// The value, the code of a composed attribute, or the original text of a numeric one.
				ret = attributeText(content);
			}
		}
		
		return ret;
	}
	
	public JWTAttribute<?> getAttribute(String attribute)
	{
		JWTAttribute<?> ret = null;
		
		if (attributes != null)
			ret = attributes.get(attribute);
			
		return ret;
	}

	public void addValuesResolverValue(String key, String value)
	{
		addValuesResolverValue(key, new JWTTokenCfgValue(value));
	}
	
	/**
	 * A JWTTokenValueResolver reads its claim straight from this token and throws when a mandatory
	 * claim is missing, while a missing optional claim yields null. Any other resolver gets a new
	 * request carrying this token, with "allowInputAssertionReceivedFromSTS" defaulting to true
	 * and "allowInputAssertionUnvalidated" to false.
	 */
	@Override
	public String valuesResolverValueInt(ValueResolverBase resolver, SusiTransactionData data, boolean notNull) throws SException
	{
		String ret = null;
		
		if (resolver instanceof JWTTokenValueResolver)
		{
			JWTAttribute<?> jwtAttribute = attributes.get(((JWTTokenValueResolver)resolver).attribute());
			if (jwtAttribute == null && resolver.isMandatory())
				throw new SException(SExceptionInfoWSSE.ValuesResolverMapOfWrappedAssertionIsNUll, "are SAMLAssertionValue added in the SAMLAssertionIdentification ?", "WrappedSAMLAssertion/");
			ret = jwtAttribute != null ? attributeText(jwtAttribute) : null;
		}
		else
		{
			ret = resolver.resolveValue(data, new JWTTokenResolverRq(resolver.getAttrValBool("allowInputAssertionReceivedFromSTS", true), resolver.getAttrValBool("allowInputAssertionUnvalidated", false), this, null), stl);
		}
		return ret;
	}
	
	/**
	 * Returns null for a null list and an empty array for an empty list. Otherwise it returns the
	 * compact token strings in list order.
	 */
	public static String[] toTokenArray(List<WrappedJWTToken> list) throws SException
	{
		if (list == null) return null;
		List<String>                    contentList     = new ArrayList<String>();
		
		for (WrappedJWTToken wa : list)
		{
			contentList.add(wa.getDecodedToken().getToken());
		}
		
		return contentList.toArray(new String[contentList.size()]);
	}
}
