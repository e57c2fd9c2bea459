/*
 * Decodes an HTTP Basic credential from the request into a WS-Security UsernameToken and keeps it
 * in the transaction data for later handlers. classLoaded fixes the accepted authorization schemes
 * once, and execute relies on that list. execute extracts the token, splits user and password,
 * adds the token to the shared UserNameTokenContainer cached under that class's simple name, and
 * records the user name separately. Any failure other than an SException surfaces as a
 * GenericProcessingException, and on success the handler chain continues.
 */
package com.lanbelor.susi.security.jwt.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.security.handler.HttpAssertionExtractor;
import com.lanbelor.susi.security.handler.TokenHolder;
import com.lanbelor.susi.security.saml.UserNameTokenContainer;
import com.lanbelor.xml.creation.XmlCreator;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.wss4j.dom.message.token.UsernameToken;

public class BasicAuthExtractionHandler extends
		SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

	/**
	 * Used when the handler configuration gives no possibleTokenTypes values.
	 */
	private static final List<String> DEFAULT_POSSIBLE_TOKEN_TYPES = Arrays
			.asList("Basic");

	private static final String POSSIBLE_TOKEN_TYPES_KEY = "possibleTokenTypes";

	private List<String> possibleTokenTypes;

	private static final String USERNAME_CACHE_KEY = "BasicAuthUsername";

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();

		String[] possibleTypes = handler().getAttrValStrgA(
				POSSIBLE_TOKEN_TYPES_KEY);

		// A null or zero-length attribute array falls back to the single "Basic" scheme; otherwise
		// the configured list replaces the default rather than adding to it.
		possibleTokenTypes = (possibleTypes != null && possibleTypes.length > 0) ? Arrays
				.asList(possibleTypes) : DEFAULT_POSSIBLE_TOKEN_TYPES;
	}

	@Override
	public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans)
			throws SException {
		trans.stl().debug("Entering in the method for JWT Validation handler");
		try {
			// Extract the token
			TokenHolder tokenHolder = HttpAssertionExtractor
					.extractTokenContent(trans, possibleTokenTypes);

			// new String(byte[]) decodes the bytes with the platform default charset.
			String decoded = new String(Base64.decodeBase64(tokenHolder.getToken()));
			// Only the first colon separates user name and password
			String[] credentials = decoded.split(":", 2);
			
			// wss4j's UsernameToken needs an owning DOM document, so a throwaway one is created;
			// the PasswordText type keeps the password as given rather than digesting it.
			UsernameToken token = new UsernameToken(false, XmlCreator.createDocument("DummyDocument"),
					"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText");
			token.setName(credentials[0]);
			// Splitting "user:pa:ss" gives name "user" and password "pa:ss". If the decoded text
			// has no colon, credentials has one element, and this access throws; the catch below
			// reports that as a GenericProcessingException.
			token.setPassword(credentials[1]);

			// The callback supplies a new, empty UserNameTokenContainer for this lookup.
			UserNameTokenContainer tokenContainer = (UserNameTokenContainer) trans
					.data().getCachedObject(
							(UserNameTokenContainer.class.getSimpleName()),
							new SusiCacheObjectHandler() {
								@Override
								public Object getObject4Chache(String name)
										throws Exception {
									return new UserNameTokenContainer();
								}
							});
			tokenContainer.addToken(token);
			// The plain user name is also stored under its own cache key, apart from the
			// container.
			trans.data().storeCachedObject(USERNAME_CACHE_KEY, token.getName());
		} catch (Exception e) {
			if (e instanceof SException)
				throw (SException) e;
			throw new SException(
					SExceptionInfoSTS.GenericProcessingException,
					"Unable to generate Token",
					handler().buildCfgHierarchyInfo(), e);
		}
		return HandlerTerminationCondition.CONTINUE;
	}
}
