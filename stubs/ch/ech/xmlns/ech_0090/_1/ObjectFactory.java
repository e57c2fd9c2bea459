/*
 * Stand-in for the generated eCH-0090 v1 bindings (see package-info): the registry of the package,
 * so that a JAXB context can be made from the package name.
 */
package ch.ech.xmlns.ech_0090._1;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public EnvelopeType createEnvelopeType() {
		return new EnvelopeType();
	}
}
