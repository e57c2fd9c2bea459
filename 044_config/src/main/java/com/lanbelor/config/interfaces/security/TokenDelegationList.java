package com.lanbelor.config.interfaces.security;

import java.util.List;

/**
 * The security tokens to forward to a web-service endpoint and how many may be forwarded.
 */
public interface TokenDelegationList {

	List<TokenDelegation> tokensToDelegate();

	int minTokensToDelegate();

	int maxTokensToDelegate();
}
