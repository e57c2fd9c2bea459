/*
 * Copies organization and user details from a JWT token or a SAML assertion into an STL log
 * object. Each public overload logs and returns on a null input, then reads two organization
 * values and two user values through a silentExtract helper that turns any extraction failure into
 * null. An STLOrganization or STLUser is set on the STL only when at least one of its two values
 * was found; otherwise the STL keeps what it had.
 */
package com.lanbelor.susi.security.saml;

import com.lanbelor.generalpurpose.utils.java.CheckedBiFunction;
import com.lanbelor.generalpurpose.utils.java.CheckedFunction;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.susi.security.jwt.WrappedJWTToken;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLOrganization;
import com.lanbelor.translog.log.obj.STLUser;

import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Element;

/**
 * Appends organization and user attributes taken from JWT tokens or SAML assertions to the STL
 * 
 */
public class TokenToSTLAttributesAppender
{
	private static final String ORGANIZATION_ID_ATTRIBUTE = "subject_organization_id";

	private static final String ORGANIZATION_NAME_ATTRIBUTE = "subject_organization";

	private static final String USER_NAME_ATTRIBUTE = "subject_name";

	private static final String USER_ID_ATTRIBUTE = "subject_name";

	public TokenToSTLAttributesAppender()
	{
	}

	/**
	 * Each attribute constant is passed to WrappedJWTToken.getAttributeValue as the lookup key, so
	 * the constant's text is the claim name read from the token.
	 */
	public void appendMetadata(STL stl, WrappedJWTToken jwtToken)
	{
		if (jwtToken == null)
		{
			stl.info("TokenToSTLAttributesAppender.appendMetadata: Token is null, do nothing");
			return;
		}
		// Organization
		String organizationName = silentExtract(WrappedJWTToken::getAttributeValue, jwtToken, stl,
				ORGANIZATION_NAME_ATTRIBUTE);
		String organizationID = silentExtract(WrappedJWTToken::getAttributeValue, jwtToken, stl,
				ORGANIZATION_ID_ATTRIBUTE);
		// Either value alone is enough: with only an ID found the organization is built as (id,
		// null), and with neither found setOrganization is not called at all.
		if (organizationID != null || organizationName != null)
		{
			STLOrganization org = new STLOrganization(organizationID, organizationName);
			stl.setOrganization(org);
		}
		// User
		String userName = silentExtract(WrappedJWTToken::getAttributeValue, jwtToken, stl,
				USER_NAME_ATTRIBUTE);
		String userID = silentExtract(WrappedJWTToken::getAttributeValue, jwtToken, stl,
				USER_ID_ATTRIBUTE);
		if (userID != null || userName != null)
		{
			STLUser usr = new STLUser(userID, userName);
			stl.setUser(usr);
		}
	}

	/**
	 * Any exception while parsing, including a ClassCastException when the parsed object is not an
	 * Assertion, is logged and swallowed, so a bad element never fails the caller.
	 */
	public void appendMetadata(STL stl, Element assertionElement)
	{
		if (assertionElement == null)
		{
			stl.info("TokenToSTLAttributesAppender.appendMetadata: Assertion is null, do nothing");
			return;
		}
		try
		{
			Assertion assertion = (Assertion) SAML2Utilities.fromElement(assertionElement);
			appendMetadata(stl, assertion);
		}
		catch (Exception e)
		{
			stl.info(
					"TokenToSTLAttributesAppender.appendMetadata: Assertion can not be read, do nothing");
		}
	}

	/**
	 * Unlike the JWT overload, each value has its own SAML2Utilities extractor and the quoted
	 * strings are only log labels; the user name is read from the subject through a lambda, so any
	 * exception in that chain is caught by silentExtract.
	 */
	public void appendMetadata(STL stl, Assertion assertion)
	{
		if (assertion == null)
		{
			stl.info("TokenToSTLAttributesAppender.appendMetadata: Assertion is null, do nothing");
			return;
		}
		// Organization
		String organizationName = silentExtract(SAML2Utilities::getOrganization, assertion, stl,
				"Organization Name");
		String organizationID = silentExtract(SAML2Utilities::getOrganizationID, assertion, stl,
				"Organization ID");
		if (organizationID != null || organizationName != null)
		{
			STLOrganization org = new STLOrganization(organizationID, organizationName);
			stl.setOrganization(org);
		}
		// User
		String userName = silentExtract(
				input -> SAML2Utilities.getSubjectSPProvidedIDValue(input.getSubject()), assertion,
				stl, "User Name");
		String userID = silentExtract(SAML2Utilities::getXSPASubject, assertion, stl, "User ID");
		if (userID != null || userName != null)
		{
			STLUser usr = new STLUser(userID, userName);
			stl.setUser(usr);
		}
	}

	/**
	 * Logs before and after the call and returns null when the extractor throws; every exception
	 * type is caught, so callers only see a value or null.
	 */
	private String silentExtract(CheckedFunction<Assertion, String> extractor, Assertion assertion,
			STL stl, final String attributeName)
	{
		String ret = null;
		try
		{
			stl.info("Extracting attribute: " + attributeName + " for logging");
			ret = (extractor).apply(assertion);
		}
		catch (Exception e)
		{
			stl.info("No Value could be extracted for =" + attributeName);
		}
		stl.info("Value: " + ret + " for attribute " + attributeName + " extracted");
		return ret;
	}

	/**
	 * Here attributeName labels the log lines and is also passed as the second argument to the
	 * extractor, which for appendMetadata is the token attribute key.
	 */
	private String silentExtract(CheckedBiFunction<WrappedJWTToken, String, String> extractor,
			WrappedJWTToken token, STL stl, final String attributeName)
	{
		String ret = null;
		try
		{
			stl.info("Extracting attribute: " + attributeName + " for logging");
			ret = (extractor).apply(token, attributeName);
		}
		catch (Exception e)
		{
			stl.info("No Value could be extracted for =" + attributeName);
		}
		stl.info("Value: " + ret + " for attribute " + attributeName + " extracted");
		return ret;
	}
}
