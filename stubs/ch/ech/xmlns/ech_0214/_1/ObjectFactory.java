/*
 * Stand-in for the generated eCH-0214 v1 bindings (see package-info): the registry of the package,
 * so that a JAXB context can be made from the package name.
 */
package ch.ech.xmlns.ech_0214._1;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public Request createRequest() {
		return new Request();
	}

	public Response createResponse() {
		return new Response();
	}
}
