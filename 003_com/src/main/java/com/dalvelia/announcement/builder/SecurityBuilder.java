/*
 * Builds a Security object that carries one username token whose password has a typed qualified
 * name.
 */
package com.dalvelia.announcement.builder;

import com.dalvelia.announcement.ws.Password;
import com.dalvelia.announcement.ws.Security;
import com.dalvelia.announcement.ws.Username;
import com.dalvelia.announcement.ws.UsernameToken;

import java.util.function.Supplier;

import javax.xml.namespace.QName;

public class SecurityBuilder extends Builder<Security>
{

	/**
	 * Each call replaces any token set before; it does not add a second one.
	 */
	public SecurityBuilder addUsenameToken( String username, String password, String passwordType )
	{
		UsernameToken usernameToken = new UsernameToken();

		Username usernameHolder = new Username();
		usernameHolder.setValue( username );

		Password passwordHolder = new Password();
		passwordHolder.setValue( password );
		// The passwordType string becomes the local part of a qualified name in a fixed namespace
		// with the prefix wsse, so callers pass only the type's short name.
		passwordHolder.setType( new QName( "http://schemas.xmlsoap.org/ws/2002/04/secext", passwordType,"wsse" ) );

		usernameToken.setUsername( usernameHolder );
		usernameToken.setPassword( passwordHolder );
		getValue().setUsernameToken( usernameToken );
		return this;
	}

	@Override
	protected Supplier<Security> getClassSupplier()
	{
		return Security::new;
	}
}
