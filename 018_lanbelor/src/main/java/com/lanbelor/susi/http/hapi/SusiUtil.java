/*
 * Turns the Authorization header of a servlet request into a SAML assertion element, and reads
 * per-request objects that earlier processing stored as request attributes. An "IHE-SAML" header
 * carries a Base64 SAML document that is parsed directly. A "Bearer" header carries a JWT whose
 * signature is validated against the TokenValidatorTrustStore; the JWT is then exchanged for a
 * SAML assertion issued by the named token issuer configuration. A successful getAssertion stores
 * the resulting array on the request under ATTRIBUTE_TOKEN, and appendTokenAttributes copies token
 * metadata into an STL log without throwing.
 */
package com.lanbelor.susi.http.hapi;

import com.auth0.jwt.JWT;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.handler.HttpAssertionExtractor;
import com.lanbelor.susi.security.handler.TokenHolder;
import com.lanbelor.susi.security.jwt.JWTTokenContainer;
import com.lanbelor.susi.security.jwt.JWTValidationManager;
import com.lanbelor.susi.security.jwt.WrappedJWTToken;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.security.saml.TokenToSTLAttributesAppender;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.reader.XmlReader;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashSet;

import org.apache.commons.codec.binary.Base64;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Element;

public class SusiUtil
{
	/**
	 * Authorization schemes accepted for each token kind; they are matched case-insensitively, so
	 * "bearer" also selects the JWT path.
	 */
	private static HashSet<String> SAML_TYPES =new HashSet<String>();
	private static HashSet<String> JWT_TYPES =new HashSet<String>();
	static
	{
		SAML_TYPES.add("IHE-SAML");
		JWT_TYPES.add("Bearer");
	}
	public final static String ATTRIBUTE_STL = "STL";
	public final static String ATTRIBUTE_SERVICE = "SUSIServiceCfg";
	public final static String ATTRIBUTE_TOKEN = "TOKEN";

	public static SusiHttpService getServiceCfg(HttpServletRequest httpRequest)
	{
		return (SusiHttpService)httpRequest.getAttribute(ATTRIBUTE_SERVICE);
	}

	/**
	 * Expects an STLSoap already stored on the request under ATTRIBUTE_STL. It reinitialises that
	 * shared instance with only the new action, so every caller for the same request gets the same
	 * log object.
	 */
	public static STLSoap getSTL(String action, HttpServletRequest httpRequest) throws Exception
	{
		STLSoap stl = (STLSoap)httpRequest.getAttribute(ATTRIBUTE_STL);
		stl.reInit(null, null, null, null, new STLAction(action), null);
		return stl;
	}

	/**
	 * Returns a one-element array, or null when no header is sent and isAssertionRequired is
	 * false. The header must split on single spaces into exactly two parts: "Bearer abc" yields
	 * type "Bearer" and token "abc". "Bearer" alone, or "Bearer  abc" with two spaces, throws even
	 * when no assertion is required.
	 */
	public static Element[] getAssertion(boolean isAssertionRequired, String tokenIssuer, HttpServletRequest httpRequest, STL log) throws Exception
	{
		final String authorization = httpRequest.getHeader("Authorization");
		if (authorization==null)
		{
			//Check if assertion is required
			if (isAssertionRequired) throw new Exception("No token provided!");
			return null;
		}
		String[] authParts = authorization.split(" ");
		if (authParts.length!=2)
		{
			throw new Exception("No token provided!");
		}
		final String type = authParts[0];
		final String token = authParts[1];

		Element[] ret = null;
		// Check for SAML
		if (SAML_TYPES.stream().anyMatch(x->x.equalsIgnoreCase(type)))
		{
			// Every failure in this block, including the "No assertion created!" thrown inside it,
			// leaves as "Unable to read assertion!" with the cause attached.
			try
			{
				byte[] documentContent = Base64.decodeBase64(token);
				Element element = new XmlReader().read(documentContent).getDocumentElement();
				if (element==null)
				{
					if (isAssertionRequired) throw new Exception("No assertion created!");
					else
					{
						return null;
					}
				}
				else
				{
					ret = new Element[] {element};
					httpRequest.setAttribute(ATTRIBUTE_TOKEN, ret);
					return ret;
				}
			}
			catch (Exception e) 
			{
				throw new Exception("Unable to read assertion!", e);
			}
		}
		else
			// Check for JWT
			if (JWT_TYPES.stream().anyMatch(x->x.equalsIgnoreCase(type)))
			{
				// The issuer name selects the TokenIssuerCfg in the TokenClient configuration, so
				// it is checked only on the JWT path.
				if (tokenIssuer==null) throw new Exception("TokenIssue cfg is null!");
				Element element = createJWTAssertionFromTokenIssuer(tokenIssuer, token, log);
				if (element==null)
				{
					if (isAssertionRequired) throw new Exception("No assertion created!");
					else
					{
						return null;
					}
				}
				else
				{
					ret = new Element[] {element};
					httpRequest.setAttribute(ATTRIBUTE_TOKEN, ret);
					return ret;
				}
			}
			else
			{
				throw new Exception("Unsupported token type!");
			}
		
	}

