/*
 * Stand-in for the JAX-WS service generated from the WSDL of the UPI's SPID query service, which
 * no package registry serves (see README, "Stand-ins"): made from a WSDL and the service name,
 * it gives the port of SpidQueryServicePortTypeV1.
 */
package ch.admin.zas.wupispid.ws.queryservice._1;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "SpidQueryService", targetNamespace = SpidQueryService.NAMESPACE)
public class SpidQueryService extends Service {

	public static final String NAMESPACE = "http://www.zas.admin.ch/wupispid/ws/queryService/1";

	public SpidQueryService(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	@WebEndpoint(name = "SpidQueryServicePortV1")
	public SpidQueryServicePortTypeV1 getSpidQueryServicePortV1() {
		return getPort(new QName(NAMESPACE, "SpidQueryServicePortV1"), SpidQueryServicePortTypeV1.class);
	}

	@WebEndpoint(name = "SpidQueryServicePortV1")
	public SpidQueryServicePortTypeV1 getSpidQueryServicePortV1(WebServiceFeature... features) {
		return getPort(new QName(NAMESPACE, "SpidQueryServicePortV1"), SpidQueryServicePortTypeV1.class, features);
	}
}
