/*
 * Stand-in for the generated eCH-0058 v5 bindings (see package-info): the registry of the package,
 * so that a JAXB context can be made from the package name.
 */
package ch.ech.xmlns.ech_0058._5;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public HeaderType createHeaderType() {
		return new HeaderType();
	}

	public SendingApplicationType createSendingApplicationType() {
		return new SendingApplicationType();
	}
}