	/**
	 * Any exception, such as a malformed token, is only logged at info level, so building the log
	 * never stops the request. A header type outside both sets adds nothing.
	 */
	public static void appendTokenAttributes(HttpServletRequest httpRequest, STL log)
	{
		try
		{
			TokenHolder holder = HttpAssertionExtractor.extractTokenContent(httpRequest::getHeader, log);
			if (holder==null)
			{
				log.info("No Token to include in STL, do nothing");
				return;
			}
			if (SAML_TYPES.stream().anyMatch(x->x.equalsIgnoreCase(holder.getType())))
			{
				(new TokenToSTLAttributesAppender()).appendMetadata(log, new XmlReader().read(Base64.decodeBase64(holder.getToken())).getDocumentElement());
			}
			else
				if (JWT_TYPES.stream().anyMatch(x->x.equalsIgnoreCase(holder.getType())))
				{
					(new TokenToSTLAttributesAppender()).appendMetadata(log, new WrappedJWTToken(holder.getToken(), log));
				}
		}
		catch (Exception e)
		{
			log.info("Unable to extract Token to include in STL, do nothing.");
		}
	}

	/**
	 * Puts the decoded and validated token into a JWTTokenContainer, caches it under
	 * "JWTTokenContainer" in a fresh transaction data object, and hands that object to
	 * TokenIssuerUtil to build the assertion.
	 */
	private static Element createJWTAssertionFromTokenIssuer(String tokenIssuer, String base64JWT, STL log) throws Exception
	{
		SUSICfgAccess cfg = new SUSICfgAccess("TokenClient");
		SusiCfg tokenConfiguration = (SusiCfg) cfg.cs();
		TokenIssuerCfg tic=(TokenIssuerCfg) tokenConfiguration.getCINotNull(tokenIssuer);
		WrappedJWTToken wrappedJWTToken = new WrappedJWTToken(JWT.decode(base64JWT), log);
		// the signature is checked with the keys of the TokenValidatorTrustStore, the store the tokens are validated against
		wrappedJWTToken.validated(true);
		// Runs after validated(true) and before valid(true); an exception here propagates out of
		// getAssertion, and no assertion is issued.
		new JWTValidationManager(null, (TrustStoreCfg) tokenConfiguration.filter().findObject("TokenValidatorTrustStore", true), null, null, -1, false, null)
				.validateToken(wrappedJWTToken, log);
		wrappedJWTToken.valid(true);
		JWTTokenContainer container = new JWTTokenContainer();
		container.add(wrappedJWTToken);

		SusiTransactionData data = (new SusiTransactionDataImpl() {
		});
		data.storeCachedObject("JWTTokenContainer", container);
		
		TokenIssuerUtil issuerUtil = new TokenIssuerUtil(tic, data, log);
		
		Assertion assertion = issuerUtil.createAssertion();
		return SAML2Utilities.toElement(assertion);
	}
	
}
