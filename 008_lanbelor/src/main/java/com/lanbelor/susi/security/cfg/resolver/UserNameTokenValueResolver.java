/*
 * Resolves the user name or the password from the first user-name token cached in the transaction,
 * choosing which by the configured attribute. resolveValueList does the lookup and mapping;
 * resolveValue only takes its first entry, or null when the list is empty.
 */
package com.lanbelor.susi.security.cfg.resolver;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.saml.UserNameTokenContainer;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;


public class UserNameTokenValueResolver extends ValueResolverBase<Object>{

	private static final long serialVersionUID = -8555637748825101123L;
	private static final String USERNAME_KEY = "USERNAME";
	private static final String PASSWORD_KEY = "PASSWORD";


	private String attribute = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		this.attribute = getAttrValNotNull("attribute");
	}

	@Override
	public String resolveValue(SusiTransactionData trans, Object requestTokenMap, STL stl) throws SException {
		String value = null;

		List<String> valueList = this.resolveValueList(trans, requestTokenMap, stl);
		if (valueList != null && valueList.size() > 0) {
			value = valueList.get(0);
		}
		return value;
	}

	@Override
	public List<String> resolveValueList(final SusiTransactionData trans, Object requestTokenMap, STL stl) throws SException {
		List<String> value = new ArrayList<String>();

		try {
			// The cache key is the container's simple class name; the factory passed here builds
			// an empty container for that key.
			UserNameTokenContainer values = (UserNameTokenContainer) trans.getCachedObject(UserNameTokenContainer.class.getSimpleName(),
					key -> new UserNameTokenContainer());


			// Only the first token is read; the attribute is matched ignoring case, so "username"
			// or "Password" work, and any other attribute name gives an empty list.
			if (values != null && values.getTokens().size() > 0) {
				if (this.attribute.equalsIgnoreCase(USERNAME_KEY)) {
					value.add(mapValue(values.getTokens().get(0).getName(), stl));
				} else if (this.attribute.equalsIgnoreCase(PASSWORD_KEY)) {
					value.add(mapValue(values.getTokens().get(0).getPassword(), stl));
				}
			}

			return value;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public SusiValuesResolver.ValuesResolverType type() {
		return SusiValuesResolver.ValuesResolverType.HTTP_HEADER;
	}

}
