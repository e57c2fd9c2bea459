/*
 * Holds WSS4J username tokens in insertion order, with duplicates allowed, and exposes them as a
 * list or as their DOM elements.
 */
package com.lanbelor.susi.security.saml;

import java.util.ArrayList;
import java.util.List;

import org.apache.wss4j.dom.message.token.UsernameToken;
import org.w3c.dom.Element;

/**
 * Container for username tokens
 * 
 */
public final class UserNameTokenContainer
{
	private final List<UsernameToken> list = new ArrayList<>();

	public void addToken(UsernameToken token)
	{
		list.add(token);
	}

	public void removeToken(UsernameToken token)
	{
		list.remove(token);
	}

	public void clear()
	{
		list.clear();
	}

	/**
	 * Returns the backing list itself, so changes made through it alter the container.
	 */
	public List<UsernameToken> getTokens()
	{
		return list;
	}

	public Element[] getTokenElements()
	{
		return list.stream().map(UsernameToken::getElement).toArray(Element[]::new);
	}
}
